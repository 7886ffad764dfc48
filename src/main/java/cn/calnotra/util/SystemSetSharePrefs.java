/*
 * Keeps per-account silence and vibrate switches in shared preferences. Each key is the current
 * user name, an underscore and the setting name, rebuilt on every call, so switching users moves
 * reads and writes to the new account's pair.
 */
package cn.calnotra.util;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.data.GlobalVarData;

public class SystemSetSharePrefs {

	public static final String VIBRATE="vibrate";
	public static final String SILENCE="silence";
	
	static public void setSilence(boolean bool)
	{
		SharePrefs.set(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserName()+"_"+SILENCE, bool);
	}
	
	/**
	 * An unset key reads as true, here and in isVibrate.
	 */
	static public boolean isSilence()
	{
		return SharePrefs.get(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserName()+"_"+SILENCE, true);
	}
	
	static public void setVibrate(boolean bool)
	{
		SharePrefs.set(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserName()+"_"+VIBRATE, bool);
	}
	
	static public boolean isVibrate()
	{
		return SharePrefs.get(SimbaApplication.mContext, GlobalVarData.getInstance().getCurrentUserName()+"_"+VIBRATE, true);
	}
}
