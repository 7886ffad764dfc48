/*
 * Saves a group's message receive setting and reads it back by int group id.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.GroupReceiveMsgBean;

/**
 * @ClassName: GroupReceiveMsgDao 
 * @Description: 群消息免打扰
 * 
 */
public interface GroupReceiveMsgDao {
	public void insert(GroupReceiveMsgBean bean);
	
	public GroupReceiveMsgBean search(int groupId);
}
