package cn.calnotra.lib.ajax;

/**
 * Handed to the listeners of an Ajax request: the request itself and the id it was sent with.
 */
public class Response {
	private Ajax mAjax;
	private int mId;

	public Response(Ajax ajax) {
		mAjax = ajax;
		mId = ajax.getId();
	}

	public Ajax getAjax() {
		return mAjax;
	}

	public int getId() {
		return mId;
	}
}
