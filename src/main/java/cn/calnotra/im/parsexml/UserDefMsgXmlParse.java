/*
 * Parses "ud_msg" notifications about groups, discussions, contact groups and friends into beans
 * or ids. Each method gets the payload element from getRecordNode and, when one exists, hands it
 * to a bean parser or reads its attributes. None of them check the element's name or write to any
 * store. Most return null or 0 when there is no payload; parseJoinGroup, parseAddFriendResult and
 * parseMoveFriendResult instead return a bean that was created but left unfilled.
 */
package cn.calnotra.im.parsexml;

import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.util.RegexUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 解析用户自定义通知，UserDefMsgXmlParse
 * 
 */
public class UserDefMsgXmlParse extends XmlParseBase {

	/**
	 * 创建分组通知。
	 * 
	 * @param xml
	 * @return
	 */
	public static GroupBean parseCreateGroup(String xml) {
		// Unlike GroupXmlParseUtil.parseCreateGroup, which reads "record" children of an "aot"
		// root, this reads the single "ud_msg" payload with parseCreateGroupByD2DMsg.
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		GroupBean group = null;
		if (recordsetNode != null
				&& recordsetNode.getNodeType() == Node.ELEMENT_NODE) {
			group = new GroupBean();
			// 调用bean的解析方法
			group.parseCreateGroupByD2DMsg(recordsetNode);
		}

		return group;
	}

	/**
	 * 创建临时分组通知。
	 * 
	 * @param xml
	 * @return
	 */
	public static GroupBean parseCreateDiscussion(String xml) {
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		GroupBean group = null;
		if (recordsetNode != null
				&& recordsetNode.getNodeType() == Node.ELEMENT_NODE) {
			group = new GroupBean();
			// 调用bean的解析方法
			group.parseDiscussionByD2DMsg(recordsetNode);

		}

		return group;
	}

	/**
	 * 创建联系人分组通知。
	 * 
	 * @param xml
	 * @return
	 */
	public static FriendGroupBean parseCreateFriendGroup(String xml) {
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		FriendGroupBean friendGroup = null;
		if (recordsetNode != null
				&& recordsetNode.getNodeType() == Node.ELEMENT_NODE) {
			friendGroup = new FriendGroupBean();
			// 调用bean的解析方法
			friendGroup.initFriendGroup(recordsetNode);
		}
		return friendGroup;
	}

	/**
	 * 修改分组名称通知。
	 * 
	 * @param xml
	 * @return
	 */
	public static FriendGroupBean parseModfiyFriendGroupName(String xml) {
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		FriendGroupBean friendGroup = null;
		if (recordsetNode != null
				&& recordsetNode.getNodeType() == Node.ELEMENT_NODE) {
			friendGroup = new FriendGroupBean();
			// 调用bean的解析方法
			friendGroup.initModifyName(recordsetNode);

		}
		return friendGroup;
	}

	/**
	 * 删除分组通知。
	 * 
	 * @param xml
	 * @return
	 */
	public static int parseDeleteGroup(String xml) {
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		int gid = 0;
		if (recordsetNode != null
				&& recordsetNode.getNodeType() == Node.ELEMENT_NODE) {
			// Returns the tribe_id of the deleted group, or 0 when there is no payload.
			gid = RegexUtils.getInt(recordsetNode.getAttribute("tribe_id"));
		}
		return gid;
	}

	/**
	 * 有人加群通知
	 * 
	 * @param xml
	 */
	public static GroupBean parseJoinGroup(String xml) {
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		// The bean is created before the check, so callers always get a non-null GroupBean, which
		// stays empty when the XML had no payload.
		GroupBean group=new GroupBean();
		if (recordsetNode != null
				&& recordsetNode.getNodeType() == Node.ELEMENT_NODE) {
			group.parseJoinGroup(recordsetNode);
		}
		return group;
	}

	/**
	 * 加好友通知
	 * 
	 * @param xml
	 * @return
	 */
	public static FriendRelationBean parseAddFriendResult(String xml) {
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		// Likewise, a non-null bean is returned even when there is no payload.
		FriendRelationBean fr = new FriendRelationBean();
		if (recordsetNode != null
				&& recordsetNode.getNodeType() == Node.ELEMENT_NODE) {
			fr.parseAddFriendResultXml(recordsetNode);
		}
		return fr;
	}

	/**
	 * 移动好友通知
	 * 
	 * @param xml
	 * @return
	 */
	public static FriendRelationBean parseMoveFriendResult(String xml) {
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		FriendRelationBean fr = new FriendRelationBean();
		if (recordsetNode != null
				&& recordsetNode.getNodeType() == Node.ELEMENT_NODE) {
			// Integer.valueOf is used here rather than RegexUtils.getInt, so a missing or
			// non-numeric new_group_id or buddy_id throws NumberFormatException out of this
			// method.
			fr.fgid = Integer.valueOf(recordsetNode
					.getAttribute("new_group_id"));
			int simbaid = Integer.valueOf(recordsetNode
					.getAttribute("buddy_id"));
			// buddy_id is turned into a local user id through the user cache, the same lookup
			// parseDeleteFriendResult uses.
			fr.userId = UserCacheManager.getInstance().getUserIdBySimbaId(
					simbaid);
		}
		return fr;
	}

	/**
	 * 删除好友通知
	 * 
	 * @param xml
	 * @return
	 */
	public static int parseDeleteFriendResult(String xml) {
		int userid = 0;
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		if (recordsetNode != null
				&& recordsetNode.getNodeType() == Node.ELEMENT_NODE) {
			// Reads buddy_user_id, not buddy_id as in the move notice, and returns the mapped
			// local user id, or 0 when there is no payload. A missing or non-numeric attribute
			// throws NumberFormatException.
			int simbaid = Integer.valueOf(recordsetNode
					.getAttribute("buddy_user_id"));
			userid = UserCacheManager.getInstance().getUserIdBySimbaId(simbaid);
		}

		return userid;
	}

	/**
	 * 解析退群通知
	 * 
	 * @param xml
	 * @return
	 */
	public static int parseQutiGroup(String xml) {
		int gid;
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		gid = 0;
		if (recordsetNode != null
				&& recordsetNode.getNodeType() == Node.ELEMENT_NODE) {
			gid = RegexUtils.getInt(recordsetNode.getAttribute("tribe_id"));
		}

		return gid;
	}

	/**
	 * 解析退临时群通知
	 * 
	 * @param xml
	 * @return
	 */
	public static int parseQuitDiscussion(String xml) {
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		int gid = 0;
		if (recordsetNode != null
				&& recordsetNode.getNodeType() == Node.ELEMENT_NODE) {
			// Discussions carry their id in temp_tribe_id, not in tribe_id as parseQutiGroup
			// reads.
			gid = RegexUtils
					.getInt(recordsetNode.getAttribute("temp_tribe_id"));
		}
		return gid;
	}

	/**
	 * 解析删除联系人分组针对单聊通知。
	 * 
	 * @param xml
	 * @return
	 */
	public static FriendGroupBean parseDeleteFriendGroup(String xml) {
		// Parsed with the same initFriendGroup call as parseCreateFriendGroup, so both return
		// identically filled beans; only the method called tells a delete from a create.
		Element recordsetNode = getRecordNode(xml, "ud_msg");
		FriendGroupBean friendGroup = null;
		if (recordsetNode != null
				&& recordsetNode.getNodeType() == Node.ELEMENT_NODE) {
			friendGroup = new FriendGroupBean();
			// 调用bean的解析方法
			friendGroup.initFriendGroup(recordsetNode);
		}
		return friendGroup;
	}

}
