/*
 * Single no-argument callback; Grabage implementers accept these through addResumeListener.
 */
package cn.calnotra.lib.extra;

public interface ResumeListener {
	public void onResume();
}
