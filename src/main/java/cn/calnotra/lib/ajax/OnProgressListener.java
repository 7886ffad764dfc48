package cn.calnotra.lib.ajax;

/**
 * Percent is current * 100 / total, e.g. 500 of 2000 gives 25.
 */
public interface OnProgressListener {
	/**
	 * <p>
	 * This method is called when a piece of incoming data is written into
	 * buffer or a piece of outgoing data is written into socket. <i>response</i>
	 * is the <a>Response</a> that will be notified; <i>total</i> is the size
	 * of whole data; <i>current</i> is the size of downloaded or uploaded; you
	 * can calculate total progress according to the percentage between total
	 * and current.
	 * </p>
	 */
	public void onProgress(Response response, long total, long current);
}
