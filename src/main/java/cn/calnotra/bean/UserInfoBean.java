/*
 * Holds one contact's profile, filled from a JSON object, a DOM element or an XmlPullParser, with
 * each source using its own attribute names. The parse methods overwrite only the fields their
 * node type carries, so one bean can be refreshed from several node shapes. Most XML paths end
 * with initPinYin, which derives the pinyin fields from nickname. The phone, email and nickname
 * getters lazily load an organisation-structure copy of the same user through the DAO and prefer
 * its non-empty values. Equality and hashing use userid alone.
 */
package cn.calnotra.bean;

import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.PinYinHelper;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;

import java.io.Serializable;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;

/**
 * 用户信息类
 */
@SuppressWarnings("serial")
public class UserInfoBean implements Serializable {

	private static final String TAG = "UserInfoBean";

	/**
	 * 暂时保存用户在群成员选择里的选择状态
	 */
	public boolean isChooseMemberCheck = false;
			
	/**
	 * 部门
	 */
	public int departId;

	/**
	 * 父部门
	 */
	public int parentDepartId;

	/**
	 * 用户id
	 */
	public int userid;

	/**
	 * 备注名称
	 */
	public String remark = "";

	/**
	 * 螳螂号
	 */
	public int simbaId;

	/**
	 * 性别 2 是女，其余为男
	 */
	public int sex;

	/**
	 * 生日字符串
	 */
	public String birthday = "";

	/**
	 * 邮件
	 */
	public String email = "";

	/**
	 * 移动电话
	 */
	public String mobile = "";

	/**
	 * 家庭固定电话
	 */
	public String telFixHome = "";

	/**
	 * 公司固定电话
	 */
	public String telFixWork = "";

	/**
	 * 用户头像文件标识名
	 */
	public String face = "";

	/**
	 * 用户头像的图片URL路径
	 */
	public String faceUrl = "";

	/**
	 * 传真
	 */
	public String fax = "";

	/**
	 * 分机号
	 */
	public String ext = "";

	/**
	 * 家庭电话
	 */
	public String homePhone = "";

	/**
	 * 办公电话
	 */
	public String officePhone = "";

	/**
	 * 职位
	 */
	public String headship = "";
	
	/**
	 * 个性签名
	 */
	public String sign = "";

	/**
	 * 工作电话
	 */
	public String workPhone = "";

	/**
	 * 版本信息
	 */
	public String ver = "";

	/**
	 * 默认头像id
	 */
	public int defaultFaceId = -1;

	/**
	 * 用户昵称
	 */
	private String nickname = "";

	/**
	 * 昵称拼音
	 */
	public String pinyin = "";
	/**
	 * 昵称首字母拼音
	 */
	public String pinyin2 = "";

	/**
	 * 用户描述
	 */
	public String describe = "";

	/**
	 * 显示的名字
	 */
	public String displayName = null;
	
	/**
	 * 是否忽略未读数
	 */
	public int is_reply =0;
	
	/**
	 * 缓存组织架构里的用户信息
	 */
	private UserInfoBean unitUser;
	
	/**
	 * 登录名
	 */
	public String loginName;

	public UserInfoBean() {

	}

	public UserInfoBean(int userid, int simbaid, String name) {

	}

	/**
	 * 通过json构造user
	 * @param jobj
	 */
	public UserInfoBean(JSONObject jobj) {
		// Reads only identity, face, nickname, describe, sign and sex; pinyin is not computed here
		// and remark keeps its empty default.
		if (jobj != null) {
			userid = JsonObjecthelper.getInt(jobj, "innerId");
			simbaId = JsonObjecthelper.getInt(jobj, "accNbr");
			face = JsonObjecthelper.getString(jobj, "faceCustom");
			faceUrl = JsonObjecthelper.getString(jobj, "picUrl");
			nickname = JsonObjecthelper.getString(jobj, "nickname");
			describe = JsonObjecthelper.getString(jobj, "describe");
			sign = JsonObjecthelper.getString(jobj, "personLabel");
			sex = JsonObjecthelper.getInt(jobj, "sex");
		}
	}

	/**
	 * 通过xml的节点来构造
	 * @param elem
	 */
	public UserInfoBean(Element elem) {
		if (elem != null) {
			String userIdStr = elem.getAttribute("inner_id");
			// userid is set only when RegexUtils.isNumeric accepts the attribute; otherwise it
			// stays 0.
			if (RegexUtils.isNumeric(userIdStr)) {
				userid = Integer.valueOf(userIdStr);
			}
			simbaId = RegexUtils.getInt(elem.getAttribute("nbr"));
			// 昵称
			nickname = elem.getAttribute("nick_name");
			// 备注名称
			remark = elem.getAttribute("buddy_nick_memo");
			sex = RegexUtils.getInt(elem.getAttribute("sex"));
			face = elem.getAttribute("face_custom");
			faceUrl = elem.getAttribute("pic_url");
			mobile = elem.getAttribute("mobile");
			email = elem.getAttribute("email");
			birthday = elem.getAttribute("birthday");
			homePhone = elem.getAttribute("home_phone");
			// 工作电话
			workPhone = elem.getAttribute("office_phone");
			// 公司固定电话
			telFixWork = elem.getAttribute("tel_fix_work_ext");
			// Reads the same office_phone attribute as workPhone, so both fields hold the same
			// value.
			officePhone = elem.getAttribute("office_phone");
			ver = elem.getAttribute("self_info_ver");
			sign = elem.getAttribute("person_label");
			
			headship = elem.getAttribute("headship");
			loginName = elem.getAttribute("login_name");
			
			// Runs last because it derives pinyin and pinyin2 from the nickname set above.
			initPinYin();
		}

	}

	/**
	 * 通过XmlPullParser来构造用户
	 * @param pullParser
	 */
	public UserInfoBean(XmlPullParser pullParser) {
		if (pullParser != null) {
			// XmlPullParser.getAttributeValue returns null for an absent attribute, while
			// Element.getAttribute gives an empty string. So these fields may become null and
			// replace the empty-string defaults.
			userid = RegexUtils.getInt(pullParser.getAttributeValue("", "inner_id"));
			// Below, the nickname comes from the name attribute, not the nick_name used by the
			// Element paths.
			simbaId = RegexUtils.getInt(pullParser.getAttributeValue("", "nbr"));
			// 昵称
			nickname = pullParser.getAttributeValue("", "name");
			// 备注名称
			remark = pullParser.getAttributeValue("", "buddy_nick_memo");
			sex = RegexUtils.getInt(pullParser.getAttributeValue("", "sex"));
			face = pullParser.getAttributeValue("", "face_custom");
			faceUrl = pullParser.getAttributeValue("", "pic_url");
			mobile = pullParser.getAttributeValue("", "mobile");
			email = pullParser.getAttributeValue("", "email");
			birthday = pullParser.getAttributeValue("", "birthday");
			homePhone = pullParser.getAttributeValue("", "home_phone");
			// 工作电话
			workPhone = pullParser.getAttributeValue("", "office_phone");
			// 公司固定电话
			telFixWork = pullParser.getAttributeValue("", "tel_fix_work_ext");
			officePhone = pullParser.getAttributeValue("", "office_phone");
			ver = pullParser.getAttributeValue("", "self_info_ver");
			sign = pullParser.getAttributeValue("", "person_label");
			headship = pullParser.getAttributeValue("", "headship");
			loginName = pullParser.getAttributeValue("", "login_name");
			
			initPinYin();
		}
	}

	public String getSex() {
		// Only code 2 maps to 女; 0, 1 and any other value give 男.
		return (sex == 2) ? "女" : "男";
	}

	public boolean isMale() {
		return sex != 2;
	}
	
	/**
	 * 获取显示的备注名
	 */
	public String getRemark() {
		// Falls back to nickname when remark is empty; both inner branches yield nickname, so an
		// empty or null nickname is returned as is.
		return !TextUtil.isEmpty(remark) ? remark : (TextUtil.isEmpty(nickname) ? nickname : getNickName());
	}
	
	/**
	 * 获取性别编号
	 * @return String
	 */
	public String getSexNum(){
		// Only 1 yields "1"; every other value yields "2", including 0, which isMale treats as
		// male.
		return sex == 1?"1":"2";
	}

	/**
	 * Refreshes a bean from a user element with the same keys as the Element constructor, but
	 * leaves userid unchanged.
	 */
	public void parseUserInfo(Element elem) {
		if (elem != null) {
			simbaId = RegexUtils.getInt(elem.getAttribute("nbr"));

			nickname = elem.getAttribute("nick_name");
			
			// 备注名称
			remark = elem.getAttribute("buddy_nick_memo");

			sex = RegexUtils.getInt(elem.getAttribute("sex"));

			face = elem.getAttribute("face_custom");
			faceUrl = elem.getAttribute("pic_url");

			mobile = elem.getAttribute("mobile");
			email = elem.getAttribute("email");
			birthday = elem.getAttribute("birthday");
			homePhone = elem.getAttribute("home_phone");
			// 工作电话
			workPhone = elem.getAttribute("office_phone");
			// 公司固定电话
			telFixWork = elem.getAttribute("tel_fix_work_ext");
			officePhone = elem.getAttribute("office_phone");

			ver = elem.getAttribute("self_info_ver");
			sign = elem.getAttribute("person_label");
			headship = elem.getAttribute("headship");
			loginName = elem.getAttribute("login_name");
			
			initPinYin();
		}

	}

	public void parseExChangeUserInfo(Element elem) {
		if (elem != null) {
			// On this exchange node the number comes from user_id and is stored in simbaId; fields
			// not read here keep their values.
			simbaId = RegexUtils.getInt(elem.getAttribute("user_id"));

			sign = elem.getAttribute("person_label");

			nickname = elem.getAttribute("nick_name");
			face = elem.getAttribute("face_custom");
			faceUrl = elem.getAttribute("pic_url");

			// is_reply is set only on this path.
			is_reply = RegexUtils.getInt(elem.getAttribute("is_reply"));
			
			initPinYin();
		}
	}

	public void initPinYin(){
		// The pinyin fields change only when the helper returns exactly two strings; otherwise the
		// previous values remain.
		String[] arrays = PinYinHelper.getPinYinToArrays(nickname);
		if(arrays!= null && arrays.length == 2){
			pinyin = arrays[0];
			pinyin2 = arrays[1];
		}
	}
	
	/**
	 * 解析群关系成员节点
	 * 
	 * @param elem
	 */
	public void parseGroupRelation(Element elem) {
		if (elem != null) {
			// Reads only the four fields a group-relation node carries; contact details keep their
			// old values.
			userid = RegexUtils.getInt(elem.getAttribute("inner_id"));
			nickname = elem.getAttribute("nick_name");
			simbaId = RegexUtils.getInt(elem.getAttribute("nbr"));
			sex = RegexUtils.getInt(elem.getAttribute("sex"));
			initPinYin();
		}

	}

	/**
	 * 解析组织机构成员节点
	 */
	public void parseOrgNode(Element elem) {
		// If inner_id is not an integer, Integer.valueOf throws and the catch skips every later
		// field, so all fields keep their old values.
		// Pinyin is not recomputed here.
		if (elem != null) {
			try {
				userid = Integer.valueOf(elem.getAttribute("inner_id"));
				nickname = elem.getAttribute("name");
				fax = elem.getAttribute("fax");
				birthday = elem.getAttribute("birthday");
				simbaId = RegexUtils.getInt(elem.getAttribute("nbr"));
				ext = elem.getAttribute("ext");
				sex = RegexUtils.getInt(elem.getAttribute("sex"));
				homePhone = elem.getAttribute("home_phone");
				workPhone = elem.getAttribute("office_phone");
				mobile = elem.getAttribute("mobile");
				email = elem.getAttribute("email");
				headship = elem.getAttribute("headship");
				headship = elem.getAttribute("headship");
				loginName = elem.getAttribute("login_name");
				
			} catch (Exception e) {
				
			}

		}

	}
	
	/**
	 * Looks up the organisation copy by userid once it is found. A null result leaves unitUser
	 * null, so the next getter queries the DAO again.
	 */
	private void initUnitUser() {
		if (unitUser == null) {
			unitUser = DaoFactory.getInstance().getUnitUserInfoDao().searchByUserId(userid);
		}
	}
	
	/**
	 * 返回职位
	 * @return
	 */
	public String getDuty(){
		initUnitUser();
		// Returns the copy's headship, or "" when there is no copy; this bean's own headship is
		// never used as a fallback.
		return unitUser != null ? unitUser.headship : "";
	}

	/**
	 * 返回工作电话
	 * @return
	 */
	public String getWorkPhone(){
		initUnitUser();
		// Uses the organisation value only when the copy exists, has the same userid and a
		// non-empty workPhone. For example, an org workPhone of "" falls back to this bean's
		// workPhone.
		return (unitUser != null && unitUser.userid == userid && !TextUtil.isEmpty(unitUser.workPhone)) ? unitUser.workPhone : workPhone;
	}
	
	/**
	 * 返回移动电话
	 * @return
	 */
	public String getMobilePhone(){
		initUnitUser();
		// Same preference rule as getWorkPhone, applied to mobile.
		return (unitUser != null && unitUser.userid == userid && !TextUtil.isEmpty(unitUser.mobile)) ? unitUser.mobile : mobile;
	}
	
	/**
	 * 返回家庭固定电话
	 * @return
	 */
	public String getHomePhone(){
		initUnitUser();
		// Same rule, applied to homePhone.
		return (unitUser != null && unitUser.userid == userid && !TextUtil.isEmpty(unitUser.homePhone)) ? unitUser.homePhone : homePhone;
	}
	
	/**
	 * 返回邮箱 
	 * @return
	 */
	public String getEmail(){
		initUnitUser();
		// Same rule, applied to email.
		return (unitUser != null && unitUser.userid == userid && !TextUtil.isEmpty(unitUser.email)) ? unitUser.email : email;
	}
	
	/**
	 * 返回组织架构中成员昵称
	 * @return
	 */
	public String getUnitNickName(){
		initUnitUser();
		// Same rule for nickname; getNickName, by contrast, never consults the organisation copy.
		return  (unitUser != null && unitUser.userid == userid && !TextUtil.isEmpty(unitUser.nickname)) ? unitUser.nickname : nickname;
	}
	
	/**
	 * 返回原始昵称
	 * @return
	 */
	public String getNickName() {
		return nickname;
	}

	/**
	 * 设置用户昵称
	 * @param userName
	 */
	public void setNickName(String userName) {
		nickname = userName;
	}

	@Override
	public boolean equals(Object o) {
		// Beans parsed from different sources for the same user compare equal, and so do any two
		// beans whose userid was never set (0).
		if (o instanceof UserInfoBean) {
			UserInfoBean user = (UserInfoBean) o;
			if (user.userid == userid) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Matches equals, since both depend only on userid.
		return userid;
	}
}
