/*
 * Converts between user ids and simba ids through a lazily created singleton that caches both
 * directions. Each lookup checks its own map first and on a miss asks UserCacheManager or the user
 * DAO, storing the pair in both maps so the reverse lookup then hits. A result of 0 means not
 * found, and misses are not cached.
 */
package cn.calnotra.util;

import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.db.DaoFactory;

import java.util.HashMap;

public class SimbaIdTransverterUtil {
	
	private HashMap<Integer,Integer> mSimbaCache;
	
	private HashMap<Integer,Integer> mUserIdCache;
	
	private SimbaIdTransverterUtil(){
		mSimbaCache = new HashMap<Integer,Integer>();
		mUserIdCache = new HashMap<Integer,Integer>();
	}
	
	private static SimbaIdTransverterUtil instance = null; 
	
	public static SimbaIdTransverterUtil getInstance(){
		if(instance == null){
			instance = new SimbaIdTransverterUtil();
		}
		return instance;
	}
	
	public int getSimbaNumByUserId(int userId){
		int simBaId = 0;
		if(mSimbaCache.containsKey(userId)){
			simBaId = mSimbaCache.get(userId);
		}else{
			UserInfoBean u = UserCacheManager.getInstance().getUserInfoByUserId(userId);
			// The bean must carry the asked-for id before the pair is cached both ways.
			if(u!=null && u.userid == userId){
				mSimbaCache.put(userId, u.simbaId);
				mUserIdCache.put(u.simbaId, userId);
				simBaId = u.simbaId;
			}
		}
		return simBaId;
	}
	
	public int getUserIdBySimBaNum(int simBaId){
		int userId = 0;
		if(mUserIdCache.containsKey(simBaId)){
			userId = mUserIdCache.get(simBaId);
		}else{
			UserInfoBean u = DaoFactory.getInstance().getUserInfoDao().searchBySimbaNum(simBaId);
			if(u!=null && u.simbaId == simBaId){
				mUserIdCache.put(simBaId, u.userid);
				mSimbaCache.put(u.userid, simBaId);
				userId = u.userid;
			}
		}
		return userId;
	}

}
