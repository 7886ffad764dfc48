package cn.calnotra.db.dao;

import cn.calnotra.bean.GroupSysMsg;

public interface GroupSysMsgDao {
	
	public void insert(GroupSysMsg bean);
	
	/**
	 * Sets result on the rows of this admin, group and type whose result is still 0.
	 */
	public void update(int adminid, int gid, int type, int result);
	
	public GroupSysMsg search(String messageId);

}
