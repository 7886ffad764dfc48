/*
 * A process-wide cache of group and discussion lists, read lazily from the group DAO. It also
 * keeps a set of group ids whose member lists have already been requested. The getters load a list
 * on first use, the init methods reload it, and clear drops both lists and the set so the next
 * access reads the database again. hasGroupMember looks for a discussion whose members match a set
 * of users exactly.
 */
package cn.calnotra.data;

import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.db.DaoFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 群组和讨论组数据（内存中的列表，从数据库加载）
 */
public class GroupData {

	private static GroupData instance = new GroupData();

	/**群组，未加载时为null*/
	private volatile List<GroupBean> groups = null;
	/**讨论组，未加载时为null*/
	private volatile List<GroupBean> discussions = null;
	/**已向服务器请求过成员列表的群id*/
	private Set<Integer> sendGetGroupMembers = Collections.synchronizedSet(new HashSet<Integer>());

	private GroupData() {
	}

	public static GroupData getInstance() {
		return instance;
	}

	/**
	 * 从数据库重新加载群组
	 */
	public void initGroupData() {
		groups = DaoFactory.getInstance().getGroupDao().searchByType(GroupBean.GROUPTYPE);
	}

	/**
	 * 从数据库重新加载讨论组
	 */
	public void initDiscussionData() {
		discussions = DaoFactory.getInstance().getGroupDao().searchByType(GroupBean.DISCUSSIONTYPE);
	}

	/**
	 * 未加载时先从数据库加载；数据库打不开时为null
	 */
	public List<GroupBean> getGroups() {
		if (groups == null) {
			initGroupData();
		}
		return groups;
	}

	/**
	 * Lazy in the same way as getGroups, and also null when the database cannot be read.
	 */
	public List<GroupBean> getDiscussions() {
		if (discussions == null) {
			initDiscussionData();
		}
		return discussions;
	}

	/**
	 * 成员正好是这些用户的讨论组
	 * @return 讨论组id，没有时为0
	 */
	public int hasGroupMember(int[] userids) {
		// Duplicates and order are ignored: {2, 1, 2} is the same as {1, 2}.
		Set<Integer> wanted = new HashSet<Integer>();
		for (int userid : userids) {
			wanted.add(userid);
		}
		List<GroupBean> list = getDiscussions();
		if (list == null) {
			return 0;
		}
		for (GroupBean group : list) {
			// Makes one member query per discussion, so the cost grows with the number of
			// discussions.
			List<GroupRelationBean> members = DaoFactory.getInstance().getGroupRelarionDao().searchByGid(group.gid);
			// A discussion whose member query failed is skipped rather than matched.
			if (members == null) {
				continue;
			}
			Set<Integer> memberIds = new HashSet<Integer>();
			for (GroupRelationBean member : members) {
				memberIds.add(member.userId);
			}
			// Equality is exact: a discussion with members {1, 2, 3} does not match {1, 2}. The
			// first match in list order is returned.
			if (memberIds.equals(wanted)) {
				return group.gid;
			}
		}
		return 0;
	}

	public boolean isSendGetGroupMember(int gid) {
		return sendGetGroupMembers.contains(gid);
	}

	public void addSendGetGroupMember(int gid) {
		sendGetGroupMembers.add(gid);
	}

	public void removeSendGetGroupMember(int gid) {
		sendGetGroupMembers.remove(gid);
	}

	public void clear() {
		groups = null;
		discussions = null;
		sendGetGroupMembers.clear();
	}
}
