package cn.calnotra.lib.ajax;

/**
 * V is the parsed result type, the same type the request's parser produces.
 */
public interface OnSuccessListener<V> {
	/**
	 * <p>
	 * This method is called when all works associated with request are done.
	 * <i>v</i> is the parsed result; <i>response</i> is the response of the
	 * request.
	 * </p>
	 */
	public void onSuccess(V v, Response response);
}
