/*
 * Registration contract: implementers accept Ajax requests and pause, resume and destroy
 * listeners.
 */
package cn.calnotra.lib.extra;

import cn.calnotra.lib.ajax.Ajax;

public interface Grabage {

	public void addAjax(Ajax request);

	public void addPauseListener(PauseListener l);

	public void addResumeListener(ResumeListener l);

	public void addDestroyListener(DestroyListener l);

}
