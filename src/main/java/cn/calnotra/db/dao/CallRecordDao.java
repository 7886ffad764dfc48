package cn.calnotra.db.dao;

import cn.calnotra.bean.CallRecordBean;

import java.util.List;

/**
 * 通话记录Dao
 */
public interface CallRecordDao {
	
	/**
	 * 插入通话记录
	 * @param bean
	 */
	public void insert(CallRecordBean bean);
	
	/**
	 * 插入多条通话记录
	 * @param list
	 */
	public void inserts(List<CallRecordBean> list);
	
	/**
	 * 根据不同的通话类型分类查询通话记录
	 * @param type
	 * @return List
	 */
	public List<CallRecordBean> searchByCallType(String type);
	
	/**
	 * 搜索所有的通话记录
	 * @return list
	 */
	public List<CallRecordBean> searchAll();
	
	/**
	 * 根据电话条目删除对应的通话记录
	 * @param number
	 * @return boolean
	 */
	public boolean deleteByNumber(String number);

	/**
	 * 根据通话记录号码获取对应的通话记录
	 * @return List
	 */
	public List<CallRecordBean> searchByNumber(String number);
	
	/**
	 * 根据通话记录号码获取对应的多条通话记录
	 * @return List
	 */
	public List<CallRecordBean> searchByNumbers(List<String> numberList);
	
	/**
	 * 删除所有通话记录
	 * @return boolean
	 */
	public boolean delete();
	
	/**
	 * 根据id删除通话记录
	 * @param id
	 * @return
	 */
	public boolean deleteById(String id);
}
