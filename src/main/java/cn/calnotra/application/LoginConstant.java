/*
 * Stores the IM login server address in shared preferences under the key lgs_addr. Reads fall back
 * to SimbaConfiguration.IMSERVERURL, and the reset method writes that built-in list back.
 */
package cn.calnotra.application;

import cn.calnotra.util.SharePrefs;

public class LoginConstant {

	public static final String IMLOGINADDR = "lgs_addr";
	
	public static final String LOGINPORT = "";
	
	public static String getLoginUrl(){
		return "";
	}
	
	public static String getLoginPort(){		
		return LOGINPORT;
	}
	
	/**
	 * 获取im登录地址
	 * @return
	 */
	public static String getImLoginAddr(){
		// The value is trimmed on every read. It needs SimbaApplication.mContext, so call it only
		// after the application's onCreate has run.
		return SharePrefs.get(SimbaApplication.mContext,IMLOGINADDR,SimbaConfiguration.IMSERVERURL).trim();
	}
	
	public static void reSetImLoginAddr(){
		setImLoginAddr(SimbaConfiguration.IMSERVERURL);
	}
	
	public static void setImLoginAddr(String addr){
		SharePrefs.set(SimbaApplication.mContext,IMLOGINADDR,addr);
	}
	
}
