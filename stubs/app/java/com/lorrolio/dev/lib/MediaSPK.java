/* Stand-in for the VaxVoIP SDK's speaker helper (not served): the app never creates the Vax chain,
 * so the speaker is never opened and nothing is played. */
package com.lorrolio.dev.lib;

public class MediaSPK {

	VaxSIPUserAgent m_objVaxSIPUserAgent;

	public MediaSPK(VaxSIPUserAgent objVaxSIPUserAgent) {
		m_objVaxSIPUserAgent = objVaxSIPUserAgent;
	}

	public void OpenSpk() {
	}

	public void CloseSpk() {
	}

	public void PlaySpk(byte[] aData, int nDataSize) {
	}

	public void Mute(boolean bMute) {
	}
}
