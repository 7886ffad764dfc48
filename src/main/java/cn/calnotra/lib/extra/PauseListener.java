/*
 * Single no-argument callback; Grabage implementers accept these through addPauseListener.
 */
package cn.calnotra.lib.extra;

public interface PauseListener {
	public void onPause();
}
