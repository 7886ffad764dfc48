package cn.calnotra.db.dao;

import cn.calnotra.bean.FriendSysMsg;

/**
 * @ClassName: FriendSysMsgDao 
 * @Description: 好友系统消息(如申请添加、邀请加入组、删除、删除组)
 * 
 */
public interface FriendSysMsgDao {
	
	public void insert(FriendSysMsg message);
	
	/**
	 * Updates read and active status for messages matching type and sessionId.
	 */
	public void update(int type, int sessionId, int readStatus, int activeStatus);
	
	public FriendSysMsg search(String messageId);
}
