package cn.calnotra.db.dao;

import cn.calnotra.bean.DepartRelationBean;

import java.util.List;

/**
 * Maps users to departments. Lookups by user alone or by department alone return lists.
 * searchDepartRelation with both ids returns one relation. The single-row deletes report success
 * as a boolean.
 */
public interface DepartRelationDao {
	/**
	 * 保存部门用户列表
	 * @param list
	 */
	public void inserts(List<DepartRelationBean> list);
	
	/**
	 * 保存部门列表
	 * @param list
	 */
	public void inserts2(List<DepartRelationBean> list);
	
	/**
	 * 部门删除用户
	 * @param departId
	 * @param userId
	 */
	public boolean deleteOneDepartUser(int departId, int userId);
	
	/**
	 * 删除部门
	 * @param departId
	 */
	public boolean deleteOneDepart(int departId);
	
	/**
	 * 删除用户
	 * @param userId
	 */
	public boolean deleteOneUser(int userId);
	
	/**
	 * 查询用户部门
	 * @param userId
	 * @return DepartRelationBean
	 */
	public List<DepartRelationBean> searchDepartRelationsByUserId(int userId);
	
	/**
	 * 根据部门id查询部门关系
	 * @param departId
	 * @return
	 */
	public List<DepartRelationBean> searchDepartRelationsByDepartId(int departId);
	
	/**
	 * 查询用户部门
	 * @param departId, userId
	 * @return DepartRelationBean
	 */
	public DepartRelationBean searchDepartRelation(int departId, int userId);
	
	/**
	 * 更新部门关系
	 * @param bean
	 * @param oldDepartId
	 */
	public void updateDepartRelation(DepartRelationBean bean, int oldDepartId);
	
	/**
	 * 删除所有部门关系
	 */
	public void delete();
	
}
