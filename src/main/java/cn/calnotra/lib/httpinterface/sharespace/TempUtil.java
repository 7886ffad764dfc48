/*
 * Builds shared-space URLs by appending a fixed servlet path to the server address from
 * SharePrefs: mySharingSpaceServlet for the all-files calls, and SharingSpaceServlet for per-clan
 * listings.
 */
package cn.calnotra.lib.httpinterface.sharespace;

import cn.calnotra.util.SharePrefs;

public class TempUtil {
	public static String getAllShareSpaceIPurl()
	{
		return SharePrefs.getSapceServerUrl() + getAllPath();
	}
	
	public static String getShareSpaceIPurl()
	{
		return SharePrefs.getSapceServerUrl() + getPath();
	}
	
	private static String getAllPath()
	{
		return "/mySharingSpaceServlet";
	}
	
	private static String getPath()
	{
		return "/SharingSpaceServlet";
	}
}
