/*
 * Carries a group system message built from an XML element, turning the admin, group and
 * new-member attributes into fields. The element constructor always gives the message a random
 * UUID id. type and result are not set by parsing and are left for the caller to set. isHandler
 * reports whether type is the join-group code.
 */
package cn.calnotra.bean;

import cn.calnotra.util.RegexUtils;

import java.io.Serializable;
import java.util.UUID;

import org.w3c.dom.Element;

public class GroupSysMsg implements Serializable {
	public int adminUserId;// 管理员维度id
	public String adminName;// 管理员昵称
	public int adminSimbaNum;// 管理员simbaid
	public String groupName;// 群名
	public int groupid;// 群id
	public int servid;// 服务器id
	public int groupType;//0 群 3 讨论组
	public String receiveName;// 新成员昵称
	public int receiveSimbaNum;// 新成员simbaid
	public int receiveUserId;// 新成员维度id
	public int picid;// 图片id
	public long time;// 消息时间
	public int type;
	/**
	 * The only type for which isHandler returns true.
	 */
	public static final int JOINGROUP = 0xF0;//自己被邀请加入群组
	public static final int GROUPTYPE = 0;
	public static final int DISCUSSIONTYPE = 3;
	
	public static final int RESULTOK = 1;//操作成功
	public static final int RESULTERROR = 2;//操作失败
	public static final int RESULTINVALID = 3;//操作无效
	
	/**
	 * 0 marks an unhandled message, distinct from the result codes 1 to 3 above.
	 */
	public int result = 0;//默认未处理
	
    public String id;
	public GroupSysMsg() {

	}

	public GroupSysMsg(Element e) {
		if (e != null) {
			adminUserId = RegexUtils.getInt(e.getAttribute("admin_inner_id"));
			adminName = e.getAttribute("admin_nick_name");
			adminSimbaNum = RegexUtils.getInt(e.getAttribute("admin_user_id"));
			groupid = RegexUtils.getInt(e.getAttribute("tribe_id"));
			groupName = e.getAttribute("tribe_name");
			servid = RegexUtils.getInt(e.getAttribute("tribe_serv_id"));
			// The group type comes from the "ret" attribute; per the field comment, 0 means group
			// and 3 means discussion group.
			groupType = RegexUtils.getInt(e.getAttribute("ret"));
			picid = RegexUtils.getInt(e.getAttribute("pic_id"));
			receiveSimbaNum = RegexUtils.getInt(e.getAttribute("new_member_user_id"));
			receiveName = e.getAttribute("new_member_nick_name");
			receiveUserId = RegexUtils.getInt(e.getAttribute("new_member_inner_id"));
		}
		// Set even when the element is null, so every instance made here has an id; the
		// no-argument constructor leaves id null.
		id = UUID.randomUUID().toString();
	}

	/**
	 * Any type other than 0xF0 yields false.
	 */
	public boolean isHandler() {
		switch(type)
		{
		case JOINGROUP:
			return true;
		}
		return false;
	}
}
