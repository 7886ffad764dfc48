/*
 * Holds one group or discussion group, filled from a JSON object or from XML elements of several
 * server replies, with each parse method reading its own attribute names. Derived values are
 * loaded lazily from the database through DaoFactory: count uses -1 for not yet loaded,
 * groupMemberList uses null and membersName uses empty. The per-user prompt flag lives in shared
 * preferences and the receive-message choice in the database. Both are keyed by gid, so gid must
 * be set before either is used. creator holds a simba number as text, which isAdmin and
 * getCreatorName compare against users.
 */
package cn.calnotra.bean;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * 群组bean
 */
public class GroupBean {
	/**
	 * These are the values stored in type; getContact maps them to the matching ChatContactBean
	 * type.
	 */
	public static final int GROUPTYPE = 0;
	public static final int DISCUSSIONTYPE = 1;

	private static final String TAG = GroupBean.class
			.getSimpleName();
	public String clan_buddy_version;
	public String ver;
	public int auth_flag;
	public String broadcast;
	public String memo;
	public int pic;
	public String synopsis;
	public String creator;

	public int ret;

	public int gid;

	public String groupName;

	public String describe;
	//管理员名称
	public String createName;
	//管理员用户id
	public int createUserId;
	//管理员simbaNum
	public int createSimbaId;

	public int tdbs;

	/**
	 * -1 marks the member count as not yet loaded; see getMemberCount.
	 */
	public int count = -1;

	public String membersName = null;
	
	public int type;

	// 群成员
	public List<GroupRelationBean> groupMemberList;

	private ChatContactBean mContact;

	/**
	 * Built once, on the first call, from gid and type. Later changes to either are not reflected,
	 * so call this only after the bean is parsed.
	 */
	public ChatContactBean getContact() {
		if(mContact==null){
			mContact = new ChatContactBean();
			mContact.sessionId = gid;
			if(type==DISCUSSIONTYPE){
				mContact.type = ChatContactBean.DISCUSSIONTYPE;
			}else{
				mContact.type = ChatContactBean.GROUPTYPE;
			}
		}
		return mContact;
	}

	public GroupBean() {
		
	}
	
	public GroupBean(JSONObject jsonObject) {
		if(jsonObject!=null){
			this.describe = JsonObjecthelper.getString(jsonObject, "describe");
			// Everything except describe comes from the nested imclan object; without that object
			// only describe is set and count stays -1.
			JSONObject imclan = JsonObjecthelper.getJSONObject(jsonObject, "imclan");
			if(imclan!=null){
				this.gid = JsonObjecthelper.getInt(imclan, "clanId");
				this.groupName = JsonObjecthelper.getString(imclan, "clanName");
				this.synopsis =JsonObjecthelper.getString(imclan, "clansynopsis");
				this.pic = JsonObjecthelper.getInt(imclan, "picid");
				this.tdbs = JsonObjecthelper.getInt(imclan, "serverid");
				
				this.createName = JsonObjecthelper.getString(imclan, "creatorName");
				this.createUserId = JsonObjecthelper.getInt(imclan, "innerId");
				this.createSimbaId = JsonObjecthelper.getInt(imclan, "accnbr");
			}
		}
	}

	/**
	 * 解析群信息
	 * 
	 * @param unit
	 *            返回群信息节点 目前获取群节点，可能包含群成员，也可能不包含群成员，根据情况处理
	 */
	public GroupBean(Element unit) {
		if (unit != null) {
			// clan_id is read first and tribe_id replaces it when present. In the same way,
			// clan_synopsis replaces synopsis and object_type replaces type.
			gid = RegexUtils.getInt(unit.getAttribute("clan_id"));
			//原生 Tribe_id
			if(unit.hasAttribute("tribe_id")){
				gid = RegexUtils.getInt(unit.getAttribute("tribe_id"));
			}
			groupName = unit.getAttribute("clan_name");
			auth_flag = RegexUtils.getInt(unit.getAttribute("auth_flag"));
			broadcast = unit.getAttribute("broadcast");
			clan_buddy_version = unit.getAttribute("clan_buddy_version");
			memo = unit.getAttribute("memo");
			pic = RegexUtils.getInt(unit.getAttribute("pic"));
			synopsis = unit.getAttribute("synopsis");
			if(unit.hasAttribute("clan_synopsis")){
				synopsis = unit.getAttribute("clan_synopsis");
			}
			tdbs = RegexUtils.getInt(unit.getAttribute("tdbs"));
			count = RegexUtils.getInt(unit.getAttribute("count"));
			type = RegexUtils.getInt(unit.getAttribute("type"));
			if(unit.hasAttribute("object_type")){
				type = RegexUtils.getInt(unit.getAttribute("object_type"));
			}
			ver = unit.getAttribute("ver");
			creator = unit.getAttribute("creator");
		}
	}
	
	
	/**
	 * 解析群信息
	 * 
	 * @param unit
	 *            返回群信息节点 目前获取群节点，可能包含群成员，也可能不包含群成员，根据情况处理
	 */
	public void parseGroupInfo(Element unit) {
		if (unit != null) {
			// Unlike the Element constructor, the id comes only from tribe_id and the picture from
			// pic_id. When server_id is present, it replaces tdbs.
			gid = RegexUtils.getInt(unit.getAttribute("tribe_id"));
			count = RegexUtils.getInt(unit.getAttribute("count"));
			
			groupName = unit.getAttribute("clan_name");
			auth_flag = RegexUtils.getInt(unit.getAttribute("auth_flag"));
			broadcast = unit.getAttribute("broadcast");
			clan_buddy_version = unit.getAttribute("clan_buddy_version");
			memo = unit.getAttribute("memo");
			pic = RegexUtils.getInt(unit.getAttribute("pic_id"));
			synopsis = unit.getAttribute("synopsis");
			if(unit.hasAttribute("clan_synopsis")){
				synopsis = unit.getAttribute("clan_synopsis");
			}
			tdbs = RegexUtils.getInt(unit.getAttribute("tdbs"));
			if(unit.hasAttribute("server_id")){
				tdbs = RegexUtils.getInt(unit.getAttribute("server_id"));
			}
			if(unit.hasAttribute("clan_synopsis")){
				synopsis = unit.getAttribute("clan_synopsis");
			}
			type = RegexUtils.getInt(unit.getAttribute("type"));
			if(unit.hasAttribute("object_type")){
				type = RegexUtils.getInt(unit.getAttribute("object_type"));
			}
			ver = unit.getAttribute("ver");
			creator = unit.getAttribute("creator");
		}
	}

	/**
	 * 解析创建群， 返回数据
	 * 
	 * @param unit
	 */
	public void parseCreateGroup(Element unit) {
		if (unit != null) {
			groupName = unit.getAttribute("tribe_name");
			gid = RegexUtils.getInt(unit.getAttribute("tribe_id"));
			tdbs = RegexUtils.getInt(unit.getAttribute("server_id"));
			pic = RegexUtils.getInt(unit.getAttribute("pic"));
			broadcast = unit.getAttribute("broadcast");
			synopsis = unit.getAttribute("synopsis");
			// creator is the acc_nbr value, a simba number stored as text.
			creator = unit.getAttribute("acc_nbr");
			//解析创建群时，默认为永久群
			type = GROUPTYPE;
		}
	}
	
	/**
	 * 解析创建群， 返回数据
	 * 
	 * @param unit
	 */
	public void parseCreateGroupByD2DMsg(Element unit) {
		if (unit != null) {
			groupName = unit.getAttribute("tribe_name");
			gid = RegexUtils.getInt(unit.getAttribute("tribe_id"));
			tdbs = RegexUtils.getInt(unit.getAttribute("server_id"));
			pic = RegexUtils.getInt(unit.getAttribute("tribe_pic_id"));
			broadcast = unit.getAttribute("tribe_broadcast");
			synopsis = unit.getAttribute("synopsis");
			// Here the creator is taken from the current user's simba id rather than from the
			// element.
			creator = GlobalVarData.getInstance().getCurrentSimbaId()+"";
			//解析创建群时，默认为永久群
			type = GROUPTYPE;
		}
	}
	
	/**
	 * 解析创建讨论组， 返回数据
	 * 
	 * @param unit
	 */
	public void parseDiscussion(Element unit) {
		if (unit != null) {
			groupName = unit.getAttribute("tribe_name");
			gid = RegexUtils.getInt(unit.getAttribute("tribe_id"));
			// Only the name, id, server and type are set here; all other fields keep their
			// previous values.
			tdbs = RegexUtils.getInt(unit.getAttribute("server_id"));
			//解析创建讨论组时，首先就设置为临时组
			type = DISCUSSIONTYPE;
		}
	}
	
	/**
	 * 解析创建d2d消息中的讨论组， 返回数据
	 * 
	 * @param unit
	 */
	public void parseDiscussionByD2DMsg(Element unit) {
		if (unit != null) {
			// The d2d message uses the temp_tribe_ attribute names instead of tribe_.
			groupName = unit.getAttribute("temp_tribe_name");
			gid = RegexUtils.getInt(unit.getAttribute("temp_tribe_id"));
			tdbs = RegexUtils.getInt(unit.getAttribute("server_id"));
			//解析创建讨论组时，首先就设置为临时组
			type = DISCUSSIONTYPE;
		}
	}
	
	/**
	 * 根据群创建者的simba号，获取群创建者的名称
	 * @return
	 */
	public String getCreatorName(){
		String name = "";
		// creator must be non-empty and numeric. The name comes from the user row with that simba
		// number, and an empty string is returned when no such user is found.
		if(!TextUtil.isEmpty(creator)&&RegexUtils.isNumeric(creator)){
			UserInfoBean user = DaoFactory.getInstance().getUserInfoDao().searchBySimbaNum(Integer.valueOf(creator));
			if(user!=null){
				name = user.getUnitNickName();
			}
		}
		return name;
	}
	
	/**
	 * 当前用户是否为管理员
	 * @return
	 */
	public boolean isAdmin(){
		// Compares the creator's simba number with the current user's simba id.
		int cratorSimba = RegexUtils.getInt(creator);
		int adminSimba = GlobalVarData.getInstance().getCurrentSimbaId();
		return adminSimba == cratorSimba;
	}

	/**
	 * 获取群人数
	 * 
	 * @return
	 */
	public int getMemberCount() {
		// A cached value of 0 is returned as is. After the member request sent by initMemberCount
		// is answered, initMemberCount must be called again to refresh the count.
		if(count!=-1){
			return count;
		}
		
		initMemberCount();

		return count;
	}

	/**
	 * 初始化群人数
	 */
	public void initMemberCount() {
		count = DaoFactory.getInstance().getGroupRelarionDao()
				.searchByMemberCount(gid);
		// When no members are stored, the server is asked for them, only while online and only
		// once per gid. GroupData records the request so later calls skip it.
		if (count==0&&AotImCom.getInstance().isOnLine()&&!GroupData.getInstance().isSendGetGroupMember(gid)) {
			AotImCom.getInstance().getGroupMember(gid);
			GroupData.getInstance().addSendGetGroupMember(gid);
		}
	}

	public List<GroupRelationBean> getGroupMemberList() {
		// Loaded from the database on first use only; initGroupMemberNames reloads and replaces
		// this list.
		if (groupMemberList == null) {
			groupMemberList = DaoFactory.getInstance().getGroupRelarionDao()
					.searchByGid(gid);

		} 
		return groupMemberList;
	}

	/**
	 * 获取群成员昵称，为空时先从数据库初始化
	 * 
	 * @return
	 */
	public String getMemberNames() {
		// An empty result is not cached, so a group with no stored members queries the database on
		// every call.
		if(!TextUtil.isEmpty(membersName)){
			return membersName;
		}
		
		initGroupMemberNames();

		return membersName;
	}
	
	/**
	 * 是否是群管理员
	 * @return
	 */
	public boolean isManager(){
		GroupRelationBean manager = DaoFactory.getInstance().getGroupRelarionDao().search(gid,GlobalVarData.getInstance().getCurrentUserId());
		// A member row with a non-zero gId and a popedom_flag of 0 or 1 counts as a manager; a
		// missing row does not.
		if(manager!=null&&manager.gId!=0&&(manager.popedom_flag==0||manager.popedom_flag==1)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 初始化群成员名称，用于将群成员名称连接起来
	 */
	public void initGroupMemberNames() {
		groupMemberList = DaoFactory.getInstance().getGroupRelarionDao()
				.searchByGid(gid);
		if (groupMemberList != null) {
			StringBuffer strBuf = new StringBuffer();
			int index = 0;
			int size = groupMemberList.size();
			for (GroupRelationBean grb : groupMemberList) {
				UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(grb.userId);
				// A cached user whose id differs from the member's id is treated as absent.
				if(user!=null&&user.userid == grb.userId){
					strBuf.append(user.getUnitNickName());
				}else{
					strBuf.append(grb.username);
				}
				index++;
				if(index<size){
					strBuf.append("　");
				}
				if (index < 10) {
					continue;
				} else {
					if (size > 10) {
						strBuf.append("等");
					}
					break;
				}
			}

			membersName = strBuf.toString();
		} else {
			membersName = "";
		}
	}

	/**
	 * 群是否接收消息
	 * 
	 * @return
	 */
	public boolean isReceiveMsg() {
		GroupReceiveMsgBean receiveMsg = DaoFactory.getInstance()
				.getGroupReceiveMsgDao().search(gid);
		// No stored row, or any receive value other than 1, means messages are received.
		if (receiveMsg == null || receiveMsg.receive != 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 是否需要提示消息
	 */
	public boolean isPromptMsg(){	
		// Key is userId_group_gid_prompt, e.g. user 7 and group 30 give 7_group_30_prompt; the
		// default is true. The static methods below use the same key.
		return SharePrefs.get(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_group_"+gid+"_prompt", true);
	}
	
	/**
	 * 设置是否需要提示消息
	 * @param promptFlag
	 */
	public void setPromtMsg(boolean promptFlag){
		SharePrefs.set(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_group_"+gid+"_prompt", promptFlag);
	}
	
	/**
	 * 是否需要提示消息
	 */
	public static boolean isPromtMsg(int gid){	
		return SharePrefs.get(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_group_"+gid+"_prompt", true);
	}
	
	/**
	 * 设置是否需要提示消息
	 * @param promptFlag
	 */
	public static void setPromptMsg(int gid,boolean promptFlag){
		SharePrefs.set(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserId()+"_group_"+gid+"_prompt", promptFlag);
	}

	public void setReceiveMsg(boolean flag) {
		// true is stored as 0 (receive) and false as 1, the same encoding isReceiveMsg reads back.
		GroupReceiveMsgBean bean = new GroupReceiveMsgBean(gid, flag ? 0 : 1);
		DaoFactory.getInstance().getGroupReceiveMsgDao().insert(bean);
	}

	public int getGroupImageResId() {		
		int resid = R.drawable.i_creategroup_head1_s;
		// A pic outside 1 to 7, including 0, keeps the first image; e.g. pic 3 gives
		// i_creategroup_head1_s + 4.
		switch (pic) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			// 群头像 _s 资源按 pic 编号排列，与 _l 资源交替（步长 2）
			resid = R.drawable.i_creategroup_head1_s + (pic - 1) * 2;
			break;
		}
		return resid;
	}
	
	public void parseJoinGroup(Element node) {
		if (node != null) {
			groupName = node.getAttribute("tribe_name");
			gid = RegexUtils.getInt(node.getAttribute("tribe_id"));
			// ret holds the server's result for the join request.
			ret = RegexUtils.getInt(node.getAttribute("ret"));
			tdbs = RegexUtils.getInt(node.getAttribute("server_id"));
			pic = RegexUtils.getInt(node.getAttribute("tribe_pic_id"));
			//默认为永久群
			type = GROUPTYPE;
		}
	}
}
