/*
 * Tracks "new feature" markers: under one specific app version code, each feature in a block
 * counts as unclicked until the user taps it. Flags live in SharePrefs under
 * "version|block|function" and default to true, so a feature never seen counts as unclicked;
 * setNewFunctionClick writes false. The version code is read from the package manager on first use
 * and cached in a static field. Under any version code other than 67, the query methods report
 * nothing new.
 */
package cn.calnotra.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.calnotra.application.SimbaApplication;

public class NewVersionFunctionSharePrefs {

	/** 新功能列表 */
	public static final int FUNCTION_BLOCK_discover = 1;
	public static final int FUNCTION_telemeeting = 1;
	
	public static final int VERSION_COED_62 = 67;
	/** 该版本发现模块下的新功能 */ 
	public static final int[] functions_COED_62_blockDiscover = new int[]{
		FUNCTION_BLOCK_discover		
		};
	
	/** 当前版本号 */
	private static int version = 0;
	/**
	 * 指定模块下是否有新功能未点击
	 */
	public static boolean isHaveNewFunctionNoClick_block(int block){
		// 0 means "not read yet". If getCurrentVersionCode also returns 0 (no application
		// context), it is tried again on the next call.
		if(version == 0)
			version = getCurrentVersionCode();
		// Only the discover block under version code 67 has a feature list; any other version or
		// block returns false.
		if(version == VERSION_COED_62 && block == FUNCTION_BLOCK_discover){
			return isHaveNewFunctionNoClick_mult(version, block, functions_COED_62_blockDiscover);
		}
		return false;
	}

	/** 获取当前版本号 */
	public static int getCurrentVersionCode(){
		int versionCode=0;
		// Without an application context the result stays 0.
		if (SimbaApplication.mContext != null) {  
			PackageManager packageManager = SimbaApplication.mContext.getPackageManager();
			PackageInfo packInfo = null;
			try {
				packInfo = packageManager.getPackageInfo(SimbaApplication.mContext.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			versionCode = packInfo.versionCode;
		}
		return versionCode;
	}

	/** 单个功能是否未点击过 */
	private static boolean isHaveNewFunctionNoClick_one(int version,int block,int function){
		// Version 67, block 1, function 1 gives the key "67|1|1"; a missing key reads as true.
		boolean haveNoClick = SharePrefs.get(SimbaApplication.mContext,version+"|"+ block + "|"+ function, true);
		return haveNoClick;
	}
	/** 点击后，更新 */
	public static void setNewFunctionClick(int block,int function){
		if(version == 0)
			version = getCurrentVersionCode();
		// The key includes the cached version code, so a click stored under one version does not
		// clear the flag under another.
		SharePrefs.set(SimbaApplication.mContext,version+"|"+ block + "|"+ function, false);
	}
	/**
	 * 验证当前版本下是否有单个新功能未点击
	 */
	public static boolean isHaveNewFunctionNoClick_one(int block,int function){
		if(version == 0)
			version = getCurrentVersionCode();
		// Single-feature checks are also limited to version code 67, whatever block and function
		// are passed.
		if(version == VERSION_COED_62){
			return isHaveNewFunctionNoClick_one(version, block, function);
		}
		return false;
	}
	/**
	 * 验证当前版本某模块下是否有新功能未点击
	 */
	private static boolean isHaveNewFunctionNoClick_mult(int version,int block,int[] functions){
		boolean haveNoClick = false;
		// Stops at the first unclicked feature; an empty array yields false.
		for (int i = 0; i < functions.length; i++) {
			if(isHaveNewFunctionNoClick_one(version, block, functions[i])){
				haveNoClick = true;
				break;
			}
		}
		return haveNoClick;
	}

}
