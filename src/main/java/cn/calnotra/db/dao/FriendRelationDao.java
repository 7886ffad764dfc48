package cn.calnotra.db.dao;

import cn.calnotra.bean.FriendRelationBean;

import java.util.ArrayList;
import java.util.List;

/**
 *  好友关系数据库操作接口
 * @ClassName: FriendRelationDao 
 */
public interface FriendRelationDao {
	
	/**
	 * Single-row counterpart of inserts below.
	 */
	public void insert(FriendRelationBean bean);
	/**
	 * 保存关系
	 */
	public void inserts(ArrayList<FriendRelationBean> list);
	
	/**
	 * Returns the relations that belong to friend group fgid.
	 */
	public List<FriendRelationBean> search(int fgid);
	
	/**
	 * Takes a long userId, while the update and delete methods take an int.
	 */
	public FriendRelationBean searchByUserId(long userId);
	
	/**
	 * Two-argument update: moves one user into friend group fgid.
	 */
	public void	updateFriendRelation(int userid, int fgid);
	
	/**
	 * 把分组oldFgid中的所有好友移到分组newFgid
	 * @param oldFgid
	 * @param newFgid
	 */
	public void	updateFriendRelationFgid(int oldFgid, int newFgid);
	
	/**
	 * 好友组分组id
	 * @param userid
	 * @param oldFgid
	 * @param newFgid
	 */
	public void	updateFriendRelation(int userid, int oldFgid, int newFgid);
	
	/**
	 * 删除某个好友关系
	 * @param userId
	 */
	public void deleteByUserId(int userId);
	
	/**
	 * 删除好友关系
	 */
	public void delete();

}
