package cn.calnotra.lib;

import android.app.Activity;

/**
 * A screen the request controls work for: its activity and the helper that tracks its requests
 * and loading/error views.
 */
public interface ActivityProxy {
	public Activity getActivity();

	public ActivityHelper getHelper();
}
