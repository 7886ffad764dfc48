/* Stand-in for the VaxVoIP SDK's one-second timer helper (not served): the app never creates the
 * Vax chain, so the timer never runs. */
package com.lorrolio.dev.lib;

public class TimerTick {

	VaxSIPUserAgent m_objVaxSIPUserAgent;

	public TimerTick(VaxSIPUserAgent objVaxSIPUserAgent) {
		m_objVaxSIPUserAgent = objVaxSIPUserAgent;
	}

	public void StartTimer(int nMilliseconds) {
	}

	public void StopTimer() {
	}
}
