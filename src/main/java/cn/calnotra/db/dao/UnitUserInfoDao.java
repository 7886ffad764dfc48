package cn.calnotra.db.dao;

import cn.calnotra.bean.UserInfoBean;

import java.util.List;

/**
 * Unit users, keyed by int userId or simba number. deleteOne reports success as a boolean, and
 * delete clears every unit user.
 */
public interface UnitUserInfoDao {
	
	public void insert(UserInfoBean bean);
	
	public void inserts(List<UserInfoBean> list);
	
	public void inserts2(List<UserInfoBean> list);
	
	public void update(UserInfoBean bean);
	
	/**
	 * 删除一条单位用户数据
	 * @param userId
	 */
	public boolean deleteOne(int userId);
	
	
	/**
	 * Returns one user for the id.
	 */
	public UserInfoBean searchByUserId(int userId);
	
	/**
	 * 根据simba号查找用户
	 * @param simbaNum
	 * @return
	 */
	public UserInfoBean searchByUserSimba(int simbaNum);
	
	/**
	 * 根据用户关键字查找用户
	 * @param key
	 * @return
	 */
	public List<UserInfoBean> searchUserByKey(String key);
	
	/**
	 * 根据用户关键过滤本用户查找用户
	 * @param key
	 * @param userid
	 * @return
	 */
	public List<UserInfoBean> searchUserByKeyFilteUserid(String key, int userid);
	
	/**
	 * 得到用户总量
	 * @return
	 */
	public int getUserTotal();
	
	/**
	 * 查出所有用户
	 * @return
	 */
	public List<UserInfoBean> searchAll();
	
	/**
	 * 删除所有单位用户
	 */
	public void delete();
}
