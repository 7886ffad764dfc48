/* Stand-in for the VaxVoIP SIP SDK base class (the Java face of its native engine, not served):
 * the app never creates the Vax chain (its live engine is LanvaVel), so every operation here does
 * nothing and reports failure, and the licence call always refuses. The On* callbacks are empty. */
package com.lorrolio.dev.lib;

/**
 * Every method here does nothing and holds no state, as the class has no fields. Each boolean
 * operation returns false, so a caller reading the result sees every Initialize, register, dial,
 * line, codec and audio request as failed, and every line query as not connected, open, busy or
 * held. GetMyIP returns null, so a caller that uses the address without checking will fail.
 * GetVaxObjectError and each int getter, such as the gain and jitter counts, return 0. The void
 * setters and the On* callbacks have empty bodies, and no method in this class calls any On*
 * callback, so a subclass that overrides them gets no calls from this code.
 */
public class VaxSIPUserAgentSO {
	public boolean InitializeEx(boolean bBindToListenIP, String sListenIP, int nListenPort, String sUserName, String sLogin, String sLoginPwd, String sDisplayName, String sDomainRealm, String sSIPProxy, String sSIPOutBoundProxy, int nTotalLine) {
		return false;
	}

	public boolean Initialize(boolean bBindToListenIP, String sListenIP, int nListenPort, String sFromURI, String sSIPOutBoundProxy, String sSIPProxy, String sLoginId, String sLoginPwd, int nTotalLine) {
		return false;
	}

	public void UnInitialize() {
	}

	public boolean RegisterToProxy(int nExpire) {
		return false;
	}

	public boolean UnRegisterToProxy() {
		return false;
	}

	public boolean DialCall(int nLineNo, String sDialNo, int nInputDeviceId, int nOutputDeviceId) {
		return false;
	}

	public boolean Connect(int nLineNo, String sToURI, int nInputDeviceId, int nOutputDeviceId) {
		return false;
	}

	public boolean Disconnect(int nLineNo) {
		return false;
	}

	public boolean AcceptCall(int nLineNo, String sCallId, int nInputDeviceId, int nOutputDeviceId) {
		return false;
	}

	public boolean RejectCall(String sCallId) {
		return false;
	}

	public boolean JoinTwoLine(int nLineNoA, int nLineNoB) {
		return false;
	}

	public boolean TransferCallEx(int nLineNo, String sToUserName) {
		return false;
	}

	public boolean TransferCall(int nLineNo, String sToURI) {
		return false;
	}

	public boolean HoldLine(int nLineNo) {
		return false;
	}

	public boolean UnHoldLine(int nLineNo) {
		return false;
	}

	public boolean IsLineConnected(int nLineNo) {
		return false;
	}

	public boolean IsLineOpen(int nLineNo) {
		return false;
	}

	public boolean IsLineBusy(int nLineNo) {
		return false;
	}

	public boolean IsLineHold(int nLineNo) {
		return false;
	}

	public boolean OpenLine(int nLineNo, boolean bBindToRTPRxIP, String sRTPRxIP, int nRTPRxPort) {
		return false;
	}

	public boolean DigitDTMF(int nLineNo, int nDigit) {
		return false;
	}

	public void DeselectAllVoiceCodec() {
	}

	public void SelectAllVoiceCodec() {
	}

	public boolean DeselectVoiceCodec(int nCodecNo) {
		return false;
	}

	public boolean SelectVoiceCodec(int nCodecNo) {
		return false;
	}

	public boolean EnableKeepAlive(int nSeconds) {
		return false;
	}

	public void DisableKeepAlive() {
	}

	public boolean SetLicenceKey(String sLicenceKey) {
		return false;
	}

	public String GetMyIP() {
		return null;
	}

	public int GetVaxObjectError() {
		return 0;
	}

	public boolean MuteLineMIC(int nLineNo, boolean bEnable) {
		return false;
	}

	public boolean MuteLineSPK(int nLineNo, boolean bEnable) {
		return false;
	}

	public boolean MicSetSoftBoost(boolean bEnable) {
		return false;
	}

	public boolean MicGetSoftBoost() {
		return false;
	}

	public boolean SpkSetSoftBoost(boolean bEnable) {
		return false;
	}

	public boolean SpkGetSoftBoost() {
		return false;
	}

	public boolean MicSetAutoGain(int nValue) {
		return false;
	}

	public int MicGetAutoGain() {
		return 0;
	}

	public boolean SpkSetAutoGain(int nValue) {
		return false;
	}

	public int SpkGetAutoGain() {
		return 0;
	}

	public boolean VoiceChanger(int nPitch) {
		return false;
	}

	public boolean SetEchoCancellation(boolean bEnable) {
		return false;
	}

	public boolean GetEchoCancellation() {
		return false;
	}

	public boolean DonotDisturb(boolean bEnable) {
		return false;
	}

	public boolean SpeakerPhone(boolean bEnable) {
		return false;
	}

	public boolean DiagnosticLog(boolean bEnable) {
		return false;
	}

	public void PostOneSecondTick() {
	}

	public void PostSocketRecvSIP(byte[] sData, int nDataSize, String sFromIP, int nFromPort) {
	}

	public void PostSocketRecvRTP(int nLineNo, byte[] sData, int nDataSize, String sFromIP, int nFromPort) {
	}

	public boolean PostMicDataPCM(byte[] aDataPCM, int nSizePCM) {
		return false;
	}

	public void MuteMic(boolean bMute) {
	}

	public void MuteSpk(boolean bMute) {
	}

	public int GetJitterCountPacketLost(int nLineNo) {
		return 0;
	}

	public int GetJitterCountPacketTotal(int nLineNo) {
		return 0;
	}

	public int GetJitterSizeBuffer(int nLineNo) {
		return 0;
	}

	public void OnSuccessToRegister() {
	}

	public void OnSuccessToReRegister() {
	}

	public void OnSuccessToUnRegister() {
	}

	public void OnTryingToRegister() {
	}

	public void OnTryingToReRegister() {
	}

	public void OnTryingToUnRegister() {
	}

	public void OnFailToRegister(int nStatusCode, String sReasonPhrase) {
	}

	public void OnFailToReRegister(int nStatusCode, String sReasonPhrase) {
	}

	public void OnFailToUnRegister(int nStatusCode, String sReasonPhrase) {
	}

	public void OnConnecting(int nLineNo) {
	}

	public void OnTryingToHold(int nLineNo) {
	}

	public void OnTryingToUnHold(int nLineNo) {
	}

	public void OnFailToHold(int nLineNo) {
	}

	public void OnFailToUnHold(int nLineNo) {
	}

	public void OnSuccessToHold(int nLineNo) {
	}

	public void OnSuccessToUnHold(int nLineNo) {
	}

	public void OnFailToConnect(int nLineNo) {
	}

	public void OnIncomingCall(String sCallId, String sDisplayName, String sUserName, String sFromURI, String sToURI) {
	}

	public void OnIncomingCallRingingStart(String sCallId) {
	}

	public void OnIncomingCallRingingStop(String sCallId) {
	}

	public void OnConnected(int nLineNo, String sTxRTPIP, int nTxRTPPort, String sCallId) {
	}

	public void OnProvisionalResponse(int nLineNo, int nStatusCode, String sReasonPharase) {
	}

	public void OnFailureResponse(int nLineNo, int nStatusCode, String sReasonPharase) {
	}

	public void OnRedirectResponse(int nLineNo, int nStatusCode, String sReasonPharase, String sContact) {
	}

	public void OnDisconnectCall(int nLineNo) {
	}

	public void OnCallTransferAccepted(int nLineNo) {
	}

	public void OnFailToTransfer(int nLineNo, int nStatusCode, String sReasonPharase) {
	}

	public void OnIncomingDiagnostic(String sMsgSIP, String sFromIP, int nFromPort) {
	}

	public void OnOutgoingDiagnostic(String sMsgSIP, String sToIP, int nToPort) {
	}

	public void OnSocketOpenSIP(String sListenIP, int nListenPort) {
	}

	public void OnSocketCloseSIP() {
	}

	public void OnSocketSendSIP(byte[] objData, int nDataSize, String sToIP, int nToPort) {
	}

	public void OnSocketOpenRTP(int nLineNo, String sListenIP, int nListenPort) {
	}

	public void OnSocketCloseRTP(int nLineNo) {
	}

	public void OnSocketSendRTP(int nLineNo, byte[] aData, int nDataSize, String sToIP, int nToPort) {
	}

	public void OnOpenMediaDevice(int nLineNo, int nDeviceMIC, int nDeviceSPK) {
	}

	public void OnCloseMediaDevice(int nLineNo) {
	}

	public void OnSpkDataPCM(byte[] aData, int nDataSize) {
	}

	public void OnHoldCall(int nLineNo) {
	}

	public void OnUnHoldCall(int nLineNo) {
	}

	public void BackgroundMode(boolean bEnable) {
	}
}
