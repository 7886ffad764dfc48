/*
 * Callback interface whose one method receives the affected Response.
 */
package cn.calnotra.lib.ajax;

public interface OnCancelListener {
	public void onCancel(Response response);
}
