/* Stand-in for the VaxVoIP SDK's SIP socket helper (not served): the app never creates the Vax
 * chain, so no socket is opened, no port is reported free and nothing is sent. */
package com.lorrolio.dev.lib;

public class SocketSIP {

	VaxSIPUserAgent m_objVaxSIPUserAgent;

	public SocketSIP(VaxSIPUserAgent objVaxSIPUserAgent) {
		m_objVaxSIPUserAgent = objVaxSIPUserAgent;
	}

	public boolean IsAvailablePort(int nPort) {
		return false;
	}

	public void OpenSocket(String sListenIP, int nListenPort) {
	}

	public void CloseSocket() {
	}

	public void SendData(byte[] aData, int nDataSize, String sToIP, int nToPort) {
	}
}
