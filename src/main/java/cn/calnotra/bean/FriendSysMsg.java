/*
 * Carries a friend system message, either an add-friend request or the reply to one. The
 * constructor parses a request element and initAddFriendResultSysMsg parses a reply element. Both
 * give the message a new random id, but neither sets type or time. The caller must therefore set
 * type before calling getContent, getTitle or isHandler, since all three branch on it.
 */
package cn.calnotra.bean;

import cn.calnotra.util.RegexUtils;

import java.io.Serializable;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * 好友系统消息
 */
public class FriendSysMsg implements Serializable {
	public static final int REQUESTADDFRIENDTYPE = 0xf0;

	public static final int ADDFRIENDRESULTTYPE = 0xf1;
	

	public static final int RESULTOK = 1; // 同意

	public static final int RESULTERROR = 2; // 拒绝

	public static final int RESULTINVALID = 3; // 消息过期
	public static final int ADDFRIENDOK = 0;
	public static final int ADDFRIENDERROR = 1;

	public String id;

	// 消息发送者userid
	public int senderid;

	// 消息接受者userid
	public int receiveid;
	public String senderName;
	public String receiveName;
	public int senderSimbaNum;
	public int receiveNum;

	/**
	 * 根据types定义消息内容放入此处
	 */
	public String authContent;
	
	public int type;

	/**
	 * 时间
	 */
	public long time;

	// 加好友结果
	public int result = 0;
	// 要加入的分组
	public int fgid = 0;
	public FriendSysMsg() {

	}

	public FriendSysMsg(Element node) {
		if (node != null) {
			senderid = RegexUtils.getInt(node.getAttribute("sender_id"));
			senderName = node.getAttribute("sender_tata_name");
			senderSimbaNum = RegexUtils.getInt(node.getAttribute("sender_tata_num"));
			receiveid = RegexUtils.getInt(node.getAttribute("recver_id"));
			receiveName = node.getAttribute("recver_tata_name");
			receiveNum = RegexUtils.getInt(node.getAttribute("recver_tata_num"));
			authContent = node.getAttribute("auth_msg");
			// A fresh UUID is made on each parse, so parsing the same element twice yields two
			// different ids.
			id = UUID.randomUUID().toString();
		}
	}

	public void initAddFriendResultSysMsg(Element unit) {
		if (unit != null) {
			senderid = RegexUtils.getInt(unit.getAttribute("sender_id"));
			// Reply elements name people through the nick_name attributes, whereas request
			// elements use the tata_name attributes.
			senderName = unit.getAttribute("sender_nick_name");
			senderSimbaNum = RegexUtils.getInt(unit.getAttribute("sender_tata_num"));
			receiveid = RegexUtils.getInt(unit.getAttribute("recver_id"));
			receiveName = unit.getAttribute("recver_nick_name");
			receiveNum = RegexUtils.getInt(unit.getAttribute("recver_tata_num"));
			result = RegexUtils.getInt(unit.getAttribute("ret"));
			authContent = unit.getAttribute("msg");

			// Taken from the reply, this is the group the receiver wants the new friend placed in.
			fgid = RegexUtils.getInt(unit.getAttribute("recver_want_add_to_group_id"));
			id = UUID.randomUUID().toString();
		}
	}

	/**
	 * 根据消息类型获取内容
	 * 
	 * @return
	 */
	public String getContent() {
		String text = "";
		switch (type) {
		case REQUESTADDFRIENDTYPE:
			text = authContent;
			break;
		case ADDFRIENDRESULTTYPE:
			// Only a result equal to ADDFRIENDOK (0) reads as accepted, and every other value
			// takes the refusal text. Example: senderName A with result 0 gives A通过了你的添加好友请求.
			if(result==ADDFRIENDOK){
				text = String.format("%s通过了你的添加好友请求", senderName);
			}else{
				text = String.format("%s拒绝过了你的添加好友请求", senderName);
			}
			break;
		// Unknown types return an empty string.
		default:
			break;
		}

		return text;
	}

	/**
	 * 根据消息类型获取标题
	 * 
	 * @return
	 */
	public String getTitle() {
		String text = "";
		switch (type) {
		case REQUESTADDFRIENDTYPE:
			text = "好友验证消息";
			break;
		case ADDFRIENDRESULTTYPE:
			text = "好友验证消息";
			break;
		default:
			break;
		}
		return text;
	}

	/**
	 * 是否需要处理
	 * 
	 * @return
	 */
	public boolean isHandler() {
		// Only request messages return true; replies and unknown types return false.
		boolean handler = false;
		switch (type) {
		case REQUESTADDFRIENDTYPE:
			handler = true;
			break;
		case ADDFRIENDRESULTTYPE:
			break;
		}

		return handler;
	}
}
