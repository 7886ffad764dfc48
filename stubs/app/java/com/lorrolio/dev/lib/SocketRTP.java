/* Stand-in for the VaxVoIP SDK's RTP socket helper (not served): the app never creates the Vax
 * chain, so no socket is opened (isLive stays false), no port is reported free and nothing is sent. */
package com.lorrolio.dev.lib;

public class SocketRTP {

	public boolean isLive = false;
	VaxSIPUserAgent m_objVaxSIPUserAgent;
	int m_nLineNo;

	public SocketRTP(VaxSIPUserAgent objVaxSIPUserAgent) {
		m_objVaxSIPUserAgent = objVaxSIPUserAgent;
	}

	public static boolean IsAvailablePort(int nPort) {
		return false;
	}

	public void SetLineNo(int nLineNo) {
		m_nLineNo = nLineNo;
	}

	public void OpenSocket(String sListenIP, int nListenPort) {
	}

	public void reOpenSocket() {
	}

	public void CloseSocket() {
	}

	public void SendData(byte[] aData, int nDataSize, String sToIP, int nToPort) {
	}
}
