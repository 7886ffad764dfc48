/*
 * Wraps a SIP/VoIP user-agent superclass, adding argument checks, logging and per-line busy
 * tracking to the calls it forwards. vaxInit runs setup in a fixed order: find the local IP, scan
 * for a free SIP port, initialize, pick codecs, open RTP lines on ports spaced by 2, optionally
 * register, enable echo cancellation, and start the tick timer; vaxUnInit undoes this. Call and
 * registration callbacks from the superclass are forwarded to an OnVoipEventListener. Socket and
 * media callbacks go to SocketSIP, per-line SocketRTP, MediaMic and MediaSPK helpers. Outgoing SIP
 * bytes pass through AotImCom encoding and incoming ones through decoding; the raw bytes are used
 * whenever that step returns null.
 */
package com.lorrolio.dev.lib;

import android.util.Log;

import cn.calnotra.im.com.AotImCom;
import cn.calnotra.service.VoipService;
import cn.calnotra.util.FileUtils;
import cn.calnotra.voipnew.VaxStatus;
import cn.calnotra.voipnew.VaxVoIP;

public class VaxSIPUserAgent extends VaxSIPUserAgentSO { 
	/**
	 * Tag for every VaxLog and Log call here; some file-log lines also use it as a prefix.
	 */
	String tag = "VaxSIPUserAgent";
	
	/**
	 * One-shot logging flags. isFirstMic and isFirstSpk let postMicData and OnSpkDataPCM log their
	 * calling thread on the first buffer after each media close, because OnCloseMediaDevice sets
	 * both back to true. isFirstPostoneSecond is never reset, so the tick logs only once per
	 * instance.
	 */
	boolean isFirstMic = true;
	boolean isFirstSpk = true;
	boolean isFirstPostoneSecond = true;
	
	/**
	 * Codec numbers passed to SelectVoiceCodec and DeselectVoiceCodec. vaxInit enables all four,
	 * plus the Opus number taken from VaxVoIP.
	 */
	public static final int G711U_CodecNo = 0;
	public static final int G711A_CodecNo = 1;
	public static final int GSM_CodecNo   = 2;
	public static final int iLBC_CodecNo  = 3;
	
	/**
	 * Expiry value that vaxInit hands to RegisterToProxy.
	 */
	public static final int time_exp      = 300;

    /**
     * Fixed size of m_aBusyStatus and the upper bound of getFreeLine's search. It does not depend
     * on the nTotalLine given at initialization.
     */
    public static final int TOTAL_LINE_COUNT = 5;
    
    
    /**
     * Helpers built in the constructor with this agent as owner. The superclass socket and media
     * callbacks below pass their work to them.
     */
    SocketSIP        m_objSocketSIP;
    /**
     * Shared RTP socket. DialCall and OnIncomingCall reopen it when its isLive flag is false.
     * Per-line audio traffic goes through m_aSocketRTP instead.
     */
    SocketRTP        m_objSocketRTP;
    MediaMic         m_objMediaMic;
    MediaSPK         m_objMediaSpk;
    TimerTick        m_objTimerTick;    
    
    /**
     * Per-line RTP sockets. The array is created with nTotalLine slots only when Initialize or
     * InitializeEx succeeds, and OnSocketOpenRTP fills the slots; it stays null until then.
     */
    SocketRTP[] m_aSocketRTP = null;    
    
    /**
     * Cached states returned by isMuteMic, isMuteSpk, isDonotDisturb and isSpeakerOn. They reflect
     * only what was last set through this class, not anything read back from the superclass.
     */
    boolean m_bMuteMic = false;
    boolean m_bMuteSpk = false;
    boolean m_bDonotDisturb = false;
    boolean m_bIsSprakerOn = false;
    /**
     * Busy flag per line, indexed by line number. It is set true when a dial or accept succeeds.
     * It is set false on Disconnect, a failure response, a remote disconnect or an accepted
     * transfer. IsLineBusy reads only this array.
     */
    boolean m_aBusyStatus[] = new boolean[TOTAL_LINE_COUNT];
    
    /**
     * Starting ports. vaxInit scans SIP ports upward from m_nLocalPortSIP, and openLines hands out
     * RTP ports from m_nLocalPortRTP in steps of 2. Change them with setLocalPortSIP and
     * setLocalPortRTP before calling vaxInit.
     */
    int m_nLocalPortSIP = 6112;
    int m_nLocalPortRTP = 7000;
    
    /**
     * Receives every forwarded event. The callbacks call it without a null check, so the
     * constructor argument must be non-null.
     */
    OnVoipEventListener m_objVaxThread = null;
    
    /**
     * Builds the SIP socket, shared RTP socket, microphone, speaker and timer helpers, each bound
     * to this agent, then stores the listener.
     */
    public VaxSIPUserAgent(OnVoipEventListener objVaxThread){
    	
    	m_objSocketSIP      = new SocketSIP(this);    	
    	m_objSocketRTP  	= new SocketRTP(this);    	
    	m_objMediaMic       = new MediaMic(this);
    	m_objMediaSpk       = new MediaSPK(this);
    	m_objTimerTick      = new TimerTick(this);
    	
    	m_objVaxThread = objVaxThread;
    }
    
    @Override
    public boolean InitializeEx(boolean bBindToListenIP, String sListenIP, int nListenPort, String sUserName, String sLogin, String sLoginPwd, String sDisplayName, String sDomainRealm, String sSIPProxy,String sSIPOutBoundProxy,int nTotalLine) {
    	
    	VaxLog.v(tag,"InitializeEx() sListenIP=" + sListenIP + ",sUserName=" + sUserName + ",sLogin=" + sLogin +",sDisplayName="+sDisplayName+",sDomainRealm="+sDomainRealm+",sSIPProxy="+sSIPProxy+",sSIPOutBoundProxy="+sSIPOutBoundProxy+",nTotalLine=" + nTotalLine);
           	
        boolean bResult = false;
        // Every string argument except sLoginPwd must be non-null, and at least one line must be
        // requested. Strings are not checked for blankness here. Invalid input returns false
        // without calling the superclass.
        if (sListenIP == null || sUserName == null || sLogin == null || sDisplayName == null || sDomainRealm == null || sSIPProxy == null || sSIPOutBoundProxy == null || nTotalLine < 1) {
        	Log.e(tag, "InitializeEx() sListenIP=" + sListenIP + ",sUserName=" + sUserName + ",sLogin=" + sLogin +",sDisplayName="+sDisplayName+",sDomainRealm="+sDomainRealm+",sSIPProxy="+sSIPProxy+",sSIPOutBoundProxy="+sSIPOutBoundProxy+",nTotalLine=" + nTotalLine);
        } else {       	
        	bResult = super.InitializeEx(bBindToListenIP, sListenIP,nListenPort, sUserName, sLogin, sLoginPwd, sDisplayName, sDomainRealm, sSIPProxy, sSIPOutBoundProxy, nTotalLine);        
        	if (bResult){
        		// The RTP socket array is sized to the line count only after the superclass
        		// accepts the settings, so a failed attempt leaves any earlier array in place.
        		m_aSocketRTP    = new SocketRTP[nTotalLine];
        	}else{
        		VaxLog.e(tag,"InitializeEx false");
        	}
        }        
        return bResult;    	
    }   
    
    @Override
    public boolean Initialize(boolean bBindToListenIP, String sListenIP, int nListenPort, String sFromURI, String sSIPOutBoundProxy, String sSIPProxy, String sLoginId, String sLoginPwd, int nTotalLine) {
    	
    	VaxLog.v(tag,"Initialize() sListenIP=" + sListenIP + ",sSIPProxy=" + sSIPProxy +",sSIPOutBoundProxy="+sSIPOutBoundProxy+",nTotalLine=" + nTotalLine);
           	
        boolean bResult = false;
        // Fewer arguments are required than in InitializeEx: sLoginId and sLoginPwd may be null. A
        // superclass failure returns false without an extra log line.
        if (sListenIP == null || sFromURI == null || sSIPProxy == null || sSIPOutBoundProxy == null|| nTotalLine < 1) {
        	Log.e(tag, "Initialize() sListenIP=" + sListenIP + ",sFromURI=" + sFromURI +",sSIPProxy="+sSIPProxy+",sSIPOutBoundProxy="+sSIPOutBoundProxy+",nTotalLine=" + nTotalLine);
        } else {       	
        	bResult = super.Initialize(bBindToListenIP, sListenIP, nListenPort, sFromURI, sSIPOutBoundProxy, sSIPProxy, sLoginId, sLoginPwd, nTotalLine);        
        	if (bResult){
        		m_aSocketRTP    = new SocketRTP[nTotalLine];
        	}
        }        
        return bResult;    	
    }   
   
    @Override
    public void UnInitialize() {
    	VaxLog.v(tag,"UnInitialize");
    	super.UnInitialize();
    }
    
    @Override
    public boolean RegisterToProxy(int nExpire) {
    	VaxLog.v(tag,"RegisterToProxy");
    	// The result is also written to the VoIP file log, so registration attempts can be traced
    	// later.
    	boolean regOpt = super.RegisterToProxy(nExpire);
    	FileUtils.writeVoipLogToFile("VaxSIPUserAgent RegisterToProxy()="+regOpt);
        return regOpt;
    }    
    
    @Override
    public boolean UnRegisterToProxy() {
    	VaxLog.v(tag,"UnRegisterToProxy");
        return super.UnRegisterToProxy();
    }    

    @Override
    public boolean DialCall(int nLineNo, String sDialNo, int nInputDeviceId, int nOutputDeviceId) {
    	VaxLog.v(tag,"DialCall() nLineNo=" + nLineNo + ",sDialNo=" + sDialNo);
    	
    	// The shared RTP socket is revived before any argument check, so a dial rejected below
    	// still reopens it.
    	if (!m_objSocketRTP.isLive){
    		m_objSocketRTP.reOpenSocket();
    	}
    	    	    	
    	boolean bResult = false;
    	// Null, empty or whitespace-only numbers are rejected without calling the superclass. Only
    	// after a successful superclass dial does onDialing mark the line busy and notify the
    	// listener.
    	if (sDialNo == null || sDialNo.trim().length()< 1){
    		Log.e(tag, "sDialNo=" + sDialNo);
    	}else if (super.DialCall(nLineNo, sDialNo, nInputDeviceId, nOutputDeviceId)){
    		onDialing(nLineNo,sDialNo);
    		bResult = true;
        }
        return bResult;
    }    

    @Override
    public boolean Connect(int nLineNo, String sToURI, int nInputDeviceId, int nOutputDeviceId) {
    	VaxLog.v(tag,"Connect() nLineNo=" + nLineNo + ",sToURI=" + sToURI);
    	    
        boolean bResult = false;
        // Whitespace-only URIs count as empty. A redirect whose contact is blank therefore gets
        // false here, and no connect is attempted.
        if (sToURI == null || sToURI.trim().length()< 1){
    		Log.e(tag, "Connect sToURI=" + sToURI);
    	}else{
    		bResult = super.Connect(nLineNo, sToURI, nInputDeviceId, nOutputDeviceId);        
        }
        return bResult;
    }
    
    @Override
    public boolean Disconnect(int nLineNo) {
    	VaxLog.v(tag,"Disconnect() nLineNo=" + nLineNo);
    	// The line is marked free and the listener gets OnEndCall before the superclass is asked
    	// to disconnect, whatever that call then returns.
    	onEndCall(nLineNo);
        return super.Disconnect(nLineNo);        
    }    
    
    @Override
    public boolean AcceptCall(int nLineNo, String sCallId, int nInputDeviceId, int nOutputDeviceId) {
    	VaxLog.v(tag,"AcceptCall() nLineNo=" + nLineNo + ",sCallId" + sCallId);
    	
    	boolean bResult = false;
    	// A blank call id fails at once. Only after the superclass accepts does onAccepting mark
    	// the line busy and notify the listener.
    	if (sCallId == null || sCallId.trim().length() < 1){
    		Log.e(tag, "AcceptCall sCallId=" + sCallId);
    	}else if (super.AcceptCall(nLineNo, sCallId, nInputDeviceId, nOutputDeviceId)){
    		onAccepting(nLineNo);
    		bResult = true;
        }
        return bResult;
    }        
    
    @Override
    public boolean RejectCall(String sCallId) {
    	VaxLog.v(tag,"RejectCall() sCallId=" + sCallId);
    	    	
        boolean bResult = false;
        // Busy state is not touched, because this call takes no line number.
        if (sCallId == null || sCallId.trim().length() < 1){
    		Log.e(tag, "RejectCall sCallId=" + sCallId);
        }else {
            bResult = super.RejectCall(sCallId);        
        }
        return bResult;
    }
    @Override
    public boolean JoinTwoLine(int nLineNoA, int nLineNoB) {
    	VaxLog.v(tag,"JoinTwoLine() nLineNoA=" + nLineNoA);   
        return super.JoinTwoLine(nLineNoA, nLineNoB);
    }         

    @Override
    public boolean TransferCallEx(int nLineNo, String sToUserName) {
    	VaxLog.v(tag,"TransferCallEx() nLineNo=" + nLineNo);
    	
        boolean bResult = false;
        // Transfers to a user name. The line stays marked busy until OnCallTransferAccepted clears
        // it.
        if (sToUserName == null || sToUserName.trim().length() < 1){
    		Log.e(tag, "TransferCallEx sToUserName=" + sToUserName);
    	}else{
            bResult = super.TransferCallEx(nLineNo, sToUserName);            
        }
        return bResult;
    }    
    
    @Override
    public boolean TransferCall(int nLineNo, String sToURI) {
    	VaxLog.v(tag,"TransferCall() nLineNo=" + nLineNo);
        	
        boolean bResult = false;
        // Transfers to a full URI, with the same blank check as TransferCallEx.
        if (sToURI == null || sToURI.trim().length() < 1){
    		Log.e(tag, "TransferCall sToURI=" + sToURI);
    	}else{
            bResult = super.TransferCall(nLineNo, sToURI);            
        }
        return bResult;
    }    

    @Override
    public boolean HoldLine(int nLineNo) {
    	VaxLog.v(tag,"HoldLine() nLineNo=" + nLineNo);        
        return super.HoldLine(nLineNo);
    }    
    
    @Override
    public boolean UnHoldLine(int nLineNo) {
    	VaxLog.v(tag,"UnHoldLine() nLineNo=" + nLineNo);        
        return super.UnHoldLine(nLineNo);
    }   
    
    @Override
    public boolean IsLineConnected(int nLineNo) {
    	VaxLog.v(tag,"IsLineConnected() nLineNo=" + nLineNo);        
        return super.IsLineConnected(nLineNo);
    }    
   
    @Override
    public boolean IsLineOpen(int nLineNo) {
    	VaxLog.v(tag,"IsLineOpen() nLineNo=" + nLineNo);        
        return super.IsLineOpen(nLineNo);
    }   

    
    @Override
    public boolean IsLineBusy(int nLineNo) {
    	VaxLog.v(tag,"IsLineBusy() nLineNo=" + nLineNo);        
    	boolean isBusy;
    	// -1 means "no line" and is reported as free. Any other value indexes m_aBusyStatus
    	// directly, so it must be from 0 to TOTAL_LINE_COUNT-1; otherwise Java throws
    	// ArrayIndexOutOfBoundsException.
    	if (nLineNo == -1){
    		isBusy = false;
    	}else{
    		isBusy = m_aBusyStatus[nLineNo];
    		VaxLog.v(tag,"IsLineBusy() isBusy=" + isBusy);        
    	}
        return isBusy;
    }      
    
    @Override
    public boolean IsLineHold(int nLineNo) {
    	VaxLog.v(tag,"IsLineHold() nLineNo=" + nLineNo);        
        return super.IsLineHold(nLineNo);
    }     

    @Override
    public boolean OpenLine(int nLineNo, boolean bBindToRTPRxIP, String sRTPRxIP, int nRTPRxPort) {
    	VaxLog.v(tag,"OpenLine() nLineNo=" + nLineNo);
    	
    	boolean bResult = false;
    	// Only the receive IP is checked here. vaxInit gets the port from openLines, which tests
    	// it for availability first.
    	if (sRTPRxIP == null || sRTPRxIP.trim().length() < 1){
        	Log.e(tag, "OpenLine sRTPRxIP=" + sRTPRxIP);
    	}else{
            bResult = super.OpenLine(nLineNo, bBindToRTPRxIP, sRTPRxIP, nRTPRxPort);            
        }
        return bResult;
    }     
    
    @Override
    public boolean DigitDTMF(int nLineNo, int nDigit) {
    	VaxLog.v(tag,"DigitDTMF() nLineNo=" + nLineNo + ",nDigit=" + nDigit);        
        return super.DigitDTMF(nLineNo, nDigit);
    }
         
    @Override
    public void DeselectAllVoiceCodec() {
    	VaxLog.v(tag,"DeselectAllVoiceCodec()");        	
        super.DeselectAllVoiceCodec();
    }

    @Override
    public void SelectAllVoiceCodec() {
    	VaxLog.v(tag,"SelectAllVoiceCodec()");        	
        super.SelectAllVoiceCodec();
    }
    
    @Override
    public boolean DeselectVoiceCodec(int nCodecNo) {
    	VaxLog.v(tag,"DeselectVoiceCodec() nCodecNo=" + nCodecNo);        
        return super.DeselectVoiceCodec(nCodecNo);
    }
   
    @Override
    public boolean SelectVoiceCodec(int nCodecNo) {
    	VaxLog.v(tag,"SelectVoiceCodec() nCodecNo=" + nCodecNo);        
        return super.SelectVoiceCodec(nCodecNo);
    }  
    
    @Override
    public boolean EnableKeepAlive(int nSeconds) {    	
    	VaxLog.v(tag,"EnableKeepAlive() nSeconds=" + nSeconds);        
        return super.EnableKeepAlive(nSeconds);
    }    

    @Override
    public void DisableKeepAlive() {
    	VaxLog.v(tag,"DisableKeepAlive()");        
        super.DisableKeepAlive();
    }        

    @Override
    public boolean SetLicenceKey(String sLicenceKey) {
    	
    	VaxLog.v(tag,"SetLicenceKey()");    	
        boolean bResult = false;
        // A blank key is refused locally, and the superclass is not called.
        if (sLicenceKey == null || sLicenceKey.trim().length() < 1){
    	    Log.e(tag, "SetLicenceKey sLicenceKey=" + sLicenceKey);
    	}else{
            bResult = super.SetLicenceKey(sLicenceKey);            
        }
        return bResult;
    }     

    @Override
    public String GetMyIP() {
    	VaxLog.v(tag,"GetMyIP()");    	
    	String ip = super.GetMyIP();
    	VaxLog.v(tag,"GetMyIP()=" + ip);    	
        return ip;
    }    	
    
    @Override
    public int GetVaxObjectError() {
    	VaxLog.v(tag,"GetVaxObjectError()");        	
    	int error = super.GetVaxObjectError();
    	VaxLog.v(tag,"GetVaxObjectError()=" + error);   
    	return error;        	
    }

    @Override 
    public boolean MuteLineMIC(int nLineNo, boolean bEnable) {
    	VaxLog.v(tag,"MuteLineMIC() nLineNo=" + nLineNo+ ",bEnable=" + bEnable);
        return super.MuteLineMIC(nLineNo,bEnable);            
    }

    @Override 
    public boolean MuteLineSPK(int nLineNo, boolean bEnable) {
    	VaxLog.v(tag,"MuteLineSPK() nLineNo=" + nLineNo+ ",bEnable=" + bEnable);
        return super.MuteLineSPK(nLineNo,bEnable);            
    }
           
    @Override
    public boolean MicSetSoftBoost(boolean bEnable) {
    	VaxLog.v(tag,"MicSetSoftBoost(),bEnable=" + bEnable);        	
    	return super.MicSetSoftBoost(bEnable);
    }

    @Override
    public boolean MicGetSoftBoost() {
    	VaxLog.v(tag,"MicSetSoftBoost()");
    	return super.MicGetSoftBoost();
    }    
    
    @Override
    public boolean SpkSetSoftBoost(boolean bEnable) {
    	VaxLog.v(tag,"SpkSetSoftBoost() bEnable=" + bEnable);        	
    	return super.SpkSetSoftBoost(bEnable);
    }

    @Override
    public boolean SpkGetSoftBoost() {
    	VaxLog.v(tag,"SpkSetSoftBoost()");
    	return super.SpkGetSoftBoost();
    }    
    
    @Override
    public boolean MicSetAutoGain(int nValue) {
    	VaxLog.v(tag,"MicSetAutoGain() nValue=" + nValue);      	
    	return super.MicSetAutoGain(nValue);
    }
    
    @Override
    public int MicGetAutoGain() {
    	VaxLog.v(tag,"MicSetAutoGain()");
    	return super.MicGetAutoGain();
    }

    @Override
    public boolean SpkSetAutoGain(int nValue) {    	
    	VaxLog.v(tag,"SpkSetAutoGain() nValue=" + nValue);      	
    	return super.SpkSetAutoGain(nValue);
    } 
    
    @Override
    public int SpkGetAutoGain() {
    	VaxLog.v(tag,"SpkGetAutoGain()");
    	return super.SpkGetAutoGain();
    }

    @Override
    public boolean VoiceChanger(int nPitch) {
    	VaxLog.v(tag,"VoiceChanger() nPitch=" + nPitch);      	
    	return super.VoiceChanger(nPitch);
    }
    
    @Override
    public boolean SetEchoCancellation(boolean bEnable) {
    	VaxLog.v(tag,"SetEchoCancellation() bEnable="+ bEnable);      	
    	return super.SetEchoCancellation(bEnable);
    }

    @Override
    public boolean GetEchoCancellation() {
    	VaxLog.v(tag,"GetEchoCancellation() ");      	
    	return super.GetEchoCancellation();
    }
    
    @Override
    public boolean DonotDisturb(boolean bEnable) {
    	VaxLog.v(tag,"DonotDisturb() bEnable" + bEnable);     
    	// The flag is cached before the superclass call, so isDonotDisturb reports the requested
    	// value even when the superclass returns false.
    	m_bDonotDisturb = bEnable;
    	return super.DonotDisturb(bEnable);
    }      
    
    @Override
    public boolean SpeakerPhone(boolean bEnable) {
    	VaxLog.v(tag,"SpeakerPhone() bEnable" + bEnable);         	
        return super.SpeakerPhone(bEnable);
    }   
        
    @Override
    public boolean DiagnosticLog(boolean bEnable) {
    	VaxLog.v(tag,"DiagnosticLog() bEnable" + bEnable);  
    	return super.DiagnosticLog(bEnable);
    }    
    
    @Override
    public void PostOneSecondTick(){    	
    	
    	// Logs once, on the first tick; after that it only forwards to the superclass.
    	if (isFirstPostoneSecond){
    		isFirstPostoneSecond = false;
    		VaxLog.v(tag,"PostOneSecondTick() 每秒自动调一次这里");
    	}
    	super.PostOneSecondTick();
    }
    
    
    @Override
    public void PostSocketRecvSIP(byte[] sData, int nDataSize, String sFromIP, int nFromPort) {
    	VaxLog.v(tag,"PostSocketRecvSIP() nDataSize=" + nDataSize + "sFromIP="+sFromIP);        	
    	// Datagrams with no data or no sender address are dropped with an error log.
    	if (sData == null || sFromIP == null || sFromIP.trim().length() < 1){ 
    		Log.e(tag, "PostSocketRecvSIP sFromIP=" + sFromIP);
        }else {          		
    		// The sender's address and port are stored so sendSelfSIP can later reach the last
    		// peer that sent SIP traffic.
    		this.fromIP_useing = sFromIP;
    		this.fromPortSip_useing = nFromPort;
    		// AotImCom may decode the raw datagram first. A null result passes the original bytes
    		// and size on; otherwise the decoded array and its own length replace them.
    		byte[] data_decode = AotImCom.getInstance().DecodeSip(sData, nDataSize);
    		if(data_decode == null){
    			super.PostSocketRecvSIP(sData, nDataSize, sFromIP, nFromPort);
    		}else{
    			super.PostSocketRecvSIP(data_decode, data_decode.length, sFromIP, nFromPort);
    		}
        }
    }
    
    @Override
    public void PostSocketRecvRTP(int nLineNo, byte[] sData, int nDataSize, String sFromIP, int nFromPort) {
    	// Same null and blank-sender guard as the SIP path, but accepted packets are not logged.
    	if (sData == null || sFromIP == null || sFromIP.trim().length() < 1){ 
    		Log.e(tag, "PostSocketRecvRTP sFromIP=" + sFromIP);
        }else {          		
            super.PostSocketRecvRTP(nLineNo, sData, nDataSize, sFromIP, nFromPort);            
        }
    }    
    
    
    /**
     * Written by PostSocketRecvSIP and read by sendSelfSIP.
     */
    private String fromIP_useing = "";
    private int fromPortSip_useing = 0;
    // Sends a short raw packet to the last peer a SIP message came from.
    public void sendSelfSIP(){
    	String ss = "\r\n";
		byte[] objData = ss.getBytes();
		int nDataSize = objData.length;
		m_objSocketSIP.SendData(objData, nDataSize, fromIP_useing, fromPortSip_useing);    	
    }
    
    @Override
    public boolean PostMicDataPCM(byte[] aDataPCM, int nSizePCM) {
    	boolean result;
    	
    	// A null buffer is refused with false and never reaches the superclass.
    	if (aDataPCM == null){
    		Log.e(tag, "PostMicDataPCM aDataPCM=null");   	   
    		result = false;
    	}else{
    	   result = super.PostMicDataPCM(aDataPCM, nSizePCM);
    	}
    	return result;
    }
 
    /**
     * Unregisters first, while the agent is still initialized, then stops the tick timer, then
     * releases the superclass with UnInitialize.
     */
    public void vaxUnInit(){  
    	FileUtils.writeVoipLogToFile("vaxUnInit()");
    	
    	UnRegisterToProxy();

    	m_objTimerTick.StopTimer();
    	
    	UnInitialize();
    }	
        
    public boolean vaxInit(String sUserName,String sDisplayName,String sAuthLogin,String sAuthPass,String sDomian,String sSIPProxy,boolean bRegister,int nTotalLines) {
    	VaxLog.v(tag,"VaxInit");
          	  
    	boolean bResult = false;
    	boolean openLineOK = false;
    	// Logins of zero or one character are rejected before any state is touched. A null login
    	// is rejected too.
    	if (sAuthLogin == null || sAuthLogin.length() <= 1){
    		return false;
    	}
        // The local IP comes from VoipService and is also published on VaxStatus. Without it,
        // initialization stops and the failure is written to the file log.
        String sMyIP = VoipService.getMyIP();        
        if (sMyIP == null|| sMyIP.length() < 1 ){
        	VaxLog.e(tag,"vaxAgent vaxInit() GetMyIP()==null");
        	FileUtils.writeVoipLogToFile("vaxAgent init() GetMyIP()==null"); 
        	return false;
        }else{
        	VaxStatus.getInstance().myIP = sMyIP;
        }
        
        // Scans from m_nLocalPortSIP up to 6999 and initializes on the first free port. Example:
        // with the default 6112, if 6112 and 6113 are taken, 6114 is used. The loop stops after
        // the first free port whether or not InitializeEx succeeds. If no port is free, or the
        // start is already 7000 or more, bResult stays false.
        for (int nListenPortSIP = m_nLocalPortSIP; nListenPortSIP<7000; nListenPortSIP++){     
            if ( m_objSocketSIP.IsAvailablePort(nListenPortSIP)){
            	// The licence key is set right before InitializeEx runs on the chosen port.
            	SetLicenceKey("YOUR_VAXVOIP_LICENCE_KEY");
            	bResult = InitializeEx(false,sMyIP,nListenPortSIP,sUserName,sAuthLogin,sAuthPass,sDisplayName,sDomian,sSIPProxy,"",nTotalLines);  
                break;
            }
        }	                    
        
        // The superclass error code is added to both the log and the file log.
        if (!bResult){
        	VaxLog.e(tag,"vaxAgent vaxInit() InitializeEx() false"+GetVaxObjectError());
        	FileUtils.writeVoipLogToFile("vaxAgent init() InitializeEx() false"+GetVaxObjectError());
        	return false;
        }
        
        
        BackgroundMode(true);               
        // All codecs are cleared first, so only the ones selected below end up enabled.
        DeselectAllVoiceCodec();               
        // Only these five codec numbers stay enabled after the deselect above.
        SelectVoiceCodec(VaxVoIP.Opus_CodecNo);        
        SelectVoiceCodec(VaxSIPUserAgent.iLBC_CodecNo);        
        SelectVoiceCodec(VaxSIPUserAgent.G711U_CodecNo);        
        SelectVoiceCodec(VaxSIPUserAgent.G711A_CodecNo);   
        SelectVoiceCodec(VaxSIPUserAgent.GSM_CodecNo);        
        
                    
        // Lines are opened only after initialization and codec setup. A failure undoes
        // initialization with UnInitialize before returning false.
        openLineOK = openLines( sMyIP,  nTotalLines ) ;        
        if (openLineOK  == false ){
      	       VaxLog.e(tag,"vaxAgent init() openLines false");
      	       FileUtils.writeVoipLogToFile("vaxAgent init() openLines false");
      	       UnInitialize();
               return false;
        }
                
        
        
        if (bRegister){
        	// isReging is raised before the request and lowered here only on an immediate false.
        	// Success and later failures arrive through the register callbacks below.
        	VaxStatus.getInstance().isReging = true;
        	boolean r = RegisterToProxy(time_exp);
            if (r == false){
           	    VaxLog.e(tag,"vaxAgent init() RegisterToProxy false");
           	    FileUtils.writeVoipLogToFile("vaxAgent init() RegisterToProxy false");
           	    VaxStatus.getInstance().isReging = false;
           	    UnInitialize();
                return false;
            }
        }
        
              
        // Echo cancellation and the tick timer start only after every earlier step succeeded, so
        // any failed path returns before the timer runs.
        SetEchoCancellation(true);       

        m_objTimerTick.StartTimer(1000);
        return true; 
    }    
    
    private Boolean openLines(String sMyIP,int nTotalLines ){

    	Boolean bResult = true;
    	              
        int nListenPortRTP=m_nLocalPortRTP;
        for (int nLineNo=0; nLineNo<nTotalLines; nLineNo++){
            if ( !SocketRTP.IsAvailablePort(nListenPortRTP)){
        	   nListenPortRTP = nListenPortRTP+2;
        	   nLineNo--;
            }else{
              bResult = OpenLine(nLineNo, false, sMyIP, nListenPortRTP);
              if (!bResult){
                 break;
              }
              nListenPortRTP = nListenPortRTP+2;
            }
        }        
        if (!bResult){
        	return false;
        }else {
        	return true;
        }
    }
    
    public void setLocalPortSIP(int nPortSIP){
    	m_nLocalPortSIP = nPortSIP;
    }
    
    public void setLocalPortRTP(int nPortRTP){
    	m_nLocalPortRTP	= nPortRTP;
    }
    
    /**
     * Selects or deselects one codec number, depending on bEnable.
     */
    public void setVoiceCodec(boolean bEnable, int nCodecNo){    	 
        if (bEnable){
           SelectVoiceCodec(nCodecNo);
        }else{
           DeselectVoiceCodec(nCodecNo);        	    
        }
    }       
    
    /**
     * Returns the lowest line not marked busy, searching 0 to TOTAL_LINE_COUNT-1. If all five are
     * busy, the loop runs out and returns 5, which is not a valid index, so callers must check for
     * it before using the result.
     */
    public int getFreeLine(){
    	    	
    	int nLineNo=0;
    	for (nLineNo=0; nLineNo<TOTAL_LINE_COUNT; nLineNo++){
    		boolean IsBusy = IsLineBusy(nLineNo);
    		if (!IsBusy){
    			break;
    		}    		
    	}
    	return nLineNo;
    }   
    
    /**
     * Only stores the state for isSpeakerOn; nothing here calls SpeakerPhone.
     */
    public void setSpeakerState(boolean bSpeakerState){
    	m_bIsSprakerOn = bSpeakerState;
    }

    public boolean isSpeakerOn(){
    	return m_bIsSprakerOn;
    }
         
    @Override
    public void MuteMic(boolean bMute){
    	// Muting goes through MediaMic and the cached flag, not through the superclass.
    	m_bMuteMic = bMute;
    	m_objMediaMic.Mute(bMute);
    }
    
    public boolean isMuteMic(){
    	return m_bMuteMic;
    }   
    
    public boolean isDonotDisturb(){
    	return m_bDonotDisturb;
    }
    
    @Override
    public void MuteSpk(boolean bMute){
    	// Same as MuteMic: MediaSPK performs the mute and the flag records it.
    	m_bMuteSpk = bMute;
    	m_objMediaSpk.Mute(bMute);
    }
    
    public boolean isMuteSpk(){
    	return m_bMuteSpk;
    }    
    
    /**
     * Empty body; calling it changes no state.
     */
    public void ignoreCall(){
    	
    }    
    
    @Override
    public int GetJitterCountPacketLost(int nLineNo){
    	return super.GetJitterCountPacketLost(nLineNo);
    }
    
    @Override
    public int GetJitterCountPacketTotal(int nLineNo){
    	return super.GetJitterCountPacketTotal(nLineNo);
    }
    
    @Override
    public int GetJitterSizeBuffer(int nLineNo){
    	return super.GetJitterSizeBuffer(nLineNo);
    }       
    
    /**
     * Registration callbacks are passed to the listener. Successes and failures are also written
     * to the VoIP file log.
     */
    @Override
    public void OnSuccessToRegister() {
    	VaxLog.v(tag,"OnSuccessToRegister");    	

        m_objVaxThread.OnSuccessToRegister();
        FileUtils.writeVoipLogToFile(tag+" OnSuccessToRegister"); 
    }
    
    @Override
    public void OnSuccessToReRegister() {
    	VaxLog.v(tag,"OnSuccessToReRegister");   
    	FileUtils.writeVoipLogToFile(tag+" OnSuccessToReRegister"); 
    	
    	m_objVaxThread.OnSuccessToReRegister();
    }     
    
    @Override
    public void OnSuccessToUnRegister() {
    	FileUtils.writeVoipLogToFile(tag+" OnSuccessToUnRegister"); 
    	VaxLog.v(tag,"OnSuccessToUnRegister");    
    	m_objVaxThread.OnSuccessToUnRegister();         
    }    
    
   
    @Override
    public void OnTryingToRegister() {
    	VaxLog.v(tag,"OnTryingToRegister");  
    	m_objVaxThread.OnTryingToRegister();         
    }
    
    @Override
    public void OnTryingToReRegister() {
    	VaxLog.v(tag,"OnTryingToReRegister");   
    	m_objVaxThread.OnTryingToReRegister();         
    }
    
    @Override
    public void OnTryingToUnRegister() {
    	VaxLog.v(tag,"OnTryingToUnRegister"); 
    	m_objVaxThread.OnTryingToUnRegister();         
    }
        
    
    @Override
    public void OnFailToRegister(int nStatusCode, String sReasonPhrase) {
    	VaxLog.v(tag,"OnFailToRegister");    
    	m_objVaxThread.OnFailToRegister(nStatusCode,sReasonPhrase); 
    	
    	FileUtils.writeVoipLogToFile("OnFailToRegister,nStatusCode="+nStatusCode+",sReasonPhrase="+sReasonPhrase);        
    }
    
    @Override
    public void OnFailToReRegister(int nStatusCode, String sReasonPhrase) {
    	VaxLog.v(tag,"OnFailToReRegister");       
    	FileUtils.writeVoipLogToFile("OnFailToReRegisternStatusCode="+nStatusCode+",sReasonPhrase="+sReasonPhrase);        
    	m_objVaxThread.OnFailToReRegister(nStatusCode,sReasonPhrase);     	
    }
    
    @Override
    public void OnFailToUnRegister(int nStatusCode, String sReasonPhrase){
    	VaxLog.v(tag,"OnFailToUnRegister");  
    	FileUtils.writeVoipLogToFile(tag+" OnFailToUnRegister");  
    	m_objVaxThread.OnFailToUnRegister(nStatusCode,sReasonPhrase);         
    }
    
    /**
     * These helpers pair the busy flag with a listener event. The flag therefore changes only when
     * DialCall or AcceptCall passes its checks and the superclass succeeds, or whenever Disconnect
     * is called.
     */
    private void onDialing(int nLineNo,String sDialNo) {
    	m_aBusyStatus[nLineNo] = true;
    	m_objVaxThread.OnDialing(nLineNo,sDialNo);         
    }
    
    private void onAccepting(int nLineNo) {  
    	m_aBusyStatus[nLineNo] = true;
    	m_objVaxThread.OnAccepting(nLineNo);
    }
    
    /**
     * The flag is cleared before notifying, so a listener that calls IsLineBusy inside OnEndCall
     * sees the line as free.
     */
    private void onEndCall(int nLineNo) {
    	m_aBusyStatus[nLineNo] = false;
    	m_objVaxThread.OnEndCall(nLineNo);    	
    }
  
    @Override
    public void OnConnecting(int nLineNo) {
    	VaxLog.v(tag,"OnConnecting"); 
    	
    	m_objVaxThread.OnConnecting(nLineNo);         
    } 

    @Override
    public void OnTryingToHold(int nLineNo) {
    	VaxLog.v(tag,"OnTryingToHold");   
    	
    	m_objVaxThread.OnTryingToHold(nLineNo);         
    }    

    @Override
    public void OnTryingToUnHold(int nLineNo) {
    	VaxLog.v(tag,"OnTryingToUnHold");   
    	
    	m_objVaxThread.OnTryingToUnHold(nLineNo);         
    }    

    @Override
    public void OnFailToHold(int nLineNo) {
    	VaxLog.v(tag,"OnFailToHold");  
    	
    	m_objVaxThread.OnFailToHold(nLineNo);          
    }   


    @Override
    public void OnFailToUnHold(int nLineNo) {
    	VaxLog.v(tag,"OnFailToUnHold");   
    	
    	m_objVaxThread.OnFailToUnHold(nLineNo);         
    }       

    @Override
    public void OnSuccessToHold(int nLineNo) {
    	VaxLog.v(tag,"OnSuccessToHold");    
    	
    	m_objVaxThread.OnSuccessToHold(nLineNo);         
    }         

    @Override
    public void OnSuccessToUnHold(int nLineNo) {
    	VaxLog.v(tag,"OnSuccessToUnHold");    
    	
    	m_objVaxThread.OnSuccessToUnHold(nLineNo);         
    }       
    
    @Override
    public void OnFailToConnect(int nLineNo) {
    	VaxLog.v(tag,"OnFailToConnect");   
    	
    	m_objVaxThread.OnFailToConnect(nLineNo);         
    }     

   
    @Override
    public void OnIncomingCall(String  sCallId,String  sDisplayName,String  sUserName,String  sFromURI,String  sToURI) {
    	VaxLog.v(tag,"OnIncomingCall");   
    	
    	// The shared RTP socket is reopened before the listener hears of the incoming call.
    	if (!m_objSocketRTP.isLive){
    		m_objSocketRTP.reOpenSocket();
    	}
    	
    	m_objVaxThread.OnIncomingCall(sCallId,sDisplayName,sUserName,sFromURI,sToURI);         
    }       

    @Override
    public void OnIncomingCallRingingStart(String sCallId) {
    	VaxLog.v(tag,"OnIncomingCallRingingStart");  
    	
    	m_objVaxThread.OnIncomingCallRingingStart(sCallId);         
    }  
    
    @Override
    public void OnIncomingCallRingingStop(String sCallId) {
    	VaxLog.v(tag,"OnIncomingCallRingingStop");   
    	
    	m_objVaxThread.OnIncomingCallRingingStop(sCallId);         
    }   

    @Override
    public void OnConnected(int nLineNo, String sTxRTPIP, int nTxRTPPort, String sCallId) {
    	VaxLog.v(tag,"OnConnected");      	 
    	
    	m_objVaxThread.OnConnected(nLineNo,sTxRTPIP,nTxRTPPort,sCallId);
    }        

    @Override
    public void OnProvisionalResponse(int nLineNo, int nStatusCode, String sReasonPharase) {
    	VaxLog.v(tag,"OnProvisionalResponse");        	 
    	
    	m_objVaxThread.OnProvisionalResponse(nLineNo,nStatusCode,sReasonPharase);
    }
    
    @Override
    public void OnFailureResponse(int nLineNo, int nStatusCode, String sReasonPharase) {
    	VaxLog.v(tag,"OnFailureResponse");
    	    	
    	// A failure response frees the line before the listener is notified.
    	m_aBusyStatus[nLineNo] = false;    	
    	m_objVaxThread.OnFailureResponse(nLineNo,nStatusCode,sReasonPharase);
    }

    @Override
    public void OnRedirectResponse(int nLineNo, int nStatusCode, String sReasonPharase, String sContact) {
    	VaxLog.v(tag,"OnRedirectResponse");  
    	
    	// Follows the redirect by connecting the same line to the contact with device ids -1, then
    	// reports it. A blank contact makes Connect return false, and no call is placed.
    	Connect(nLineNo, sContact, -1, -1);
    	
    	m_objVaxThread.OnRedirectResponse(nLineNo,nStatusCode,sReasonPharase,sContact);
    }
        
    @Override
    public void OnDisconnectCall(int nLineNo) {
    	VaxLog.v(tag,"OnDisconnectCall");   
		
    	// A remote hang-up frees the line but does not fire OnEndCall; the listener gets
    	// OnDisconnectCall instead.
    	m_aBusyStatus[nLineNo] = false;    	
    	m_objVaxThread.OnDisconnectCall(nLineNo);         
    }   
        
    @Override
    public void OnCallTransferAccepted(int nLineNo) {
    	VaxLog.v(tag,"OnCallTransferAccepted");      
    	// Once a transfer is accepted, the call has moved elsewhere, so the line is marked free.
    	m_aBusyStatus[nLineNo] = false;
    	m_objVaxThread.OnCallTransferAccepted(nLineNo);         
    }      

    @Override
    public void OnFailToTransfer(int nLineNo,int nStatusCode, String sReasonPharase) {
    	VaxLog.v(tag,"OnFailToTransfer");      
    	
    	m_objVaxThread.OnFailToTransfer(nLineNo,nStatusCode,sReasonPharase);         
    }
    
    @Override
    public void OnIncomingDiagnostic(String sMsgSIP,String sFromIP,int nFromPort) {
    	VaxLog.v(tag,"OnIncomingDiagnostic");
    	
    	m_objVaxThread.OnIncomingDiagnostic(sMsgSIP,sFromIP,nFromPort);
    }
    
    @Override
    public void OnOutgoingDiagnostic(String sMsgSIP,String sToIP,int nToPort) {
    	VaxLog.v(tag,"OnOutgoingDiagnostic");
    	
    	m_objVaxThread.OnOutgoingDiagnostic(sMsgSIP,sToIP,nToPort);
    }

    @Override
    public void OnSocketOpenSIP(String  sListenIP,int  nListenPort) {
    	VaxLog.v(tag,"OnSocketOpenSIP");
    	// The superclass opens and closes the SIP socket through these two callbacks.
    	m_objSocketSIP.OpenSocket(sListenIP, nListenPort);
    }

    @Override
    public void OnSocketCloseSIP() {
    	VaxLog.v(tag,"OnSocketCloseSIP");
    	m_objSocketSIP.CloseSocket();
    } 
    
    @Override
    public void OnSocketSendSIP(byte[] objData,int nDataSize,String sToIP,int nToPort){        	
    	// For messages over 10 bytes, the first 8 bytes are read with the default charset as a
    	// type tag. For example, a message starting "REGISTER " yields "REGISTER" and is also
    	// written to the file log.
    	if (objData != null && nDataSize > 10){
    	  String type=new String(objData,0,8);  
    	  if("REGISTER".equals(type)){
    		  FileUtils.writeVoipLogToFile(tag+" OnSocketSendSIP |type="+type);
    	   }
    	    VaxLog.v(tag,"OnSocketSendSIP +|nDataSize="+nDataSize+"|type="+type);
    	}
    	// Null or empty data is dropped silently. Otherwise AotImCom may encode it, and a null
    	// result sends the original bytes, matching the decoding in PostSocketRecvSIP.
    	if(objData == null || objData.length < 1){
    		
    	}else{
    		byte[] data_encode = AotImCom.getInstance().EncodeSip(objData, nDataSize);

    		if(data_encode == null){
    			m_objSocketSIP.SendData(objData, nDataSize, sToIP, nToPort);
    		}else{
    			m_objSocketSIP.SendData(data_encode, data_encode.length, sToIP, nToPort);
    		}
    	}
    }
    
    @Override
    public void OnSocketOpenRTP(int nLineNo, String  sListenIP, int  nListenPort) {
      	VaxLog.v(tag,"OnSocketOpenRTP nLineNo="+nLineNo);
      	// A new SocketRTP is created on every open and replaces whatever the slot held. nLineNo
      	// must be below the line count given at initialization.
      	m_aSocketRTP[nLineNo] = new SocketRTP(this);
    	m_aSocketRTP[nLineNo].OpenSocket(sListenIP, nListenPort);
    	m_aSocketRTP[nLineNo].SetLineNo(nLineNo);
    }
    
    @Override
    public void OnSocketCloseRTP(int nLineNo) {
    	VaxLog.v(tag,"OnSocketCloseRTP");
    	// Closes the socket but leaves it in its slot; the next OnSocketOpenRTP for this line
    	// replaces it.
    	m_aSocketRTP[nLineNo].CloseSocket();
    }
    
    @Override
    public void OnSocketSendRTP(int nLineNo, byte[] aData, int nDataSize, String sToIP, int nToPort) {
    	// Sends on the line's own socket, not on m_objSocketRTP.
    	m_aSocketRTP[nLineNo].SendData(aData, nDataSize, sToIP, nToPort);
    }
    
    
    
    /**
     * Entry point for captured microphone PCM. It logs its thread once per media session, then
     * feeds PostMicDataPCM, which drops null buffers.
     */
    public void postMicData(byte[] aData, int nDataSize) {
    	if(isFirstMic){
    		isFirstMic = false;
    		VaxLog.v(tag, "postMicData thread"+Thread.currentThread().toString());
    	}
    	PostMicDataPCM(aData, nDataSize);        	
    }
    
    
    @Override
    public void OnOpenMediaDevice(int nLineNo, int nDeviceMIC, int nDeviceSPK) {
    	VaxLog.v(tag,"OnOpenMediaDevice");    	
    	// Opens the speaker before the microphone. Both helpers are shared by every line.
    	m_objMediaSpk.OpenSpk();
    	m_objMediaMic.OpenMic();     		
    }
       
    @Override
    public void OnCloseMediaDevice(int nLineNo) {
    	VaxLog.v(tag,"OnCloseMediaDevice");
    	// Resetting the flags makes the next media session log its mic and speaker threads again.
    	isFirstSpk  = true;
    	isFirstMic  = true;
    	m_objMediaSpk.CloseSpk();
    	m_objMediaMic.CloseMic();     	
    }    
    
    
    @Override
    public void OnSpkDataPCM(byte[] aData, int nDataSize) {        	
    	if(isFirstSpk){
    		isFirstSpk = false;
    		VaxLog.v(tag, "OnSpkDataPCM thread"+Thread.currentThread().toString());
    	}          	
    	// PCM from the superclass is played through MediaSPK.
    	m_objMediaSpk.PlaySpk(aData,nDataSize);        	
    }
        
    @Override
    public void OnHoldCall(int nLineNo){
    	
    	// Hold events go to the listener's lowercase onHoldCall and onUnHoldCall methods.
    	m_objVaxThread.onHoldCall(nLineNo);
    }

    @Override
    public void OnUnHoldCall(int nLineNo){
    	
    	m_objVaxThread.onUnHoldCall(nLineNo);
    }
    
}
