package cn.calnotra.lib.ajax;

/**
 * Runs before the request is sent, with the response it will fill.
 */
public interface OnBeforeListener {
	/**
	 * <p>
	 * do something before doing a AjaxRequest
	 * </p>
	 */
	public void onBefore(Response response);
}
