package cn.calnotra.db.dao;

import cn.calnotra.bean.GroupRelationBean;

import java.util.List;

/**
 * @Description: 群成员关系操作接口
 */
public interface GroupRelationDao {
	
	/**
	 * Members are found within a group by user id or by simba number, and both lookups need the
	 * group id.
	 */
	public void insert(GroupRelationBean bean);
	
	public void inserts(List<GroupRelationBean> list);
	
	/**
	 * Updates an existing membership row from the bean.
	 */
	public void update(GroupRelationBean bean);
	
	/**
	 * Returns every member row of the group.
	 */
	public List<GroupRelationBean> searchByGid(int groudId);
	
	/**
	 * 根据群id及用户id查询群成员
	 * @param groupId 群id
	 * @param userId 用户id
	 * @return
	 */
	public GroupRelationBean search(int groupId, int userId);
	
	/**
	 * 根据群id及simba号查询群成员
	 * @param groupId 群id
	 * @param simbaId simba号
	 * @return
	 */
	public GroupRelationBean searchBySimbaId(int groupId, int simbaId);
	
	/**
	 * 查询群的成员数
	 * @param groudId
	 * @return int
	 */
	public int searchByMemberCount(int groudId);
	
	/**
	 * 查询用户所属于群
	 * @param userId
	 * @return List
	 */
	public List<GroupRelationBean> searchByUserid(int userId);
	
	/**
	 * 查询用户所属的群
	 * @param gid
	 * @param userids
	 * @return
	 */
	public int searchGroupByUserids(int gid, int[] userids);
	
	/**
	 * 根据群id删除某个群成员
	 */
	public void deleteByGid(int groupId);
	
	/**
	 * 根据用户id删除该用户所在的群
	 */
	public void deleteByUserId(int userId);
	
	/**
	 * 根据群id及用户id删除成员
	 * @param groupId 群id
	 * @param userId 用户id
	 */
	public void delete(int groupId, int userId);
	
	/**
	 * 删除所有群成员
	 */
	public void delete();
}
