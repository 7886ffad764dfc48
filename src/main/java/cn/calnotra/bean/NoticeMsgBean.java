/*
 * Turns a notice into a chat-list message by copying title, content, publish time and notice id
 * from a NoticeBean. It supplies a lazily created contact of the notice-message type and lazily
 * converts publishTime into a Date. Equality and hashing use only noticeId.
 */
package cn.calnotra.bean;

import java.util.Date;
import java.util.UUID;

public class NoticeMsgBean extends MessageBean {
	public String title;
	public String content;
	public long publishTime;
	public int noticeId;
	public String id;
	
	private ChatContactBean contact = null;
	
	@Override
	public ChatContactBean getContact() {
		if (contact == null) {
			contact = new ChatContactBean();
			contact.type = ChatContactBean.NOTICEMSGTYPE;
		}
		return contact;
	}

	private Date time;

	/**
	 * Cached on the first call, so later changes to publishTime are not reflected.
	 */
	public Date getTime() {
		if (time == null) {
			time = new Date(publishTime);
		}
		return time;
	}

	public NoticeMsgBean() {
		id = UUID.randomUUID().toString();
	}

	/**
	 * Unlike the no-argument constructor, this leaves id null.
	 */
	public NoticeMsgBean(NoticeBean noticeBean) {
		if (noticeBean != null) {
			title = noticeBean.title;
			content = noticeBean.content;
			publishTime = noticeBean.publishTime;
			noticeId = noticeBean.noticeId;
		}
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof NoticeMsgBean) {
			NoticeMsgBean noticeMsg = ((NoticeMsgBean) obj);
			if (noticeMsg.noticeId == noticeId)
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return noticeId;
	}

	
}
