package cn.calnotra.db.dao;

import cn.calnotra.bean.UserImageBean;

import java.util.List;

/**
 * Avatars are stored and read back by int user id.
 */
public interface UserImageDao {
	/**
	 * 插入多条用户头像
	 * @param list
	 */
	public void inserts(List<UserImageBean> list);
	
	/**
	 * 插入头像
	 * @param bean
	 */
	public void insert(UserImageBean bean);
	
	/**
	 * 查找头像
	 * @param userid
	 * @return
	 */
	public UserImageBean search(int userid);
}
