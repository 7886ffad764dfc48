/*
 * Holds the current user's do-not-disturb settings: an on/off switch plus a begin and end time of
 * day, each persisted in SharePrefs under "<userId>_<name>". getInstance lazily creates the
 * singleton and loads the settings once a user is present. clear drops the loaded flag so that the
 * next getInstance with a user loads them again. Setters update memory and storage together and
 * recompute module, which records whether the window stays within one day or wraps past midnight.
 * validateNoDisturbing compares the current hour and minute against that window.
 */
package cn.calnotra.util;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.data.GlobalVarData;

import java.util.Calendar;
import java.util.Date;

/**免打扰公共类*/
public class NoDisturbingUtil {
	
	private static NoDisturbingUtil instance;
	/**
	 * Static, while the loaded values are per instance; true once settings were read for a
	 * logged-in user.
	 */
	private static boolean isInit = false;
	
	private boolean noDisturbingSwitch = DEFAULTNODISTURBINGSWITCH;
	private int beginTimeHour;
	private int beginTimeMinute;
	private int endTimeHour;
	private int endTimeMinute;
	
	/**
	 * 1 when begin is at or before end (same-day window), 2 when begin is after end (window
	 * crosses midnight); 0 until init or a setter runs.
	 */
	private int module;
	
	/**默认免打扰状态*/
	public final static boolean DEFAULTNODISTURBINGSWITCH = false;
	/**
	 * Defaults describe an overnight window from 20:00 to 08:00, with the switch off.
	 */
	public final static int DEFAULTBEGINTIMEHOUR = 20;
	public final static int DEFAULTBEGINTIMEMINUTE = 0;
	public final static int DEFAULTENDTIMEHOUR = 8;
	public final static int DEFAULTENDTIMEMINUTE = 0;
	
	public final static String NODISTURBINGSWITCH = "noDisturbingSwitch";
	public final static String BEGINTIMEHOUR = "beginTimeHour";
	public final static String BEGINTIMEMINUTE = "beginTimeMinute";
	public final static String ENDTIMEHOUR = "endTimeHour";
	public final static String ENDTIMEMINUTE = "endTimeMinute";
	
	private NoDisturbingUtil(){
		
	}
	
	public static NoDisturbingUtil getInstance(){
		if(instance == null){
			instance = new NoDisturbingUtil();
		}
		// Loading waits for a logged-in user because every key carries the user id. Until then the
		// instance has the switch off and all times at 0.
		if(!isInit && !GlobalVarData.getInstance().isEmptyUser()){
			instance.init();
			isInit = true;
		}
		return instance;
	}
	
	public void clear(){
		isInit = false;
		// Only the times and isInit are reset; noDisturbingSwitch and module keep their values
		// until the next init reloads them.
		beginTimeHour = 0;
		beginTimeMinute = 0;
		endTimeHour = 0;
		endTimeMinute = 0;
	}
	public void init(){
		if(!GlobalVarData.getInstance().isEmptyUser()){
			// For user 7 this reads "7_noDisturbingSwitch"; the other four values follow the same
			// pattern.
			noDisturbingSwitch = SharePrefs.get(SimbaApplication.mContext,GlobalVarData.getInstance().getCurrentUserId()+"_"+ NODISTURBINGSWITCH ,DEFAULTNODISTURBINGSWITCH);
			beginTimeHour = SharePrefs.getInt(SimbaApplication.mContext,GlobalVarData.getInstance().getCurrentUserId()+"_"+ BEGINTIMEHOUR ,DEFAULTBEGINTIMEHOUR);
			beginTimeMinute = SharePrefs.getInt(SimbaApplication.mContext,GlobalVarData.getInstance().getCurrentUserId()+"_"+ BEGINTIMEMINUTE ,DEFAULTBEGINTIMEMINUTE);
			endTimeHour = SharePrefs.getInt(SimbaApplication.mContext,GlobalVarData.getInstance().getCurrentUserId()+"_"+ ENDTIMEHOUR ,DEFAULTENDTIMEHOUR);
			endTimeMinute = SharePrefs.getInt(SimbaApplication.mContext,GlobalVarData.getInstance().getCurrentUserId()+"_"+ ENDTIMEMINUTE ,DEFAULTENDTIMEMINUTE);
			initModule();
		}
	}
	
	public  void setNoDisturbingSwitch(boolean noDisturbingSwitch) {
		// An unchanged value is not written again.
		if(this.noDisturbingSwitch == noDisturbingSwitch)
			return;
		this.noDisturbingSwitch = noDisturbingSwitch;
		SharePrefs.set(SimbaApplication.mContext,GlobalVarData.getInstance().getCurrentUserId()+"_"+ NODISTURBINGSWITCH ,noDisturbingSwitch);
	}
	
	public  boolean isNoDisturbingSwitch() {
		return noDisturbingSwitch;
	}
	
	public  void setBeginTime(int beginTimeHour,int beginTimeMinute,int endTimeHour,int endTimeMinute) {
		setBeginTime(beginTimeHour, beginTimeMinute);
		setEndTime(endTimeHour, endTimeMinute);
		// Each inner setter persists and recomputes module. After the first call, module may be
		// based on the new begin and the old end; this final call settles it on both new values.
		initModule();
	}
	
	public  void setBeginTime(int beginTimeHour, int beginTimeMinute) {
		this.beginTimeHour = beginTimeHour;
		this.beginTimeMinute = beginTimeMinute;
		SharePrefs.setInt(SimbaApplication.mContext,GlobalVarData.getInstance().getCurrentUserId()+"_"+BEGINTIMEHOUR ,beginTimeHour);
		SharePrefs.setInt(SimbaApplication.mContext,GlobalVarData.getInstance().getCurrentUserId()+"_"+BEGINTIMEMINUTE ,beginTimeMinute);
		initModule();
	}
	
	public  void setEndTime(int endTimeHour, int endTimeMinute) {
		this.endTimeHour = endTimeHour;
		this.endTimeMinute = endTimeMinute;
		SharePrefs.setInt(SimbaApplication.mContext,GlobalVarData.getInstance().getCurrentUserId()+"_"+ENDTIMEHOUR ,endTimeHour);
		SharePrefs.setInt(SimbaApplication.mContext,GlobalVarData.getInstance().getCurrentUserId()+"_"+ENDTIMEMINUTE ,endTimeMinute);
		initModule();
	}
	
	private void initModule(){
		// Equal begin and end times count as a same-day window; for example, 22:00 to 22:00 gives
		// module 1.
		if(beginTimeHour<endTimeHour || (beginTimeHour==endTimeHour && beginTimeMinute<=endTimeMinute)){
			module = 1;// 正常：开始小于结束，在中间为免打扰。
		}else{
			module = 2;//颠倒：结束小于开始，在中间不是免打扰。
		}
	}
	
	/**
	 * 验证免打扰
	 */
	public  boolean validateNoDisturbing(){
		boolean validate = false;
		if(noDisturbingSwitch){
			// Date.getHours and getMinutes give the local time of day.
			Date date = Calendar.getInstance().getTime();
			int currentTimeHour = date.getHours();
			int currentTimeMinute = date.getMinutes();
			if(module == 1){
				// Both ends are inclusive: for a 09:00 to 17:30 window, 17:30 is inside and 17:31
				// is not.
				if((currentTimeHour>beginTimeHour || (currentTimeHour==beginTimeHour && currentTimeMinute>=beginTimeMinute))&&
						(currentTimeHour<endTimeHour || (currentTimeHour==endTimeHour && currentTimeMinute<=endTimeMinute))){
					validate = true;
				}
			}else{
				// Morning part of a wrapped window: not after begin and not after end, which comes
				// down to "at or before end". With 20:00 to 08:00, both 07:10 and 08:00 are
				// inside.
				if(!((currentTimeHour>beginTimeHour || (currentTimeHour==beginTimeHour && currentTimeMinute>beginTimeMinute))||
						(currentTimeHour>endTimeHour || (currentTimeHour==endTimeHour && currentTimeMinute>endTimeMinute)))){
					validate = true;
				}else if((currentTimeHour>beginTimeHour || (currentTimeHour==beginTimeHour && currentTimeMinute>=beginTimeMinute))&&
						(currentTimeHour>endTimeHour || (currentTimeHour==endTimeHour && currentTimeMinute>=endTimeMinute))
						){	
					// Evening part: at or after begin and at or after end. With 20:00 to 08:00,
					// 21:00 is inside, while 12:00 fails both branches and is outside.
					validate = true;
				}
			}
		}
		// Always false while the switch is off.
		return validate;
	}
	/**
	 * 开启免打扰时间点――小时
	 */
	public int getBeginTimeHour() {
		return beginTimeHour;
	}

	/**
	 * 开启免打扰时间点――分钟
	 */
	public int getBeginTimeMinute() {
		return beginTimeMinute;
	}

	/**
	 * 结束免打扰时间点――小时
	 */
	public int getEndTimeHour() {
		return endTimeHour;
	}

	/**
	 * 结束免打扰时间点――分钟
	 */
	public int getEndTimeMinute() {
		return endTimeMinute;
	}
	
}
