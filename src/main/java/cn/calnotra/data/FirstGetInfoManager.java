/*
 * Remembers which user ids and which group ids have been marked, in two separate sets, so callers
 * can test an id before acting on it again. Adding an id twice has no effect. clear empties both
 * sets, and GlobalVarData.clearMoney calls it.
 */
package cn.calnotra.data;

import java.util.HashSet;

public class FirstGetInfoManager
{

	private static FirstGetInfoManager instance = null;

	private HashSet<Integer> mGetUserInfoSet;
	private HashSet<Integer> mGetGroupMemberInfoSet;

	private FirstGetInfoManager()
	{
		mGetUserInfoSet = new HashSet<Integer>();
		mGetGroupMemberInfoSet = new HashSet<Integer>();
	}

	public static FirstGetInfoManager getInstance()
	{
		if (instance == null)
		{
			instance = new FirstGetInfoManager();
		}
		return instance;
	}

	public boolean hasSimbaid(int simbaid)
	{
		return mGetUserInfoSet.contains(simbaid);
	}

	public boolean hasGroupMemberByid(int gid)
	{
		return mGetGroupMemberInfoSet.contains(gid);
	}

	public void putSimbaid(int userid)
	{
		mGetUserInfoSet.add(userid);
	}

	public void putGroupMemberByid(int gid)
	{
		mGetGroupMemberInfoSet.add(gid);
	}

	public void clear()
	{
		mGetUserInfoSet.clear();
		mGetGroupMemberInfoSet.clear();
	}

}
