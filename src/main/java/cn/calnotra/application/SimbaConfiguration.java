/*
 * Holds app-wide login and platform identifiers, broadcast action names, file folder names and
 * runtime switches. The broadcast actions and base path are built from SimbaApplication.mContext
 * while the class is initialised. If this class loads before the application's onCreate has set
 * mContext, initialisation fails with a NullPointerException.
 */
package cn.calnotra.application;

import cn.garvavan.activity.R;

public class SimbaConfiguration {

	public static final String PLATFORMNAME = "aot.simba";//IM登录平台标识
	
	public static final String OSINFO = "Android";//IM登录OS信息
	
	public static final String CLIENT_SID = "WOWO_UNICOM";

	public static final String DEFAULT_BASE_PATH = SimbaApplication.mContext.getResources().getString(
			R.string.app_name);
	
	/**
	 * The action names are prefixed with the package name, so each broadcast action is unique to
	 * this app install.
	 */
	public static final String SIMBA_BROAD_ACTION_IM = SimbaApplication.mContext.getPackageName()+"_IM";
	
	public static final String SIMBA_BROAD_ACTION_VOIP = SimbaApplication.mContext.getPackageName()+"_CALL";
	
	public static final String SIMBA_BROAD_VOIP_REGIST = SimbaApplication.mContext.getPackageName()+"_VOIPREGIST";
	
	public static final int GUID_VERSION = 1;
	
	public static final String OFFLINEFILE_PATH = "offline file";
	
	public static final String SHARESPACE_PATH = "share space file";
	
	public static final String RECEIVEFILE_PATH = "receive file";
	
	/**
	 * 默认切换二维码界面的状态
	 */
	public static boolean isShowLoginMenu = true;
	
	public static final int AUTORECONNECT = 1;
	
	public static final int DISCOVER_FUN_VERSION_CODE = 67; //启用发现功能的版本号
	
	public static final int HEARTBEATTIME = 60;

    /**
     * Semicolon-separated list of host:port candidates for IM login. LoginConstant returns it when
     * no address is stored.
     */
    public static final String IMSERVERURL = "login2.imserver.example:1388;login1.imserver.example:8080;login1.imserver.example:1388;login.imserver.example:80";
	
	public static boolean enableLog = true;
}
