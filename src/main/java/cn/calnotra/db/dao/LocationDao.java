package cn.calnotra.db.dao;

import cn.calnotra.bean.LocationBean;

/**
 * Location data is stored and read back by a string key.
 */
public interface LocationDao {

	/**
	 * 保存定位数据
	 * @param bean
	 */
	public void insert(LocationBean bean);
	
	/**
	 * 根据key查询对应的定位信息
	 * @param key
	 * @return
	 */
	public LocationBean search(String key);
}
