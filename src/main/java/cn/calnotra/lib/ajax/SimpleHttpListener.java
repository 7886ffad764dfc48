/*
 * No-op success and error callbacks; subclasses override only the ones they need.
 */
package cn.calnotra.lib.ajax;

public class SimpleHttpListener<T> implements OnSuccessListener<T>,
		OnErrorListener {
	@Override
	public void onError(Ajax ajax, Response response) {

	}

	@Override
	public void onSuccess(T v, Response response) {

	}
}
