/*
 * Wraps android.util.Log behind the public static isDebug switch, which is false until set.
 * String.valueOf turns a null message into the text "null" before it reaches Log.
 */
package cn.calnotra.util;

import android.util.Log;

/**
 * 日志，isDebug 为 false 时不输出
 */
public class SimbaLog {

	public static boolean isDebug = false;

	public static void v(String tag, String msg) {
		if (isDebug) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg), tr);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (isDebug) {
			Log.w(tag, String.valueOf(msg));
		}
	}
}
