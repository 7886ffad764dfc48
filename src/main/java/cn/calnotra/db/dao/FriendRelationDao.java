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
	 * Two-argument update. updateFriendRelationFgid is the one documented as changing only the
	 * group id.
	 */
	public void	updateFriendRelation(int userid, int fgid);
	
	/**
	 * 仅仅更新好友ID的好友分组
	 * @param userid
	 * @param fgid
	 */
	public void	updateFriendRelationFgid(int userid, int fgid);
	
	/**
	 * 好友组分组id
	 * @param userid
	 * @param fgid
	 * @param friendFgid
	 */
	public void	updateFriendRelation(int userid, int fgid, int friendFgid);
	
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
