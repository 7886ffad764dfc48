package cn.calnotra.db.dao;

import cn.calnotra.bean.GroupSysMsg;

public interface GroupSysMsgDao {
	
	public void insert(GroupSysMsg bean);
	
	/**
	 * Updates read and active status for rows matching type and sessionId.
	 */
	public void update(int type, int sessionId, int readStatus, int activeStatus);
	
	public GroupSysMsg search(String messageId);

}
