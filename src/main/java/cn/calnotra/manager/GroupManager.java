/*
 * A user counts as a group member when any group relation record exists for them. A saved group is
 * written both to the database and to GroupCacheManager, so later cache reads see it without a
 * database query.
 */
package cn.calnotra.manager;

import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.db.DaoFactory;

import java.util.List;

public class GroupManager {
	
	
	public static boolean isGroupMan(int userid){
		List<GroupRelationBean> fr = DaoFactory.getInstance().getGroupRelarionDao().searchByUserid(userid);
		if(fr != null && fr.size()>0){
			return true;
		}
		return false;
	}


	public static void saveGroupInfo(GroupBean groupBean) {
		if(groupBean!=null){
			DaoFactory.getInstance().getGroupDao().insert(groupBean);
			GroupCacheManager.getInstance().put(groupBean);
		}
	}
	
	
	

}
