package cn.calnotra.lib.ajax;

/**
 * One object receiving both the success and the error callback of a request; see
 * Ajax.setAjaxListener. Both callbacks are empty here.
 */
public class AjaxListener<T> implements OnSuccessListener<T>, OnErrorListener {
	@Override
	public void onSuccess(T v, Response response) {

	}

	@Override
	public void onError(Ajax ajax, Response response) {

	}
}
