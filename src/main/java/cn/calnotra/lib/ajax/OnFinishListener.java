package cn.calnotra.lib.ajax;

/**
 * Called once the request's data has been downloaded.
 */
public interface OnFinishListener {
	/**
	 * <p>
	 * Called when the <a>AjaxRequest</a> is downloaded.
	 * </p>
	 */

	public void onFinish(Response response);

}
