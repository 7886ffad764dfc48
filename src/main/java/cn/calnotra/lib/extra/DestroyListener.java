/*
 * Interface with one no-argument void callback, onDestroy.
 */
package cn.calnotra.lib.extra;

public interface DestroyListener {
	public void onDestroy();
}
