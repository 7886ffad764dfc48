/*
 * Delegates to NetWorkUtils.isAvailable, so both calls give the same answer.
 */
package cn.calnotra.util;

import android.content.Context;

/**
 * 电话/网络相关
 */
public class TelephoneUtil {

	public static boolean isNetworkAvailable(Context context) {
		return NetWorkUtils.isAvailable(context);
	}
}
