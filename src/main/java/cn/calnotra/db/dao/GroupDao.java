package cn.calnotra.db.dao;

import cn.calnotra.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups are keyed by int group id. groupFlag selects groups by type, and key matches groups by
 * keyword.
 */
public interface GroupDao {
	
	public void insert(GroupBean bean);
	
	/**
	 * 插入群
	 * @param list
	 */
	public void inserts(ArrayList<GroupBean> list);
	
	/**
	 * Updates an existing group from the bean.
	 */
	public void update(GroupBean bean);
	
	/**
	 * 根据群id查找群信息
	 * @param groudId
	 * @return
	 */
	public GroupBean searchById(int groudId);
	
	/**
	 * 根据群类型查找群
	 * @param groupFlag
	 * @return
	 */
	public List<GroupBean> searchByType(int groupFlag);
	
	/**
	 * 根据关键字查找群
	 * @param key 关键字key
	 * @return
	 */
	public List<GroupBean> searchByKey(String key);
	
	/**
	 * 根据群id删除某个群
	 */
	public void deleteByGid(int groupId);
	
	/**
	 * 删除所有群
	 */
	public void delete();

}
