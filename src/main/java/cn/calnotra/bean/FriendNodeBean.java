/*
 * Represents one row of a two-level friend list, chosen by mType: a group or my-device header at
 * level 0, or a friend or device entry at level 1. Each constructor sets both the wrapped bean and
 * the type; no constructor sets the my-device header type, so that type is assigned to mType
 * directly. Expansion state is kept on the node and is also written to
 * FriendNodeExpandCacheManager under the node's group id.
 */
package cn.calnotra.bean;

import cn.calnotra.cache.FriendNodeExpandCacheManager;
import cn.calnotra.cache.UserCacheManager;

import java.util.ArrayList;

/**
 *  好友节点bean
 *
 */
public class FriendNodeBean 
{
	// 自己的设备分组编号
	public static final int MYDEVICE_GROUP_FGID = -2;
	// 好友分组节点
	public final static int GROUP_NODE = 0;
	// 好友节点
	public final static int USER_NODE = 1;
	// 我的设备分组节点
	public final static int MYDEVICEGROUP_NODE = 2;
	// 我的设备节点
	public final static int MYDEVICE_NODE = 3;
	
	public FriendGroupBean mFriendGroup;
	
	public FriendRelationBean mFriendRelation;
	
	public MyDeviceBean mMyDevice;
	
	public int mType;
	
	/**
	 * Returned by getCount; callers set it, and it is not kept in step with childNodes.
	 */
	public int mChildCount;
	
	public ArrayList<FriendNodeBean> childNodes = new ArrayList<FriendNodeBean>();
	
	/**
	 * Caches the result of getGroupid; -1 means not yet resolved.
	 */
	private int mGroupid = -1;
	
	private boolean isExpand;
	public FriendNodeBean(){
	}

	public FriendNodeBean(FriendGroupBean friendGroup) {
		mFriendGroup = friendGroup;
		mType = GROUP_NODE;
	}

	public FriendNodeBean(FriendRelationBean friendRelationBean) {
		mFriendRelation = friendRelationBean;
		mType = USER_NODE;
	}
	
	public FriendNodeBean(MyDeviceBean deviceBean) {
		mMyDevice = deviceBean;
		mType = MYDEVICE_NODE;
	}


	public void addChildFriendNode(FriendNodeBean sonNode) {
		childNodes.add(sonNode);
	}
	
	public boolean isExpanded(){
		return isExpand();
	}

	public int getLevel() {
		int level = 0;
		switch (mType) {
		case GROUP_NODE:
			break;
		case USER_NODE:
			level = 1;
			break;
		case MYDEVICEGROUP_NODE:
			break;
		case MYDEVICE_NODE:
			level = 1;
			break;
		default:
			break;
		}

		return level;
	}

	/**
	 * A MYDEVICE_NODE has no case of its own here and takes the default empty name.
	 */
	public String getNodeName() {
		String name;
		switch (mType) {
		case GROUP_NODE:
			if (mFriendGroup != null) {
				name = mFriendGroup.groupName;
				break;
			}
			// 无分组信息时落入默认的空名称
		default:
			name = "";
			break;
		case USER_NODE:
			if (mFriendRelation != null) {
				name = UserCacheManager.getInstance().getUserName(mFriendRelation.userId);
				break;
			}
			// 无好友关系时落入设备分组名称
		case MYDEVICEGROUP_NODE:
			name = "我的设备";
			break;
		}

		return name;
	}

	public int getUserId() {
		int userId = 0;
		if (mFriendRelation != null) {
			userId = mFriendRelation.userId;
		}
		return userId;
	}

	public int getGroupid() {
		if(mGroupid!=-1){
			return mGroupid;
		}
		
		// Once resolved, the id is reused even if the wrapped bean changes later; a missing bean
		// or an unknown type leaves -1, so the lookup is retried on the next call.
		switch (mType) {
		case GROUP_NODE:
			if (mFriendGroup != null) {
				mGroupid = mFriendGroup.fgId;
			}
			break;
		case USER_NODE:
			if (mFriendRelation != null) {
				mGroupid = mFriendRelation.fgid;
			}
			break;
		case MYDEVICEGROUP_NODE:
		case MYDEVICE_NODE:
			mGroupid = MYDEVICE_GROUP_FGID;
			break;
		default:
			break;
		}

		return mGroupid;
	}

	public int getCount() {
		return mChildCount;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean pExpand) {
		isExpand = pExpand;
		
		// The cache key is the group id, so a friend node whose fgid matches its group header
		// writes to the same entry as that header.
		FriendNodeExpandCacheManager.getInstance().put(getGroupid(),pExpand?FriendNodeExpandCacheManager.EXPAND:FriendNodeExpandCacheManager.COLL);
	}
	
	public MyDeviceBean getDevice(){
		return mMyDevice;
	}
}
