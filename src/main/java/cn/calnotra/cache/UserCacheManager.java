/*
 * Caches user records by userid through soft references, so the garbage collector may reclaim
 * them, and keeps a simbaId-to-userid index. A lookup by either key falls back to the user DAO and
 * caches a matching result. The name helpers return the unit nickname, or otherwise the id as
 * text. deleteUser removes a user from these caches and several tables, rebuilds friend and group
 * data from the database, then broadcasts refresh events.
 */
package cn.calnotra.cache;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.RegexUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class UserCacheManager {
	private static UserCacheManager instance;
	
	//userId为健
	private HashMap<Integer, SoftReference<UserInfoBean>> mCache = new HashMap<Integer, SoftReference<UserInfoBean>>();
	//simbaId:userId
	private HashMap<Integer, Integer> mSimbaCache = new HashMap<Integer, Integer>();

	private UserCacheManager()
	{
	}
	
	/**
	 * A hit needs three things: the key, a non-null SoftReference, and a referent not yet cleared.
	 * Otherwise the DAO is queried and put replaces the stale entry.
	 */
	public UserInfoBean getUserInfoByUserId(int userid)
	{
		UserInfoBean user;
		SoftReference<UserInfoBean> sr;
		if(mCache.containsKey(userid))
		{
			sr = mCache.get(userid);
			if(sr != null)
			{
				 user = sr.get();
				 if(user != null)
					 return user;
			}
		}

		user = DaoFactory.getInstance().getUserInfoDao().searchByUserId(userid);
		
		// Only a row whose userid matches is cached. A null result is not cached, so repeated
		// misses reach the database each time.
		if(user != null && user.userid == userid)
			put(user);

		return user;
	}

	/**
	 * Falls back to the id as decimal text, e.g. 1024 gives "1024".
	 */
	public String getRemarkName(int userid)
	{
		UserInfoBean user = getUserInfoByUserId(userid);
		if(user == null || userid != user.userid)
			return userid+"";
		return user.getUnitNickName();
	}
	
    /**
     * Gives the same result as getRemarkName.
     */
    public String getNickName(int userid){
        
        UserInfoBean user = getUserInfoByUserId(userid);
        if(user==null||userid!=user.userid){
             return userid+"";
        }else{
             return user.getUnitNickName();
        }
    }
    
	/**
	 * Gives the same result as getRemarkName and getNickName.
	 */
	public String getUserName(int userid)
	{
		UserInfoBean user = getUserInfoByUserId(userid);
		if(user == null || userid != user.userid)
			return userid+"";
		return user.getUnitNickName();
	}
	
	public UserInfoBean getUserInfoBySimbaid(int simbaid)
	{
		UserInfoBean user;
		// Two-step hit: simbaId to userid through the index, then userid to the soft reference. If
		// the index entry exists but the user was reclaimed, the DAO is queried by simba number.
		if(mSimbaCache.containsKey(simbaid))
		{
			int userid = mSimbaCache.get(simbaid);
			SoftReference<UserInfoBean> sr;
			if(mCache.containsKey(userid))
			{
				sr = mCache.get(userid);
				if(sr != null)
				{
					 user = sr.get();
					 if(user != null)
						 return user;
				}
			}
		}
		
		user = DaoFactory.getInstance().getUserInfoDao().searchBySimbaNum(simbaid);
		
		if(user != null && user.simbaId == simbaid)
			put(user);

		return user;
	}
	
	public boolean isSimbaNumber(String simbaNum)
	{
		int simbaid = RegexUtils.getInt(simbaNum);
		// A parsed value of 0 returns false without any lookup.
		if(simbaid == 0)
			return false;
		UserInfoBean user = getUserInfoBySimbaid(simbaid);
		if(user == null || user.simbaId != simbaid)
			return false;
		return true;
	}

	public void clear(){
		mCache.clear();
		mSimbaCache.clear();
	}
	
	public void clearByUserid(int userid)
	{
		if(mCache.containsKey(userid))
		{
			mCache.remove(userid);
		}
		// Drops the reverse-index entry whose value is this userid, so a later simbaId lookup goes
		// to the DAO.
		if(mSimbaCache.containsValue(userid))
			mSimbaCache.values().remove(userid);
	}

	/**
	 * Overwrites both maps. The index holds the userid strongly while the user object itself is
	 * only softly held.
	 */
	public void put(UserInfoBean user)
	{
		if(user != null){
			mCache.put(user.userid, new SoftReference<UserInfoBean>(user));
			mSimbaCache.put(user.simbaId, user.userid);
		}
	}
	public static UserCacheManager getInstance()
	{
		if(instance == null)
			instance = new UserCacheManager();
		
		return instance;
	}

	/**
	 * Null becomes "". A value that parses to 0 or matches no user is returned unchanged, and a
	 * match is replaced by the unit nickname.
	 */
	public String getUserNameBySimbaId(String simbaidStr) {
		if(simbaidStr == null)
			simbaidStr = "";
		else
		{
			int simbaid = RegexUtils.getInt(simbaidStr);
			if(simbaid != 0)
			{
				UserInfoBean user = getUserInfoBySimbaid(simbaid);
				if(user != null && user.simbaId == simbaid)
					simbaidStr = user.getUnitNickName();
			}
		}
		
		return simbaidStr;
	}

	public int getUserIdBySimbaId(int simbaid) {
		if(simbaid == 0)
			return 0;
		
		int result = 0;
		// An index hit returns the userid without touching the soft cache or the DAO; a miss goes
		// through getUserInfoBySimbaid, which fills the index.
		if(mSimbaCache.containsKey(simbaid))
			result = mSimbaCache.get(simbaid);
		else
		{
			UserInfoBean user = getUserInfoBySimbaid(simbaid);
			if(user != null && user.simbaId == simbaid)
				result = user.userid;
		}
		return result;
	}
	
	/**
	 * 本地数据库里是否有该用户信息
	 * @param simbaNum simba号
	 * @return 有则返回true
	 */
	public boolean hasLocalUserInfo(String simbaNum){
		
		// Unlike isSimbaNumber there is no zero check, so a parsed 0 is still looked up.
		int simbaid = RegexUtils.getInt(simbaNum);
		UserInfoBean user = getUserInfoBySimbaid(simbaid);
		if(user == null || user.simbaId != simbaid)
			return false;
		return true;
		
	}
    /**
     * 删除用户解绑好友、删除群或讨论级联删除本地方法
     * @param userid 用户id
     */
	
    public void deleteUser(int userid) {
        // Caches are cleared first and rows deleted next, so the rebuilds below read data without
        // this user. The broadcasts come last so receivers see the rebuilt data.
        clearByUserid(userid);
        DaoFactory.getInstance().getDepartRelationDao().deleteOneUser(userid);
        DaoFactory.getInstance().getUnitUserInfoDao().deleteOne(userid);
        DaoFactory.getInstance().getUserInfoDao().deleteByUserId(userid);
        DaoFactory.getInstance().getFriendRelationDao().deleteByUserId(userid);
        DaoFactory.getInstance().getGroupRelarionDao().deleteByUserId(userid);
        DaoFactory.getInstance().getChatContactDao().deleteContact(userid,0,ChatContactBean.USERTYPE);
      
        FriendGroupData.getInstance().initFriendNodesByDB();
        ImStatusCacheManager.getInstance().calculateFriendGroupCount();
        GroupData.getInstance().initGroupData();
        GroupData.getInstance().initDiscussionData();
        AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_FRIENDGROUP);
        AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);

    }
    /**
     * 删除用户解绑好友、删除群或讨论级联删除本地方法
     * @param list_userid 用户id列表
     */
    public void deleteUser(List<Integer>list_userid) {
        // Deletes rows per user, then rebuilds and broadcasts once for the whole list. An empty
        // list still rebuilds and broadcasts.
        for(int i=0;i<list_userid.size();i++){
            int userid=list_userid.get(i);
            clearByUserid(userid);
            DaoFactory.getInstance().getDepartRelationDao().deleteOneUser(userid);
            DaoFactory.getInstance().getUnitUserInfoDao().deleteOne(userid);
            DaoFactory.getInstance().getUserInfoDao().deleteByUserId(userid);
            DaoFactory.getInstance().getFriendRelationDao().deleteByUserId(userid);
            DaoFactory.getInstance().getGroupRelarionDao().deleteByUserId(userid);
            DaoFactory.getInstance().getChatContactDao().deleteContact(userid,0,ChatContactBean.USERTYPE);
        }
    
        FriendGroupData.getInstance().initFriendNodesByDB();
        ImStatusCacheManager.getInstance().calculateFriendGroupCount();
        GroupData.getInstance().initGroupData();
        GroupData.getInstance().initDiscussionData();
        AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_FRIENDGROUP);
        AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.REFRESH_USERDATA);

    }
}
