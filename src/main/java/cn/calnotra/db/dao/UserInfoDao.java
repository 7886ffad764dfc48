package cn.calnotra.db.dao;

import cn.calnotra.bean.UserInfoBean;

import java.util.List;
import java.util.Set;

/**
 * User records keyed by userId or simba number. Friends, group members and unit users each have
 * their own insert methods.
 */
public interface UserInfoDao {
	
	
	
	public void insert(UserInfoBean bean);
	
	public UserInfoBean searchByUserId(int userId);
	
	/**
	 * 根据simba号查找用户
	 * @param simbaNum
	 * @return
	 */
	public UserInfoBean searchBySimbaNum(int simbaNum);
	
	/**
	 * 根据用户关键字查找用户
	 * @param key
	 * @return
	 */
	public List<UserInfoBean> searchUserByKey(String key);
	
	/**
	 * Returns all users sorted in ascending alphabetical order.
	 */
	public List<UserInfoBean> searchAllByASC_alphalet();
	
	/**
	 * 根据用户关键过滤本用户查找用户
	 * @param key
	 * @param userid
	 * @return
	 */
	public List<UserInfoBean> searchUserByKeyFilteUserid(String key, int userid);
	
	/**
	 * 删除单个好友用户
	 * @param userId
	 */
	public boolean deleteByUserId(int userId);
	
	/**
	 * 根据id集合删除相关用户信息
	 * @param userIds
	 * @return
	 */
	public boolean deleteByUserIds(Set<Integer> userIds);

	/**
	 * 插入群成员信息
	 * @param list
	 */
	public void insertByGroupRelatons(List<UserInfoBean> list);
	
	/**
	 * 插入好友关系信息
	 * @param list
	 */
	public void insertsByFriendRelation(List<UserInfoBean> list);
	
	/**
	 * 更新一个用户
	 * @param bean
	 */
	public void update(UserInfoBean bean);
	
	/**
	 * 更新用户备注
	 * @param bean
	 */
	public void updateRemark(UserInfoBean bean);
    /**
     * 随机从好友中取出几个
     * @param count
     * @return
     */
    public List<UserInfoBean> randomSearch(int count);
	
	/**
	 * 得到用户总量
	 * @return
	 */
	public int getUserTotal();
	
	//单位群逻辑
	public void insertsUnitUser(List<UserInfoBean> list);
	
	public void insertsUnitUser2(List<UserInfoBean> list);
	
	/**
	 * Clears unit users and is the counterpart of insertsUnitUser. A single user is removed by id
	 * with deleteByUserId or deleteByUserIds.
	 */
	public void deleteUnitUser();
	
	
	//根据关键字查询用户，最多返回limit条
	public List<UserInfoBean> searchUserByKey(String key, int limit);
}
