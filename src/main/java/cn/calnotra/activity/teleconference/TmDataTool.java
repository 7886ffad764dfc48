/*
 * Static helpers that shape teleconference data for display and for requests. They derive avatar
 * text and colour from names and numbers, strip phone numbers down to digits, and drop a leading
 * 86 or 0086 before a conference is created. Invited members are encoded as "name(number)" strings
 * joined by commas, and getOneMemberByOneSsID and getNotifyMembersBysID parse that form back into
 * NotifyMembers. getSmsStr builds the invite text, and convertBeanToContactBean uses
 * getTmAttendPhoneNumber to decide which number a contact joins with.
 */
package cn.calnotra.activity.teleconference;

import android.graphics.Color;

import cn.calnotra.activity.teleconference.api.TmConfig;
import cn.calnotra.activity.teleconference.api.beans.EnterConferenceResp;
import cn.calnotra.activity.teleconference.api.beans.NotifyMembers;
import cn.calnotra.activity.teleconference.api.conferencestate.ConferenceStateModel;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @ClassName: TmDataTool
 * @Description: 管理电话会议所需的一些数据处理
 */
public class TmDataTool {
	/**
	 * Sixteen avatar colours; getRoundColor picks an index from the character sum of a phone
	 * number.
	 */
	public static int[] colors = { Color.rgb(0xA2, 0x88, 0x80),
			Color.rgb(0x54, 0xCA, 0xF2), Color.rgb(0xFB, 0x5C, 0x61),
			Color.rgb(0x9B, 0x8A, 0xB5), Color.rgb(0x65, 0xB6, 0xCB),
			Color.rgb(0xFF, 0x92, 0x4F), Color.rgb(0xFB, 0x5D, 0x8B),
			Color.rgb(0xFF, 0x8C, 0x71), Color.rgb(0x5A, 0x99, 0xEF),
			Color.rgb(0xC4, 0xCA, 0x72), Color.rgb(0x77, 0x91, 0x9C),
			Color.rgb(0x8F, 0x85, 0xC8), Color.rgb(0xF8, 0xBD, 0x4B),
			Color.rgb(0x72, 0xBF, 0x78), Color.rgb(0x5B, 0x6B, 0xDA),
			Color.rgb(0x25, 0xc2, 0xb5) };

	/**
	 * @Title: getColorHeadName
	 * @Description: 获得彩色头像的内容，自动过滤特殊字符，取最后两个字
	 * @return String 返回类型
	 */
	public static String getColorHeadName(String name) {
		if (name == null)
			return "";
		// 移除其中的（）()以及所有空格
		String n = name.replaceAll("[\\(\\)（） ]", "");

		// Keeps only the last two characters; for example, "张 三丰(总)" first becomes "张三丰总" and then
		// "丰总".
		if (n.length() > 2) {
			n = n.substring(n.length() - 2, n.length());
		}
		return n;
	}

	/**
	 * @Title: getReqStr
	 * @Description: 通过密码和当前Simba号码计算发送给服务器的int值，解析失败时返回0
	 * @return int 返回类型
	 */
	public static int getReqStr(String tmPasssword) {
		int r = 0;
		try {
			// Result is password times 97 plus the current Simba number. For example, "1234" and
			// "5000" give 119698 + 5000 = 124698. Any parse failure on either value returns 0.
			int p = Integer.valueOf(tmPasssword) * 97;
			int m = Integer.valueOf(TmConfig.getCurrentSimba());
			r = p + m;
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * @Title: getMultiCallId
	 * @Description: 获得请求邀请通知的多人号码call_id,通过逗号”,”分割
	 * @return String 返回类型
	 */
	public static String getMultiCallId(List<NotifyMembers> list_members) {
		if (list_members != null) {
			String callId = "";
			// Selected members are gathered first so the comma test uses positions among selected
			// items only, giving "a,b" with no trailing comma.
			List<NotifyMembers> selected = new ArrayList<NotifyMembers>();
			for (NotifyMembers bean : list_members) {
				if (bean.local_isSelect) {
					selected.add(bean);
				}
			}

			int size = selected.size();
			for (int i = 0; i < size; i++) {
				NotifyMembers bean = selected.get(i);
				callId += bean.getCallId();
				if (i != size - 1) {
					callId += ",";
				}
			}
			return callId;
		} else {
			return "";
		}
	}

	/**
	 * @Title: getMultiSubscriberID
	 * @Description: 获得请求邀请通知格式为名字(号码),且通过逗号”,”分割
	 * @return String 返回类型
	 */
	public static String getMultiSubscriberID(List<NotifyMembers> list_members) {
		// Null input and a list with nothing selected both give an empty string.
		if (list_members == null)
			return "";
		String sID = "";
		int size = list_members.size();
		for (int i = 0; i < size; i++) {
			NotifyMembers bean = list_members.get(i);
			if (bean.local_isSelect) {
				// A comma goes before every selected entry except the first.
				if (sID.length() > 0) {
					sID += ",";
				}
				sID += bean.getSubscriberName() + "("
						+ bean.getSubscriberId() + ")";
			}
		}
		return sID;
	}

	/**
	 * @Title: getOneSubscriberID
	 * @Description: 获得单个的请求邀请通知的身份识别ID，显示格式为名字(号码)
	 * @return String 返回类型
	 */
	public static String getOneSubscriberID(NotifyMembers member) {
		String sID = member.getSubscriberName() + "("
				+ member.getSubscriberId() + ")";
		return sID;
	}

	/**
	 * @Title: getOneMemberByOneSsID
	 * @Description: 通过身份识别ID获得单个的NotifyMember
	 * @return NotifyMembers 返回类型
	 */
	public static NotifyMembers getOneMemberByOneSsID(String sID) {
		// Expects exactly the "name(number)" form built by getOneSubscriberID. "Li(138)" gives
		// name "Li" and number "138", while a string without "(" throws
		// ArrayIndexOutOfBoundsException at strs[1].
		String[] strs = sID.split("\\(");
		String name = strs[0];
		String num = strs[1].replaceAll("\\)", "");
		NotifyMembers member = new NotifyMembers();
		member.local_isSelect = true;
		member.setSubscriberId(num);
		member.setSubscriberName(name);
		return member;
	}

	/**
	 * @Title: strIsValid
	 * @Description: 判断字符串是否为合格的：非null,非空字符串
	 * @return boolean 返回类型
	 */
	public static boolean strIsValid(String str) {
		return (str != null && !str.equals(""));
	}

	/**
	 * @Title: initPhoneNumString
	 * @Description: 格式化传入的电话号码，移除其中的任何非数字
	 * @return String 返回类型
	 */
	public static String initPhoneNumString(String oldstr) {
		// For example, "+86 138-0000-0000" becomes "8613800000000"; null or empty input gives "".
		return (strIsValid(oldstr)) ? oldstr.replaceAll("[^0-9]", "") : "";
	}

	/**
	 * @Title: formatPhoneNumForStartConference
	 * @Description: 为了发送创建会议请求格式化手机号，把开头的86或0086移除
	 * @return String 返回类型
	 */
	public static String formatPhoneNumForStartConference(String oldstr) {
		String s = initPhoneNumString(oldstr);

		// The length guard keeps short numbers that begin with 86 intact, such as "8612345".
		// "008613800000000" does not start with "86", so the second branch strips it to
		// "13800000000".
		if (s.length() > 9) {
			if (s.startsWith("86")) {
				s = (s.substring(2, s.length()));
			} else if (s.startsWith("0086")) {
				s = (s.substring(4, s.length()));
			}
		}
		return s;
	}

	/**
	 * @Title: formatNameForStartConference
	 * @Description: 为了发送创建会议请求格式化名字，把所有的英文括号都换成中文括号
	 * @return String 返回类型
	 */
	public static String formatNameForStartConference(String displayName) {
		// Full-width parentheses are not matched by the ASCII "(" split in getOneMemberByOneSsID.
		// A null name throws NullPointerException at contains.
		String s = displayName;
		if (s.contains("(")) {
			s = s.replace("(", "（");
		}
		if (s.contains(")")) {
			s = s.replace(")", "）");
		}
		return s;
	}

	/**
	 * 获得短信内容字符串
	 * 
	 * @return String 返回类型
	 */
	public static String getSmsStr(ConferenceStateModel stateModel) {

		// The text is three lines: inviter title, subject, then access number, conference id and
		// password run together.
		EnterConferenceResp resp = stateModel.getResp();
		String title = resp.getUserName() + "邀请您参加会议";
		String subject = "主题:" + resp.getSubject();
		String content = "会议室接入号：" + resp.getAccessNumber() + "会议室号码："
				+ resp.getConferenceId() + "密码：" + resp.getConferencePwd();

		return title + "\n" + subject + "\n" + content;
	}

	/**
	 * @Title: getLineStrsBysIDs
	 * @Description: 通过有逗号”,”分隔的多个SubscriberID,返回换行显示的多个SubscriberID
	 * @return String 返回类型
	 */
	public static String getLineStrsBysIDs(String sID) {
		// Every entry, the last included, is followed by a newline.
		String[] lineStrs = sID.split(",");
		String newStr = "";
		for (int i = 0; i < lineStrs.length; i++) {
			newStr += lineStrs[i] + "\n";
		}
		return newStr;
	}

	/**
	 * @Title: getNotifyMembersBysID
	 * @Description: 通过编码后的身份识别ID串，转换为多个的NotifyMember的集合
	 * @return List<NotifyMembers> 返回类型
	 */
	public static List<NotifyMembers> getNotifyMembersBysID(String sID) {
		String[] lineStrs = sID.split(",");
		List<NotifyMembers> list = new ArrayList<NotifyMembers>();
		for (int i = 0; i < lineStrs.length; i++) {
			// Each comma-separated piece must be in the "name(number)" form, or the parse throws.
			NotifyMembers member = getOneMemberByOneSsID(lineStrs[i]);
			list.add(member);
		}
		return list;
	}

	/**
	 * @Title: getRoundColor
	 * @Description: 根据电话号码各字符之和从colors中选取头像颜色
	 * @return int 返回类型
	 */
	public static int getRoundColor(String phoneNumber) {
		int value = 0;
		// A null or empty number always gets colors[0].
		if (phoneNumber != null && phoneNumber.length() > 0) {
			// For example, "12" sums to 49 + 50 = 99, and 99 % 16 = 3 selects colors[3].
			value = string2Unicode2Int(phoneNumber) % colors.length;
		}

		return colors[value];
	}

	private static int string2Unicode2Int(String string) {

		StringBuffer unicode = new StringBuffer();

		int j = 0;
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			// Converting to hex and parsing back yields the char's own code, so j is the sum of
			// the UTF-16 code units.
			j += Integer.parseInt(Integer.toHexString(c), 16);
		}
		return j;
	}

	/**
	 * 返回字符串首字母的大写形式，首字符不是英文字母时返回"#"
	 */
	public static String getAlpha(String str) {
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		// Takes the first character after trimming, so " bob" gives "B" and "张" gives "#".
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否为英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}
	
	public static ContactBean convertBeanToContactBean(UserInfoBean info){
		ContactBean b = new ContactBean();
		
		// A null info returns an empty ContactBean rather than null.
		if(info != null ){
			b.displayName = info.getNickName();

			// The attend number equals the simbaId text only when the mobile number was unusable,
			// so the contact is marked as a Simba number.
			if (getTmAttendPhoneNumber(info)
					.equals(String.valueOf(info.simbaId))) {
				b.isSimbaNumber = true;
				b.phoneNum = String.valueOf(info.simbaId);
			} else {
				b.isSimbaNumber = false;
				b.phoneNum = getTmAttendPhoneNumber(info);
			}
			b.sortKey = info.pinyin;
			b.userid = info.userid;
			
		}

		return b;
	}
	
	
	/**
	 * @Title: getTmAttendPhoneNumber   
	 * @Description: 获得电话会议报名会议所用的电话号码，当UserInfo没有mobilePhone的时候，使用simbaId
	 */
	public static String getTmAttendPhoneNumber(UserInfoBean info){
		String mobilePhone = info.getMobilePhone();
		// A mobile number of two characters or fewer counts as absent.
		if (mobilePhone == null || mobilePhone.length() <= 2) {
			mobilePhone = String.valueOf(info.simbaId);
		}
		return mobilePhone;
	}

}
