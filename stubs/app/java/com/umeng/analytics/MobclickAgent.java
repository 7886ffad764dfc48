/* Stand-in for the Umeng analytics SDK (not served): the app reports page resumes and pauses to it;
 * analytics keeps nothing here, so both calls do nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
