package cn.calnotra.lib.ajax;

/**
 * Receives the Ajax instance as well as the response, so a handler can act on the request that
 * failed.
 */
public interface OnErrorListener {
	/**
	 * <p>
	 * This method is called when an error occurs on downloading. <i>ajax</i>
	 * is the <a>Ajax</a> instance that will be notified; <i>response</i> is
	 * the response of the failed request.
	 * </p>
	 */
	public void onError(Ajax ajax, Response response);
}
