package com.lorrolio.dev.lib;

//
// Generic VoIP event callbacks
// 
public interface OnVoipEventListener 
{
	//
	// Incoming call from remote user
	//
    void OnIncomingCall(String msg, String strFrom,String strTo,String strName,String strRemoteIP);
    
    //
	// Stop ringing tone for incoming call
	// 
	//
    void OnIncomingCallRingingStop(String msg);
    
    //
	// Start ringing tone for incoming call
	// 
	//
   void OnIncomingCallRingingStart(String msg);
    
    //
	// Do Re-Reigster to SIP server
	// 
	//
	void OnTryingToReRegister();
	
    //
	// Success to Re-Register to SIP server
	// 
	//
	void OnSuccessToReRegister();
	
    /**
     * nLine and reasonLine give the line and the reason for a failed re-registration.
     */
    void OnFailToReRegister(int nLine, String reasonLine);
	    
    //
	// Do Register to SIP server
	// 
	//
	void OnTryingToRegister();
	
	//
	// Tring to Unregister to SIP server
	// 
	//
    void OnTryingToUnRegister();
    
    //
	// Unregistered to SIP server
	// 
	//
    void OnSuccessToUnRegister();
    
    /**
     * nLine and reasonLine give the line and the reason for a failed unregistration.
     */
    void OnFailToUnRegister(int nLine, String reasonLine);    
    
    //
	// Registered to SIP server
	// 
	//
	void OnSuccessToRegister();
	/**
	 * nLine and reasonLine give the line and the reason for a failed registration.
	 */
	void OnFailToRegister(int nLine, String reasonLine);
    
    //
    // Diagnostic from incoming call
    //
    void OnIncomingDiagnostic(String remoteIP,String strJson,int nID);
	
    //
	// Diagnostic from outgoing call
	//
    void OnOutgoingDiagnostic(String remoteIP,String strJson,int nID);
    
	//
	// Dialing to destination by this UA
	// 
	//
	void OnDialing(int nLine, String strRemoteNo);
	
    //
	// Connecting call from this endpoint to destination
	// 
	//
	void OnConnecting(int nLine);
	
    //
	// Calling is connected from this endpoint
	// 
	//
    void OnConnected(int nLine,String strCallType,int nPort_Audio,String strRemotePeerIp);
    void OnEndCall(int nLine);
	void OnDisconnectCall(int nLine);
	
    //
	// Fail to connect call from this endpoint to destination
	// 
	//
    void OnFailToConnect(int nLine);
    
    //
	// Hold this UA. from this endpoint
	// 
	//
    
    void OnTryingToHold(int nLine);
    //
    // Execute hold call from this endpoint
    //
    void onHoldCall(int nLine);
	
    //
	// Success to Hold this UA. from this endpoint
	// 
	//
    void OnSuccessToHold(int nLine);
    
    //
	// UnHold this UA. from this endpoint
	// 
	//
    void OnTryingToUnHold(int nLine);
    
    //
    // Execute unhold call from this endpoint
    //
    void onUnHoldCall(int nLine);
	
    //
	// Success to UnHold this UA. from this endpoint
	// 
	//
    void OnSuccessToUnHold(int nLine );
	
    /**
     * Failure counterparts to OnSuccessToHold and OnSuccessToUnHold for the same line.
     */
    void OnFailToHold(int nLine);
    void OnFailToUnHold(int nLine);
    	
    
   
    //
    // On call  transfer from other UA
    //
	void OnCallTransferAccepted(int nLine);
	
    //
	// Response transfer refer from other UA
	//
	void OnFailToTransfer(int nLine, int nResponseCode, String strResponseString);
	
	void OnAccepting(int nLine);
    /**
     * nResponseCode is the SIP status code of a final failure, in the 4xx to 6xx range, and
     * strResponseString is its reason phrase.
     */
    void OnFailureResponse(int nLine, int nResponseCode, String strResponseString);
    /**
     * Provisional responses are SIP 1xx codes, such as 180 Ringing, sent before the final answer.
     */
    void OnProvisionalResponse(int nLine, int nResponseCode, String strResponseString);
    
    /**
     * Redirects are SIP 3xx codes. strResponseContact carries the Contact that the call is
     * redirected to.
     */
    void OnRedirectResponse(int nLine, int nResponseCode, String strResponseContact, String strResponseString);


}
