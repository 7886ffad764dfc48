package cn.calnotra.db.dao;

import cn.calnotra.bean.TreeNodeBean;

import java.util.List;

public interface TreeNodeDao {
	
	public void inserts(List<TreeNodeBean> list);
	
	public void inserts2(List<TreeNodeBean> list);
	
	/**
	 * Finds one node that matches all five values: id, parentId, isMember, userId and simbanum.
	 */
	public TreeNodeBean searchTreeNodeBean(int id, int parentId, int isMember,
			int userId ,int simbanum);
	
	/**
	 * Returns the children of parentId, narrowed by flag.
	 */
	public List<TreeNodeBean> searchTreeNodeByParentDepartId(int parentId, int flag);

	public TreeNodeBean searchTreeNodeByDepartid(int id);
	
	/**
	 * 根据部门id数组查询对应的树节点集合
	 * @param treeids	保存部门id的数组
	 * @return	List<TreeNodeBean>
	 */
	public List<TreeNodeBean> searchTreeNodeByDepartids(String[] treeids);
	
	public void delete();
}
