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
	 * Sets result on the messages from senderid to receiveid of this type whose result is still 0.
	 */
	public void update(int senderid, int receiveid, int type, int result);
	
	public FriendSysMsg search(String messageId);
}
