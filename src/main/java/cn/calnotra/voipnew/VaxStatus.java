/*
 * Process-wide singleton holding SIP registration and call state. Each On callback sets a status
 * text and some flags, other code reads the public fields, and the clear methods reset them.
 * Account status is one string, but line status is a one-slot array, so methods that index it need
 * nLineNo 0 or throw ArrayIndexOutOfBoundsException. clearAllStatus resets registration fields,
 * then calls clearCallStatus, which resets only per-call fields. The failure code and text, ring
 * and talk start times, the caller's display name and the signal counters survive it.
 */
package cn.calnotra.voipnew;

import cn.calnotra.bean.CallRecordBean;

import java.util.List;

/********************************************************************
 * 所有注册的状态,呼叫状态.
 *********************************************************************/
public class VaxStatus {
	public int signal_total;
	public int signal_lost;
	public int signal_bufferNoPost;
	/**
	 * Reset to 0 on first-registration success and by clearAllStatus, not on re-registration;
	 * nothing in this class increments it.
	 */
	public int regingCount = 0;
	public final int mMaxRegTimes = 3;
	public Object lock_reg = new Object();
	public Object lock_init = new Object();

	public boolean isIniting = false;
	public boolean isInited = false;
	public static VaxStatus m_objVaxStatus = null;
	public List<CallRecordBean> allList;

	public List<CallRecordBean> missList;

	String[] m_objLineStatus = new String[1];
	String m_objAccountStatus;
	public boolean isRegSuccess = false;
	public boolean isReging = false;
	public boolean isUnReging = false;
	public boolean isUnRegSuccess = false;
	public boolean isConnecting = false;
	public boolean isTryingToHold = false;
	public boolean isTryingToUnHold = false;
	public boolean isHoldSuccess = false;
	public boolean isUnHoldSuccess = false;
	public boolean isConnected = false;
	public boolean isInComing = false;
	public String callId_current = "";
	public String failureResponseStr = "";
	public int failureCode = 0;
	public boolean isNeedCallfaseUI = false;
	public long talkStartTime = 0;
	/**
	 * Milliseconds while an incoming call rings, 0 otherwise; unlike timeRecent_regSuccess it is
	 * not converted to seconds.
	 */
	public long incomingStartTime = 0;
	public String currentPhoneNum = "";
	public String currentPhoneUserName = "";
	public boolean isMyHangup = false;
	public String callStatus = "";
	public boolean isSilence = false;
	public boolean isHaveRemoteRing = false;
	public String myIP = "";
	private String ip_otherSide = "";
	private String numberAddress = "";

	public String getIp_otherSide() {
		return ip_otherSide;
	}

	public void setIp_otherSide(String ipOtherSide) {
		ip_otherSide = ipOtherSide;
	}

	public String getNumberAddress() {
		return numberAddress;
	}

	public void setNumberAddress(String numberAddress) {
		this.numberAddress = numberAddress;
	}

	/**
	 * Seconds, not milliseconds: a currentTimeMillis of 12_345 is stored as 12.
	 */
	private long timeRecent_regSuccess = 0;

	public long getTimeRecent_regSuccess() {
		return timeRecent_regSuccess;
	}

	public void setTimeRecent_regSuccess(long timeRecentRegSuccess) {
		timeRecent_regSuccess = timeRecentRegSuccess;
	}

	public String tempPhone = "";

	/**
	 * 清除所有状态
	 */
	public void clearAllStatus() {
		regingCount = 0;
		isIniting = false;
		isInited = false;
		isRegSuccess = false;
		isReging = false;
		isUnReging = false;
		isUnRegSuccess = false;
		myIP = "";
		timeRecent_regSuccess = 0;
		clearCallStatus();
	}

	/**
	 * 清除呼叫状态
	 */
	public void clearCallStatus() {
		isSilence = false;
		isConnecting = false;
		isTryingToHold = false;
		isTryingToUnHold = false;
		isHoldSuccess = false;
		isUnHoldSuccess = false;
		isConnected = false;
		isInComing = false;
		isNeedCallfaseUI = false;
		callId_current = "";
		ip_otherSide = "";
		currentPhoneNum = "";
		isHaveRemoteRing = false;
		setNumberAddress("");
	}

	private VaxStatus() {
		for (int LineNo = 0; LineNo < 1; LineNo++) {
			m_objLineStatus[LineNo] = "Ready To Use!";
		}
	}

	/**
	 * Synchronized so two first callers cannot create two instances.
	 */
	public static synchronized VaxStatus getInstance() {
		if (m_objVaxStatus == null) {
			m_objVaxStatus = new VaxStatus();
			return m_objVaxStatus;
		} else {
			return m_objVaxStatus;
		}
	}

	public String GetLineStatus(int nLineNo) {
		return m_objLineStatus[nLineNo];
	}

	public String GetPhoneAccountStatus() {
		return m_objAccountStatus;
	}

	public void OnSuccessToRegister() {
		m_objAccountStatus = "Account Registered";
		isRegSuccess = true;
		isReging = false;
		regingCount = 0;
		timeRecent_regSuccess = System.currentTimeMillis() / 1000L;
	}

	public void OnSuccessToReRegister() {
		m_objAccountStatus = "Account ReRegistered";
		isRegSuccess = true;
		isReging = false;
		timeRecent_regSuccess = System.currentTimeMillis() / 1000L;
	}

	public void OnSuccessToUnRegister() {
		m_objAccountStatus = "Account UnRegistered";
	}

	/**
	 * isReging is cleared by the register and re-register success and failure callbacks;
	 * isUnReging only by clearAllStatus.
	 */
	public void OnTryingToRegister() {
		m_objAccountStatus = "Trying To Register";
		isReging = true;
	}

	public void OnTryingToReRegister() {
		m_objAccountStatus = "Trying To ReRegister";
		isReging = true;
	}

	public void OnTryingToUnRegister() {
		m_objAccountStatus = "Trying To UnRegister";
		isUnReging = true;
	}

	/**
	 * The status code is not kept; the reason phrase becomes the account status text, and both
	 * isRegSuccess and isReging drop to false.
	 */
	public void OnFailToRegister(int nStatusCode, String sReasonPhrase) {
		m_objAccountStatus = sReasonPhrase;
		isRegSuccess = false;
		isReging = false;
	}

	public void OnFailToReRegister(int nStatusCode, String sReasonPhrase) {
		m_objAccountStatus = sReasonPhrase;
		isRegSuccess = false;
		isReging = false;
	}

	public void OnFailToUnRegister(int nStatusCode, String sReasonPhrase) {
		m_objAccountStatus = sReasonPhrase;
	}

	public void OnConnecting(int nLineNo) {
		m_objLineStatus[nLineNo] = "Connecting Call";
		isConnecting = true;
	}

	public void OnTryingToHold(int nLineNo) {
		m_objLineStatus[nLineNo] = "Trying To Hold";
		isTryingToHold = true;
	}

	public void OnTryingToUnHold(int nLineNo) {
		m_objLineStatus[nLineNo] = "Trying To UnHold";
		isTryingToUnHold = true;
	}

	/**
	 * Failure to hold clears isHoldSuccess; failure to un-hold changes only the line text.
	 */
	public void OnFailToHold(int nLineNo) {
		m_objLineStatus[nLineNo] = "Failed To Hold";
		isHoldSuccess = false;
	}

	public void OnFailToUnHold(int nLineNo) {
		m_objLineStatus[nLineNo] = "Fail To UnHold";
	}

	public void OnSuccessToHold(int nLineNo) {
		m_objLineStatus[nLineNo] = "Call On Hold";
		isHoldSuccess = true;
	}

	public void OnSuccessToUnHold(int nLineNo) {
		// Un-hold puts the line text back to the connected text and flips the two hold flags.
		m_objLineStatus[nLineNo] = "Call Connected";
		isHoldSuccess = false;
		isUnHoldSuccess = true;
	}

	public void OnFailToConnect(int nLineNo) {
		m_objLineStatus[nLineNo] = "Fail To Connect";
		clearCallStatus();
	}

	/**
	 * Only the call id is stored; the RTP address and port are not recorded.
	 */
	public void OnConnected(int nLineNo, String sTxRTPIP, int nTxRTPPort,
			String sCallId) {
		m_objLineStatus[nLineNo] = "Call Connected";
		isConnecting = false;
		isConnected = true;
		callId_current = sCallId;
	}

	public void OnProvisionalResponse(int nLineNo, int nStatusCode,
			String sReasonPharase) {
		m_objLineStatus[nLineNo] = sReasonPharase;
	}

	/**
	 * True only after a 404 failure; failureCode survives clearCallStatus, so this stays true
	 * until a later failure response with another code.
	 */
	public boolean isNeedDialNote() {
		return failureCode == 404;
	}

	public String getDialNoteStr() {
		return "呼叫固话请加拨区号，手机号码直拨";
	}

	public void OnFailureResponse(int nLineNo, int nStatusCode,
			String sReasonPharase) {
		// Clearing runs first; the line text and failure fields written after it remain readable
		// afterwards.
		clearCallStatus();
		m_objLineStatus[nLineNo] = sReasonPharase;
		failureCode = nStatusCode;

		// Maps the status code to a failure text; 486, 480 and 403 share the busy text, and an
		// unlisted code such as 500 yields 呼叫失败(500).
		switch (nStatusCode) {
		case 404:
			failureResponseStr = "呼叫失败(号码不存在)";
			break;

		case 408:
			failureResponseStr = "呼叫失败(对方未接听)";
			break;

		case 402:
			failureResponseStr = "呼叫失败(余额不足)";
			break;

		case 486:
			failureResponseStr = "呼叫失败(对方正在通话中)";
			break;

		case 480:
			failureResponseStr = "呼叫失败(对方正在通话中)";
			break;

		case 403:
			failureResponseStr = "呼叫失败(对方正在通话中)";
			break;

		case 603:
			failureResponseStr = "呼叫失败(对方不在线)";
			break;

		default:
			failureResponseStr = "呼叫失败(" + nStatusCode + ")";
			break;
		}
	}

	public void OnRedirectResponse(int nLineNo, int nStatusCode,
			String sReasonPharase, String sContact) {
		m_objLineStatus[nLineNo] = sReasonPharase;
	}

	/**
	 * Ending and disconnecting both reset the line text to its initial value and clear call state.
	 */
	public void OnEndCall(int nLineNo) {
		m_objLineStatus[nLineNo] = "Ready To Use!";
		clearCallStatus();
	}

	public void OnDisconnectCall(int nLineNo) {
		m_objLineStatus[nLineNo] = "Ready To Use!";
		clearCallStatus();
	}

	public void OnCallTransferAccepted(int nLineNo) {
		m_objLineStatus[nLineNo] = "Transfer Accepted";
	}

	public void OnFailToTransfer(int nLineNo, int nStatusCode,
			String sReasonPharase) {
		m_objLineStatus[nLineNo] = sReasonPharase;
	}

	public void OnIncomingDiagnostic(String sMsgSIP, String sFromIP,
			int nFromPort) {

	}

	public void OnOutgoingDiagnostic(String sMsgSIP, String sToIP, int nToPort) {

	}

	/**
	 * Stores the caller's user name as the current number and the display name separately; the
	 * ringing callbacks then time the ring.
	 */
	public void OnIncomingCall(String sCallId, String sDisplayName,
			String sUserName, String sFromURI, String sToURI) {
		isInComing = true;
		currentPhoneNum = sUserName;
		currentPhoneUserName = sDisplayName;
		callId_current = sCallId;
	}

	public void OnIncomingCallRingingStart(String sCallId) {
		incomingStartTime = System.currentTimeMillis();
	}

	/**
	 * Clears the incoming flag and call id but keeps the number and display name.
	 */
	public void OnIncomingCallRingingStop(String sCallId) {
		incomingStartTime = 0;
		isInComing = false;
		callId_current = "";
	}

	public void onBeUnHoldCall(int nlineno) {
		isHoldSuccess = false;
		isUnHoldSuccess = true;
	}

	/**
	 * Remote hold events change only the hold flags, not the line text.
	 */
	public void onBeHoldCall(int nlineno) {
		isHoldSuccess = true;
		isUnHoldSuccess = false;
	}

	public void onDialCall(int nLineNo, String sDialNo) {

	}
}
