/*
 * Show-once flags in shared preferences: the guide flag lives under the key "guide1", and each
 * version has its own flag keyed by the version code string alone. Every flag reads true until set
 * otherwise.
 */
package cn.calnotra.util;

import cn.calnotra.application.SimbaApplication;

public class VersionReadSharePrefsUtil {

	/**
	 * 是否显示新版本引导
	 */
	final static String NEW_VERSION_GUID = "guide";
	final static boolean DEFAULT_NEW_VERSION = true;
	
	static public boolean isShowNewVersionGuid()
	{
		return SharePrefs.get(SimbaApplication.mContext, NEW_VERSION_GUID+"1", DEFAULT_NEW_VERSION);
	}
	
	static public void setShowNewVersionGuid(boolean value)
	{
		SharePrefs.set(SimbaApplication.mContext, NEW_VERSION_GUID+"1", value);
	}
	
	
	static public boolean isShowNewVersion(String versionCode)
	{
		return SharePrefs.get(SimbaApplication.mContext, versionCode, DEFAULT_NEW_VERSION);
	}
	
	static public void setShowNewVersion(String versionCode,boolean value)
	{
		SharePrefs.set(SimbaApplication.mContext, versionCode, value);
	}
}
