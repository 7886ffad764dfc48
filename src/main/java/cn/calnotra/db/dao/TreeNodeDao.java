package cn.calnotra.db.dao;

import cn.calnotra.bean.TreeNodeBean;

import java.util.List;

public interface TreeNodeDao {
	
	public void inserts(List<TreeNodeBean> list);
	
	public void inserts2(List<TreeNodeBean> list);
	
	/**
	 * Finds one node that matches all five values: companyId, departId, parentDepartId, type and
	 * level.
	 */
	public TreeNodeBean searchTreeNodeBean(int companyId, int departId, int parentDepartId,
			int type ,int level);
	
	/**
	 * Returns the children of parentDepartId, narrowed by level.
	 */
	public List<TreeNodeBean> searchTreeNodeByParentDepartId(int parentDepartId, int level);

	public TreeNodeBean searchTreeNodeByDepartid(int id);
	
	/**
	 * 根据部门id数组查询对应的树节点集合
	 * @param treeids	保存部门id的数组
	 * @return	List<TreeNodeBean>
	 */
	public List<TreeNodeBean> searchTreeNodeByDepartids(String[] treeids);
	
	public void delete();
}
