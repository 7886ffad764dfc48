/*
 * Caches user images by userid, reading the image DAO on a miss and remembering misses as null
 * entries.
 */
package cn.calnotra.cache;

import cn.calnotra.bean.UserImageBean;
import cn.calnotra.db.DaoFactory;

import java.util.HashMap;

public class UserImageCacheManager {

	private static UserImageCacheManager instance;
	
	private HashMap<Integer, UserImageBean> mCache = new HashMap<Integer, UserImageBean>();
	
	private UserImageCacheManager()
	{
	}
	
	public UserImageBean getUserImage(int userid)
	{
		UserImageBean userImage;
		
		if(mCache.containsKey(userid))
		{
			userImage = mCache.get(userid);
		}
		else
		{
			userImage = DaoFactory.getInstance().getUserImageDao().search(userid);
			// A miss or mismatched row is stored as null, so the key exists and later calls return
			// null without a query until clear, clearByUserid or put replaces it.
			if(userImage != null && userImage.userId == userid)
				mCache.put(userid, userImage);
			else
				mCache.put(userid, null);
		}
		return userImage;
	}

	public void clear(){
		mCache.clear();
	}
	
	public void clearByUserid(int userid){
		if(mCache.containsKey(userid))
		{
			mCache.remove(userid);
		}
	}
	
	/**
	 * Keyed by the bean's own userId, which overwrites any null entry recorded for that user.
	 */
	public void put(UserImageBean user)
	{
		if(user != null)
			mCache.put(user.userId, user);
	}
	
	public static UserImageCacheManager getInstance()
	{
		if(instance == null)
			instance = new UserImageCacheManager();
		
		return instance;
	}
}
