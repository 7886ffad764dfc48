package cn.calnotra.db.dao;

import cn.calnotra.bean.UaceViewDepartment;

import java.util.List;

public interface UaceViewDepartmentDao {

	public void insert(UaceViewDepartment bean);
	
	public void inserts(List<UaceViewDepartment> list);
	
	/**
	 * Returns only whether a row exists for this user id and department string.
	 */
	public boolean search(int userId, String department);
	
	public void delete();
	
	/**
	 * 根据用户id统计该用户有多少个部门。若果存在,则大于0
	 * @param userId
	 * @return
	 */
	public int searchByType(int userId);
}
