package cn.calnotra.db.dao;

import cn.calnotra.bean.DepartBean;

import java.util.List;

/**
 * Departments are keyed by int departId and linked through parentId. deleteOneDepart takes the
 * department id and an operation type.
 */
public interface DepartDao {
	/**
	 * 添加单个部门
	 * @param bean
	 */
	public void insert(DepartBean bean);
	
	/**
	 * 添加多个部门
	 * @param list
	 */
	public void inserts(List<DepartBean> list);
	
	/**
	 * 添加多个部门
	 * @param list
	 */
	public void inserts2(List<DepartBean> list);
	
	/**
	 * 查询部门
	 * @param departId
	 * @return DepartBean
	 */
	public DepartBean searchDepart(int departId);
	
	/**
	 * 根据关键字查询部门
	 * @param key
	 * @return
	 */
	public List<DepartBean> searchByKey(String key);
	
	/**
	 * 根据父id查询对应的部门
	 * @param parentId
	 * @return DepartBean
	 */
	public List<DepartBean> searchDepartByParentId(int parentId);
	
	/**
	 * 删单个部门
	 * @param departId
	 * @param type 1：子部门和成员移到上一级，2：删除整个子树
	 */
	public void deleteOneDepart(int departId, int type);
	
	/**
	 * Updates an existing department from the bean. Adding a department goes through insert,
	 * inserts or inserts2.
	 */
	public void update(DepartBean bean);
	
	/**
	 * 删除所有部门
	 * @return boolean
	 */
	public boolean delete();
}
