package cn.calnotra.lib.base;

import cn.calnotra.lib.ActivityProxy;

/**
 * Base of the request controls: the screen the requests are made for.
 */
public class BaseControl {
	protected ActivityProxy mProxy;

	public BaseControl() {
	}

	public BaseControl(ActivityProxy proxy) {
		mProxy = proxy;
	}
}
