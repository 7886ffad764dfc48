/*
 * Friend relations live in a DAO table keyed by user id. isFriendBySimba first maps a simba number
 * to a user id through the user-info table and then runs the same relation lookup as isFriend.
 */
package cn.calnotra.manager;

import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.db.DaoFactory;

/**
 * 好友管理者类
 *
 */
public class FriendManager {
	

	/**
	 * Only the user id and friend group id are stored in the new relation.
	 */
	public void addFriend(int userid, int simbaNum, String userName, int fl_fgid) {
		FriendRelationBean fr = new FriendRelationBean();
		fr.userId = userid;
		fr.fgid = fl_fgid;
		DaoFactory.getInstance().getFriendRelationDao().insert(fr);
	}
	
	public static boolean isFriend(int friendid){
		FriendRelationBean fr = DaoFactory.getInstance().getFriendRelationDao().searchByUserId(friendid);
		if(fr != null){
			// The record must be non-null and must also carry the requested id.
			if(fr.userId == friendid){
				return true;
			}
		}
		return false;
	}
	
	public static boolean isFriendBySimba(int friendSimba){
		UserInfoBean userInfo = DaoFactory.getInstance().getUserInfoDao().searchBySimbaNum(friendSimba);
		if(userInfo != null){
			// A match on the simba number is required before its userid is used for the relation
			// check.
			if(userInfo.simbaId == friendSimba){
				int friendid = userInfo.userid;
				return isFriend(friendid);
			}
		}
		return false;
	}
	

}
