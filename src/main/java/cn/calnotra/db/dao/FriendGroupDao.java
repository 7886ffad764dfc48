/*
 * Declares local storage for friend groups, keyed by int fgid: insert, list all, look up by name,
 * rename, and delete one or all.
 */
package cn.calnotra.db.dao;

import cn.calnotra.bean.FriendGroupBean;

import java.util.ArrayList;
import java.util.List;

public interface FriendGroupDao {

	public void insert(FriendGroupBean bean);
	
	/**
	 * Takes an ArrayList rather than a List.
	 */
	public void inserts(ArrayList<FriendGroupBean> list);
	
	public List<FriendGroupBean>	search();
	
	/**
	 * Looks up a single group by its name rather than by fgid.
	 */
	public FriendGroupBean	searchFriendGroupByName(String fgName);
	
	/**
	 * 修改好友组名称
	 * @param fgid 好友组id
	 * @param fgname 好友组名称
	 */
	public void updateFriendGroup(int fgid, String fgname);
	
	/**
	 * 根据好友组id删除本地好友组
	 * @param fgid
	 */
	public void deleteByFgid(int fgid);
	
	/**
	 * 删除所有好友组
	 */
	public void delete();
	
}
