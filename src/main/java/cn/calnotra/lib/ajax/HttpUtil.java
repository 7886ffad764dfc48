package cn.calnotra.lib.ajax;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helpers for the request classes.
 */
public class HttpUtil {
	public enum NetworkState {
		UNAVAIL, WIFI, MOBILE
	}

	/**
	 * UNAVAIL when no network is connected, MOBILE for a mobile data connection, WIFI for any
	 * other connected network.
	 */
	public static NetworkState getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetworkState.UNAVAIL;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return NetworkState.MOBILE;
		}
		return NetworkState.WIFI;
	}
}
