package cn.calnotra.db.dao;

import cn.calnotra.bean.UaceViewDepartment;

import java.util.List;

public interface UaceViewDepartmentDao {

	public void insert(UaceViewDepartment bean);
	
	public void inserts(List<UaceViewDepartment> list);
	
	/**
	 * Returns only whether a row exists for this type and obj string.
	 */
	public boolean search(int type, String obj);
	
	public void delete();
	
	/**
	 * 统计该类型的记录数。若果存在,则大于0
	 * @param type
	 * @return
	 */
	public int searchByType(int type);
}
