/* Stand-in for the Umeng update SDK (not served): update() compares the app's version name with the
 * latest version that the server publishes (the IM server config value android_new_version) and
 * answers the listener on the main thread, as the SDK answers after its network check; with
 * auto-popup on, a new version is offered in a plain AlertDialog. */
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.constant.AotImUrlConstant;
import cn.calnotra.util.PackUtils;

public class UmengUpdateAgent {

	private static final int STATUS_YES = 0;
	private static final int STATUS_NO = 1;
	private static final int STATUS_NONE_WIFI = 2;
	private static final int STATUS_TIMEOUT = 3;

	private static boolean updateAutoPopup = true;
	private static boolean updateOnlyWifi = true;
	private static UmengUpdateListener updateListener = null;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * The answer comes later on the main thread, so the settings and listener in force then apply.
	 */
	public static void update(final Context context) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				check(context);
			}
		});
	}

	private static void check(Context context) {
		int status;
		UpdateResponse response = null;
		if (updateOnlyWifi && !isWifi(context)) {
			status = STATUS_NONE_WIFI;
		} else {
			String published = AotImCom.getInstance().IMDReadServerConfigString(AotImUrlConstant.ANDROID_NEW_VERSION, "");
			if (TextUtils.isEmpty(published)) {
				// no server config yet: the server has not answered
				status = STATUS_TIMEOUT;
			} else if (isNewer(published, PackUtils.getVersionName(context))) {
				status = STATUS_YES;
				response = new UpdateResponse(published);
			} else {
				status = STATUS_NO;
			}
		}
		if (updateListener != null) {
			updateListener.onUpdateReturned(status, response);
		}
		if (status == STATUS_YES && updateAutoPopup) {
			showUpdateDialog(context, response);
		}
	}

	/**
	 * One dialog per check, whether auto-popup or the listener asks for it.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		if (response.dialog != null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		response.dialog = new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本：" + response.version + "\n当前版本：" + PackUtils.getVersionName(context))
				.setPositiveButton("确定", null)
				.show();
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Compares dotted numbers, e.g. "V.2.3.1" is newer than "2.2.9"; a missing part counts as 0.
	 */
	private static boolean isNewer(String published, String current) {
		int[] a = parts(published);
		int[] b = parts(current);
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? a[i] : 0;
			int y = i < b.length ? b[i] : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int[] parts(String version) {
		String[] items = (version == null ? "" : version).replaceFirst("^[^0-9]+", "").split("\\.");
		int[] parts = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			String digits = items[i].replaceAll("[^0-9].*$", "");
			parts[i] = digits.length() == 0 ? 0 : Integer.parseInt(digits);
		}
		return parts;
	}
}
