/*
 * Represents one entry in the system-message list. type chooses the source: a friend request or a
 * group invitation, each stored in its own table and linked by msgid, or a built-in guide message.
 * The constructors copy time and id from a loaded record. Most getters fetch that record on first
 * use and keep it in fsm or gsm, while getResult and getResultContent query again on every call.
 * Several switches have no break when the friend record is missing, so the next case's logic runs
 * instead.
 */
package cn.calnotra.bean;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.util.TimeUtils;
import cn.garvavan.activity.R;

import java.util.Calendar;
import java.util.UUID;

public class SysMsgBean extends MessageBean {

	/** 好友的系统消息，此时存储的msgid是好友系统消息表中对应的id **/
	public static final int FRIENDSYSMSGTYPE = 1;
	/** 群的系统消息 ，此时存储的msgid是群系统消息表中对应的id **/
	public static final int GROUPSYSMSGTYPE = 2;
	/** 引导类的系统消息 **/
	public static final int GUIDETYPE = 3;

	public int type;
	public long time;
	/** 当类型为好友系统消息、群消息时，对应系统消息表中的id **/
	public String msgid;
	/**
	 * Each instance gets a new random id, separate from msgid, which points into a system-message
	 * table.
	 */
	public String id = UUID.randomUUID().toString();
	public String mContent;

	private FriendSysMsg fsm;
	public GroupSysMsg gsm;

	public SysMsgBean() {
	}

	/**
	 * A null argument leaves type at 0, which matches no case in the getters, so they return "", 0
	 * or false.
	 */
	public SysMsgBean(FriendSysMsg fsm) {
		if (fsm != null) {
			this.type = FRIENDSYSMSGTYPE;
			this.time = fsm.time;
			this.msgid = fsm.id;
		}
	}

	public SysMsgBean(GroupSysMsg gsm) {
		if (gsm != null) {
			this.type = GROUPSYSMSGTYPE;
			this.time = gsm.time;
			this.msgid = gsm.id;
		}
	}


	/**
	 * 不需要考虑是否是群或好友
	 */
	public ChatContactBean getContact() {
		// Every system message maps to a new contact of the single system-message type, whatever
		// its source.
		ChatContactBean contact = new ChatContactBean();
		contact.type = ChatContactBean.SYSTEMMSGTYPE;
		return contact;
	}

	public CharSequence getTitle() {
		String title = "";
		switch (type) {
		case FRIENDSYSMSGTYPE:
			// If the friend record cannot be found, control falls into the group case, and the
			// title becomes the group verification label.
			if (fsm == null)
				fsm = DaoFactory.getInstance().getFriendSysMsgDao().search(msgid);
			if (fsm != null) {
				title = fsm.getTitle();
				break;
			}
		case GROUPSYSMSGTYPE:
			title = "群验证消息";
			break;
		case GUIDETYPE:
			title = "系统消息";
			break;
		}

		return title;
	}

	public String getName() {
		String name = "";
		switch (type) {

		case FRIENDSYSMSGTYPE:
			// A missing friend record falls through to a group lookup with the same msgid, and
			// then to the app-name team label if that also fails.
			if (fsm == null)
				fsm = DaoFactory.getInstance().getFriendSysMsgDao().search(msgid);

			if (fsm != null) {
				name = fsm.senderName;
				break;
			}
		case GROUPSYSMSGTYPE:
			if (gsm == null)
				gsm = DaoFactory.getInstance().getGroupSysMsgDao().search(msgid);
			if (gsm != null) {
				name = gsm.groupName;
				break;
			}
		case GUIDETYPE:
			name = SimbaApplication.mContext.getResources().getString(R.string.app_name) + "团队";
			break;
		}
		return name;
	}

	public String getContent() {
		String content = "";
		switch (type) {

		case FRIENDSYSMSGTYPE:
			if (fsm == null)
				fsm = DaoFactory.getInstance().getFriendSysMsgDao().search(msgid);

			if (fsm != null) {
				content = fsm.getContent();
				break;
			}
		// A group invitation reads as the admin's name and the group's name in quotes; a missing
		// record leaves the content empty.
		case GROUPSYSMSGTYPE:
			if (gsm == null)
				gsm = DaoFactory.getInstance().getGroupSysMsgDao().search(msgid);
			if (gsm != null) {
				content = String.format("\"%s\"邀请你加入群\"%s\".", gsm.adminName,gsm.groupName);
			}
			break;
		case GUIDETYPE:
			String appName = SimbaApplication.mContext.getResources().getString(R.string.app_name);
			content = String.format("欢迎你来到%s。如果你在使用过程中有任何的问题或建议，记得给我发信反馈哦。" ,appName);
			break;
		}
		return content;
	}

	public int getResult() {
		switch (type) {
		case FRIENDSYSMSGTYPE:
			// Re-reads the record on every call to pick up a result saved since the last load. A
			// missing friend record falls into the group lookup, and 0 is returned when nothing is
			// found.
			fsm = DaoFactory.getInstance().getFriendSysMsgDao().search(msgid);
			if (fsm != null)
				return fsm.result;
		case GROUPSYSMSGTYPE:
			gsm = DaoFactory.getInstance().getGroupSysMsgDao().search(msgid);
			if (gsm != null) {
				return gsm.result;
			}
			break;
		}
		return 0;
	}

	public CharSequence getTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Converts the stored millisecond time to a Date and lets TimeUtils format it as a
		// relative time label.
		return TimeUtils.getLastTime(calendar.getTime());
	}

	public boolean isHandler() {
		boolean handler = false;
		switch (type) {
		case FRIENDSYSMSGTYPE:
			// A missing friend record falls through to the group record's handled flag; false when
			// neither exists.
			if (fsm == null)
				fsm = DaoFactory.getInstance().getFriendSysMsgDao().search(msgid);
			if (fsm != null) {
				handler = fsm.isHandler();
				break;
			}
		case GROUPSYSMSGTYPE:
			if (gsm == null)
				gsm = DaoFactory.getInstance().getGroupSysMsgDao().search(msgid);
			if (gsm != null) {
				handler = gsm.isHandler();
			}
			break;
		}
		return handler;
	}

	public CharSequence getResultContent() {

		switch (type) {
		case FRIENDSYSMSGTYPE:
			// Always queries again so the label reflects the latest accept, reject or invalid
			// state; any other result gives "".
			fsm = DaoFactory.getInstance().getFriendSysMsgDao().search(msgid);
			if (fsm != null) {
				if (fsm.result == FriendSysMsg.RESULTOK) {
					return "已同意";
				} else if (fsm.result == FriendSysMsg.RESULTERROR) {
					return "已拒绝";
				} else if (fsm.result == FriendSysMsg.RESULTINVALID) {
					return "消息无效";
				}
			}
			break;
		case GROUPSYSMSGTYPE:
			gsm = DaoFactory.getInstance().getGroupSysMsgDao().search(msgid);
			if (gsm != null) {
				if (gsm.result == GroupSysMsg.RESULTOK) {
					return "已同意";
				} else if (gsm.result == GroupSysMsg.RESULTERROR) {
					return "已拒绝";
				} else if (gsm.result == GroupSysMsg.RESULTINVALID) {
					return "消息无效";
				}
			}
			break;
		case GUIDETYPE:
			break;
		}

		return "";
	}

	public int getSenderId() {
		switch (type) {
		case FRIENDSYSMSGTYPE:
			if (fsm == null)
				fsm = DaoFactory.getInstance().getFriendSysMsgDao().search(msgid);

			if (fsm != null)
				return fsm.senderid;
			break;
		case GROUPSYSMSGTYPE:
			if (gsm == null)
				gsm = DaoFactory.getInstance().getGroupSysMsgDao().search(msgid);

			if (gsm != null)
				return gsm.adminUserId;
			break;
		case GUIDETYPE:
			return 0;

		}
		return 0;
	}
	
	public FriendSysMsg getFriendSysMsg(){
		// Loads only when the type matches, so a group message returns whatever fsm holds,
		// normally null.
		if(type == FRIENDSYSMSGTYPE && fsm==null){
			fsm = DaoFactory.getInstance().getFriendSysMsgDao().search(msgid);
		}
		return fsm;
	}
	
	public GroupSysMsg getGroupSysMsg(){
		if(type == GROUPSYSMSGTYPE && gsm ==null){
			gsm = DaoFactory.getInstance().getGroupSysMsgDao().search(msgid);
		}
		return gsm;
	}

}
