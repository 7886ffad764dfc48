/*
 * Keeps incoming chat messages, system messages and a notice counter in one process-wide instance
 * until screens take them. attach writes a chat message through the chat record DAO and passes it
 * to attachShow, which queues it once, refreshes the recent contact and last-message cache when
 * isUpdateContact is set, and broadcasts RECEIVECHATMSG. The count methods only read the queue,
 * while the get...Msgs methods and clear(contact) remove the matching messages. List and counter
 * access holds the instance monitor; DAO calls, contact updates and broadcasts run outside it.
 */
package cn.calnotra.im.msg;

import cn.calnotra.util.MsgPromptUtil;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.MessageBean;
import cn.calnotra.bean.NoticeMsgBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.receiver.AotImCallReceiverHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 未展示消息队列
 * 收到的聊天消息在这里排队，直到对应的聊天窗口取走（getUserMsgs/getGroupMsgs/...）。
 * 未读数只算 mShow 不为1 的消息，attachShow 进来的已展示消息（mShow 1）只用于刷新打开的窗口。
 * 系统消息排队到 getSysMsgList 取走为止；公告只记未读条数。
 */
public class MsgQueue {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and never returns
	 * null.
	 */
	private static MsgQueue instance = new MsgQueue();

	/**聊天消息，按到达顺序*/
	private final List<SimbaChatMessage> chatMsgs = new ArrayList<SimbaChatMessage>();
	/**系统消息，按到达顺序*/
	private final List<SysMsgBean> sysMsgs = new ArrayList<SysMsgBean>();
	/**未读公告数*/
	private int noticeMsgCount = 0;

	private MsgQueue() {
	}

	public static MsgQueue getInstance() {
		return instance;
	}

	/**
	 * 收到聊天消息：存库、排队、更新最近联系人和最后一条消息，声音/振动提醒，通知界面(256)
	 */
	public void attach(SimbaChatMessage msg) {
		// The record is written before queueing; attachShow then broadcasts, and only after that
		// does MsgPromptUtil prompt.
		DaoFactory.getInstance().getChatRecordDao().insert(msg);
		attachShow(msg);
		MsgPromptUtil.prompt(msg);
	}

	/**
	 * 已存库的消息：排队、更新最近联系人和最后一条消息，通知界面(256)
	 */
	public void attachShow(SimbaChatMessage msg) {
		synchronized (this) {
			// contains goes by the message's equals, so a message already queued, for example by
			// displayNoShowMsg, is not added twice; check and add share the lock.
			if (!chatMsgs.contains(msg)) {
				chatMsgs.add(msg);
			}
		}
		if (msg.isUpdateContact) {
			updateContact(msg);
		}
		// Broadcast is sent even when the message was already queued.
		AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVECHATMSG);
	}

	/**
	 * 系统消息（调用者负责存库和广播257）
	 */
	public void attach(SysMsgBean msg) {
		synchronized (this) {
			// Unlike chat messages, system messages are not checked for duplicates.
			sysMsgs.add(msg);
		}
		updateContact(msg);
	}

	/**
	 * 公告消息（调用者负责存库和广播260）
	 */
	public void attach(NoticeMsgBean msg) {
		synchronized (this) {
			noticeMsgCount++;
		}
		updateContact(msg);
	}

	private void updateContact(MessageBean msg) {
		ChatContactBean contact = msg.getContact();
		// A message without a contact changes only the queue, not the contact list or last-message
		// cache.
		if (contact != null) {
			ChatContactData.getInstance().addContact(contact);
			LastMsgCacheManager.getInstance().put(contact, msg);
		}
	}

	/**
	 * 把数据库中未展示的聊天消息（isshow 0）放回队列，如重新登录后
	 */
	public void displayNoShowMsg() {
		// The query runs outside the lock; an empty or null result returns before any broadcast.
		List<SimbaChatMessage> list = DaoFactory.getInstance().getChatRecordDao().searchByShow(0);
		if (list == null || list.isEmpty()) {
			return;
		}
		synchronized (this) {
			for (SimbaChatMessage msg : list) {
				if (!chatMsgs.contains(msg)) {
					chatMsgs.add(msg);
				}
			}
		}
		AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVECHATMSG);
	}

	/**
	 * 最近到达的聊天消息（不出队），没有时为null
	 */
	public synchronized SimbaChatMessage getMessage() {
		if (chatMsgs.isEmpty()) {
			return null;
		}
		// Every add appends, so the last element is the newest; it stays queued.
		return chatMsgs.get(chatMsgs.size() - 1);
	}

	private static boolean isUnread(SimbaChatMessage msg) {
		// Any value other than 1 counts as unread, such as 0.
		return msg.mShow != 1;
	}

	/**
	 * 消息是否属于该会话；部门会话 ccuserid 为0时不区分圈子用户，我的设备不区分会话
	 */
	private static boolean matches(SimbaChatMessage msg, int sessionId, int ccuserid, int type) {
		switch (type) {
		case ChatContactBean.GROUPTYPE:
		case ChatContactBean.DISCUSSIONTYPE:
			// Groups and discussions are one kind here: asking for group 7 also matches a
			// discussion message with session 7, which is how getGroupMsgs covers both.
			return (msg.mContactType == ChatContactBean.GROUPTYPE || msg.mContactType == ChatContactBean.DISCUSSIONTYPE)
					&& msg.mSessionid == sessionId;
		case ChatContactBean.DEPARTTYPE:
			// With ccuserid 0 every message of the department session matches; with 5 only those
			// whose mCcUserid is 5.
			return msg.mContactType == type && msg.mSessionid == sessionId
					&& (ccuserid == 0 || msg.mCcUserid == ccuserid);
		case ChatContactBean.MYDEVICETYPE:
			// sessionId is ignored, so getMyDeviceMsgs passes 0 and still gets every my-device
			// message.
			return msg.mContactType == type;
		default:
			return msg.mContactType == type && msg.mSessionid == sessionId;
		}
	}

	private synchronized int count(int sessionId, int ccuserid, int type) {
		int count = 0;
		for (SimbaChatMessage msg : chatMsgs) {
			if (isUnread(msg) && matches(msg, sessionId, ccuserid, type)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 取出（出队）该会话的全部消息
	 */
	private synchronized ArrayList<SimbaChatMessage> take(int sessionId, int ccuserid, int type) {
		ArrayList<SimbaChatMessage> list = new ArrayList<SimbaChatMessage>();
		Iterator<SimbaChatMessage> it = chatMsgs.iterator();
		while (it.hasNext()) {
			SimbaChatMessage msg = it.next();
			// Unlike count, mShow is not checked, so already-shown messages of the session are
			// removed too; it.remove lets removal happen during iteration.
			if (matches(msg, sessionId, ccuserid, type)) {
				list.add(msg);
				it.remove();
			}
		}
		return list;
	}

	/**
	 * 未读聊天消息数加未读系统消息数
	 */
	public synchronized int getCount() {
		// For example 2 system messages and 3 chat messages, one with mShow 1, give 4; notices are
		// not counted.
		int count = sysMsgs.size();
		for (SimbaChatMessage msg : chatMsgs) {
			if (isUnread(msg)) {
				count++;
			}
		}
		return count;
	}

	public int getMsgCount(int sessionId, int ccuserid, int type) {
		return count(sessionId, ccuserid, type);
	}

	public int getUserMsgCount(int userId) {
		return count(userId, 0, ChatContactBean.USERTYPE);
	}

	/**
	 * 群组和讨论组
	 */
	public int getGroupMsgCount(int gid) {
		return count(gid, 0, ChatContactBean.GROUPTYPE);
	}

	public ArrayList<SimbaChatMessage> getUserMsgs(int userId) {
		return take(userId, 0, ChatContactBean.USERTYPE);
	}

	/**
	 * 群组和讨论组
	 */
	public ArrayList<SimbaChatMessage> getGroupMsgs(int gid) {
		return take(gid, 0, ChatContactBean.GROUPTYPE);
	}

	public ArrayList<SimbaChatMessage> getDepartMsgs(int departId, int ccuserid) {
		return take(departId, ccuserid, ChatContactBean.DEPARTTYPE);
	}

	public ArrayList<SimbaChatMessage> getMyDeviceMsgs() {
		return take(0, 0, ChatContactBean.MYDEVICETYPE);
	}

	public synchronized int getSysMsgCount() {
		return sysMsgs.size();
	}

	/**
	 * 取出（出队）全部系统消息，最新的在前
	 */
	public synchronized List<SysMsgBean> getSysMsgList() {
		List<SysMsgBean> list = new ArrayList<SysMsgBean>();
		// Copies in reverse so the newest comes first; the clear below makes a second call return
		// an empty list.
		for (int i = sysMsgs.size() - 1; i >= 0; i--) {
			list.add(sysMsgs.get(i));
		}
		sysMsgs.clear();
		return list;
	}

	public synchronized int getNoticeMsgCount() {
		return noticeMsgCount;
	}

	public synchronized void clearNoticeMsgCount() {
		noticeMsgCount = 0;
	}

	/**
	 * 清除某个会话的排队消息；系统消息会话清系统消息，公告会话清公告未读数
	 */
	public synchronized void clear(ChatContactBean contact) {
		if (contact == null) {
			return;
		}
		switch (contact.type) {
		case ChatContactBean.SYSTEMMSGTYPE:
			sysMsgs.clear();
			break;
		case ChatContactBean.NOTICEMSGTYPE:
			noticeMsgCount = 0;
			break;
		default:
			// The taken list is discarded, so the session's messages are simply dropped.
			take(contact.sessionId, contact.ccuserid, contact.type);
			break;
		}
	}

	/**
	 * 清空全部
	 */
	public synchronized void clear() {
		chatMsgs.clear();
		sysMsgs.clear();
		noticeMsgCount = 0;
	}
}
