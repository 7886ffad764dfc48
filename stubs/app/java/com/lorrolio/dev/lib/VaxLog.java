/* Stand-in for the VaxVoIP SDK's log helper (not served): writes through android.util.Log. */
package com.lorrolio.dev.lib;

import android.util.Log;

public class VaxLog {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
