/*
 * Counts online users per friend group. Each status update looks up the user's friend relation,
 * adds or removes the user id in that group's list, and then calls initFriendNodesByDB on
 * FriendGroupData. calculateFriendGroupCount rebuilds every list from the group and relation DAOs
 * together with the cached statuses. getFriendGroupOnLineCount returns a list's size, or 0 for a
 * group that has no list.
 */
package cn.calnotra.im.status;

import cn.calnotra.AotImUserStatusInfo;
import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.db.DaoFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 好友分组在线人数管理
 */
public class FriendGroupStatusObserver implements StatusObserver{
	
	
	private ConcurrentHashMap<Integer, List<Integer>> mCache;
	
	public FriendGroupStatusObserver() {
		mCache = new ConcurrentHashMap<Integer, List<Integer>>();
	}
	
	/**
	 * 用户状态改变，更新好友分组在线人数
	 * @param status
	 */
	@Override
	public void update(AotImUserStatusInfo status){
		if(status!=null){
			FriendRelationBean fr = DaoFactory.getInstance().getFriendRelationDao().searchByUserId(status.InnerID);
			// A relation whose userId is 0 counts as no relation, so the user is left out.
			if(fr!=null && fr.userId!=0){
				put(fr.fgid,status);
				FriendGroupData.getInstance().initFriendNodesByDB();
			}
		}
	}
	
	private void put(int fgid,AotImUserStatusInfo status){
		Integer userId = (int)status.InnerID;
		List<Integer> list = null;
		if(mCache.containsKey(fgid)){
			list = mCache.get(fgid);
		}else{
			list = new ArrayList<Integer>();
		}
		if(status.isOnLine()){
			if(!list.contains(userId)){
				list.add(userId);
			}
		}else{
			if(list.contains(userId)){
				// Removing by Integer removes the id value, not the element at that index.
				list.remove(userId);
			}
		}
		mCache.put(fgid, list);
	}
	
	
	/**
	 * 手动统计好友分组在线人数
	 */
	public void calculateFriendGroupCount(){
		mCache.clear();
		List<FriendGroupBean> list = DaoFactory.getInstance().getFriendGroupDao().search();
		if(list!=null && list.size()>0){
			for(FriendGroupBean fg :list){
				List<FriendRelationBean> frs = DaoFactory.getInstance().getFriendRelationDao().search(fg.fgId);
				if(frs!=null){
					for(FriendRelationBean fr :frs){
						// Users with no cached status are skipped, so they count as offline.
						AotImUserStatusInfo status = ImStatusCacheManager.getInstance().getStatus(fr.userId);
						if(status !=null){
							put(fg.fgId,status);
						}
					}
				}
			}
		}
	}
	/**
	 * 获取好友分组在线人数
	 * @param fgid
	 * @return
	 */
	public int getFriendGroupOnLineCount(int fgid){
		int count = 0;
		if(mCache.containsKey(fgid)){
			List<Integer> list = mCache.get(fgid);
			if(list!=null){
				count = list.size();
			}
		}
		return count;
	}
	@Override
	public void clear()
	{
		mCache.clear();
	}
}
