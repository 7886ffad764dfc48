/*
 * Starts a Umeng update check once per process, or again once six hours (21,600,000 ms) have
 * passed since the stored last-check time. initUpdate clears the per-process flag so the next call
 * checks again.
 */
package cn.calnotra.util;

import android.content.Context;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class VersionUpdateHelper {

	public static final String UPDATE_TIME = "update_time";
	private static boolean isUpdate = false;
	public static void initUpdate(){
		isUpdate = false;
	}
	
	public static void updateVersion(final Context context){
		long time = SharePrefs.getLong(context, UPDATE_TIME, 0);
		// The time saved below is when the request was sent, not when a reply arrived.
		if(!isUpdate || ((System.currentTimeMillis() - time) > 1000 * 60 * 60 * 6)){
			UmengUpdateAgent.setUpdateAutoPopup(true);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(context, updateInfo);
						break;
					default:
						break;
					}
				}
			});
			UmengUpdateAgent.update(context);
			isUpdate = true;
			SharePrefs.setLong(context, UPDATE_TIME, System.currentTimeMillis());
		}
	}
}
