package cn.calnotra.db.dao;

import cn.calnotra.bean.CompanyBean;

/**
 * search takes no key and returns one bean, so company info is treated as a single record.
 */
public interface CompanyDao {

	/**
	 * 插入单位信息
	 * @param company
	 */
	public void insert(CompanyBean company);
	
	/**
	 * 查询单位信息
	 * @return
	 */
	public CompanyBean search();
	
	/**
	 * 更新单位信息
	 * @param company
	 */
	public void update(CompanyBean company);
	
	/**
	 * 删除所有单位信息
	 * @return
	 */
	public boolean delete();

}
