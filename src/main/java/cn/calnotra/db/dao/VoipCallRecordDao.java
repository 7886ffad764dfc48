package cn.calnotra.db.dao;

import cn.calnotra.bean.VoipCallRecord;

/**
 * 通话记录Dao
 */
public interface VoipCallRecordDao {
	
	/**
	 * 插入通话记录
	 * @param bean
	 */
	public void insert(VoipCallRecord bean);
	
	/**
	 * Updates an existing record from the bean. Records are deleted by string id.
	 */
	public void update(VoipCallRecord bean);
	/**
	 * 根据id删除通话记录
	 * @param id
	 */
	public void delete(String id);
	/**
	 * 删除所有通话记录
	 */
	public void deleteAll();
}
