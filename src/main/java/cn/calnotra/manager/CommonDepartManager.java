/*
 * Stores each user's "common" department ids in shared prefs as one comma-separated string under
 * the key "<userid>_commondepart", and keeps a parsed int copy in departids. Every public method
 * first calls validate, which switches currentUserid and reloads the cache when a different user
 * is passed. Mutating methods save a new string and then reparse it, so departids always mirrors
 * prefs. currentUserid must be set before any prefs read or write, because the key is built from
 * it.
 */
package cn.calnotra.manager;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;

public class CommonDepartManager {
	
	private static CommonDepartManager instance = null;
	/**
	 * Owner of the cached ids; 0 until validate sees a user.
	 */
	public int currentUserid = 0;
	/**
	 * Parsed copy of the prefs string; null when nothing is stored.
	 */
	public int[] departids = null;
	private CommonDepartManager(){

	}
	
	
	public static CommonDepartManager getInstance(){
		if(instance == null){
			instance = new CommonDepartManager();
		}
		return instance;
	}
	
	
	/**
	 * Returns true when the cache already belongs to userid. Otherwise it sets currentUserid
	 * before reloading, so the validate call inside initCommonDepartids matches at once and
	 * returns without looping. A false result means a reload just happened.
	 */
	public boolean validate(int userid){
		
		if(currentUserid == userid){
			return true;
		}
		else{
			currentUserid = userid;
			//设置所属用户的 常用部门id
			initCommonDepartids(userid);
			return false;
		}
	}
	
	
	public boolean isCommonDepart(int departid, int userid){
		
		boolean flag = false;
		
		validate(userid);
		
		if(departids == null){
			return flag;
		}
		else{
			for (int ids : departids) {
				if(departid == ids){
					return true;
				}
			}
		}
		return flag;
	}
	
	
	public boolean addMakeCommon(int departid, int userid){
		boolean flag = false;
		validate(userid);
		
		if(isCommonDepart(departid, userid)){
			return false;
		}
		
		// Adding is refused only once more than 10 ids are stored: with 10 stored, an 11th is
		// still accepted.
		if(departids!=null && departids.length>10){
			return false;
		}
		
		String departidStr = getCommonDepartidStr();
		// Example: stored "3,7" plus 9 gives "3,7,9"; an empty store plus 9 gives "9".
		if(departidStr != null && !"".equals(departidStr)){ //常用部门已有设置
				departidStr += ",";
				departidStr += departid;
				flag = true;
		}else{
			departidStr = "" + departid;
			flag = true;
		}
		
		if(flag){
			//更新首选项 & 常用部门id
			saveCommonDepartids(departidStr);
			//更新常用部门id
			initCommonDepartids(userid);
		}
		return flag;
	}
	
	
	public boolean removeMakeCommon(int departid, int userid){
		validate(userid);
		
		if(departids == null || departids.length == 0){
			return false;	
		}
		

		// Rebuilds the string without departid, putting commas only between kept ids: [3,7,9]
		// minus 7 gives "3,9". Removing the last id saves "", and the reload then leaves departids
		// null. Returns true even when departid was not in the list.
		StringBuffer strBuf = new StringBuffer();
		for (int id : departids) {
			if(id != departid){
				if(strBuf.length() == 0){
					strBuf.append(id);
				}else{
					strBuf.append("," + id);
				}
			}
		}
		saveCommonDepartids(strBuf.toString());
		initCommonDepartids(userid);
		return true;
	}
	
	
	/**
	 * Always returns true, whether or not the add or remove changed anything.
	 */
	public boolean toggleCommon(int departid, int userid){
		
		if(isCommonDepart(departid, userid)){
			removeMakeCommon(departid, userid);
		}else{
			addMakeCommon(departid, userid);
		}
		
		return true;
	}
	
	
	/**
	 * 根据prefs设置，初始化常用部门id
	 */
	private void initCommonDepartids(int userid) {   //初始化当前用户的常用部门id
		validate(userid);
		
		int[] departidArray = null;
		String str = getCommonDepartidStr();
		if(str != null && !str.equals("")){
			String[] array = str.split(",");
			if(array != null && array.length>0){
				// Sized to the split count. An entry that parses to a value not above 0 leaves its
				// slot at 0 rather than shrinking the array.
				departidArray = new int[array.length];
				int i=0;
				for(String departidStr : array){
					int departid = RegexUtils.getInt(departidStr);
					if(departid>0){
						departidArray[i] = departid;
					}
					i++;
				}
			}
		}
		departids = departidArray;
	}
	
	
	/**
	 * Returns the raw split strings, unparsed and unfiltered; null when nothing is stored.
	 */
	public String[] gettCommonDepartids( int userid) {
		
		validate(userid);
		
		String[] departidArray = null;
		String str = getCommonDepartidStr();
		if(str != null && !str.equals("")){
			departidArray = str.split(",");
		}
		return departidArray;
	}
	
	
	/**
	 * Reloads for the user id held by GlobalVarData, then returns the shared array, which may be
	 * null.
	 */
	public int[] getDepartids(int userid){
		GlobalVarData globalData = GlobalVarData.getInstance();
		initCommonDepartids(globalData.getCurrentUserId());
		return departids;
	}
	
	
	/**
	 * 保存当前用于的常用部门id
	 * @param common
	 */
	private void saveCommonDepartids(String common){
		// The key depends on currentUserid, so validate must have run for the intended user.
		SharePrefs.set(SimbaApplication.mContext, currentUserid+"_commondepart", common);
	}
	
	/**
	 * 获取当前用户的常用部门id字符串
	 * @return
	 */
	private String getCommonDepartidStr(){
		return SharePrefs.get(SimbaApplication.mContext, currentUserid+"_commondepart", "");
	}
	
	
}
