/*
 * Remembers, per node id, whether the node is expanded, in a map held by a lazily created
 * singleton.
 */
package cn.calnotra.cache;

import java.util.HashMap;

public class FriendNodeExpandCacheManager 
{
	public HashMap<Integer,Integer> mCache;
	public static final int EXPAND = 1;
	public static final int COLL = 0;
	private static FriendNodeExpandCacheManager instance;
	
	private FriendNodeExpandCacheManager()
	{
		mCache = new HashMap<Integer,Integer>();
	}
	
	public static FriendNodeExpandCacheManager getInstance()
	{
		if(instance == null)
		{
			instance = new FriendNodeExpandCacheManager();
		}
		return instance;
	}
	
	public void clear()
	{
		mCache.clear();
	}
	
	public void put(int id,int expand)
	{
		mCache.put(new Integer(id), new Integer(expand));
	}
	
	/**
	 * Ids that were never put, and any value other than EXPAND, read as false.
	 */
	public boolean get(int id)
	{
		if(mCache.containsKey(new Integer(id)))
		{
			int expand = mCache.get(id).intValue();
			if(expand == EXPAND)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else{
			return false;
		}
	}
}
