/*
 * Wraps a SIP user agent that runs on a VaxThread, and forwards most call, line, codec and audio
 * operations straight to that thread. Initialization and registration are guarded by flags and
 * locks kept in the shared VaxStatus singleton. The agent reports events back through the On...
 * callbacks, which update VaxStatus, send registration broadcasts, save call records and start or
 * stop sounds through one static MediaPlayer. Once a call connects, a Handler polls jitter
 * counters every 500 ms for call-state broadcasts, and a number-location lookup is started;
 * pending lookups are aborted whenever a call is dialed, rejected, taken or ended. The constructor
 * starts the thread and a phone-state listener, and onDestory must later remove both.
 */
package cn.calnotra.voipnew;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.calnotra.activity.IncomingActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.numberaddress.NumberAddressControl;
import cn.calnotra.lib.httpinterface.numberaddress.NumberAddressParser;
import cn.calnotra.lib.httpinterface.numberaddress.NumberAddressResponseModel;
import cn.calnotra.manager.VoipManager;
import cn.calnotra.notification.NotificationCall;
import cn.calnotra.receiver.CallReceiverHandle;
import cn.calnotra.receiver.VoipRegistReceiverHandle;
import cn.calnotra.service.VoipService;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SimbaLog;
import cn.garvavan.activity.R;

import com.lorrolio.dev.lib.VaxLog;

import java.io.IOException;

/**
 * 对VaxSIPUserAgent的进一步封装
 * <p>
 * 主要对sip状态进行监控和切换
 * <p>
 * 发送广播，对所有状态进行通知
 * <p>
 * 播放电话铃声
 */
public class VaxVoIP implements OnErrorListener, OnSuccessListener {

    public static final String TAG = "VaxVoIP";
    /**
     * 默认总共只有一条sip 通道
     */
    public static final int TOTAL_LINE_COUNT = 1;
    /**
     * Codec numbers handed to SelectVoiceCodec, DeselectVoiceCodec and SetVoiceCodec; the
     * declaration order does not match the numeric order, so always use the constant rather than
     * its position in this list.
     */
    public static final int Opus_CodecNo = 4;
    public static final int G711U_CodecNo = 0;
    public static final int G711A_CodecNo = 1;
    public static final int GSM_CodecNo = 2;
    public static final int iLBC_CodecNo = 3;
    /**
     * 采用第一条通道传输数据。
     */
    public static final int nLineNo = 0;
    /**
     * Default device ids for DialCall, Connect and AcceptCall; the value -1 is passed through to
     * the thread unchanged.
     */
    public static final int nInputDeviceId = -1;
    public static final int nOutputDeviceId = -1;

    /**
     * Shared singleton holding the init and registration flags, their locks, the current call id
     * and number, and the signal figures; callbacks here read it before and after delegating to
     * it, so the order of those reads matters.
     */
    VaxStatus m_objVaxStatus = VaxStatus.getInstance();

    /**
     * Built with this object so the agent's events come back into the On... methods below; it is
     * started in the constructor and stopped in onDestory.
     */
    VaxThread m_objVaxThread = new VaxThread(this);

    Context mContext = null;

    /**
     * Number-location request objects: the control is created once and reused, the parser is
     * replaced for each request and read again in onSuccess.
     */
    NumberAddressControl control_numberAddress;
    NumberAddressParser parser_numberAddress;
    NumberAddressResponseModel respone_numberAddress;

    /**
     * Non-null while a number-location lookup is pending or not yet cancelled;
     * startGetNumberAddress does nothing while it is set, so cacelAjax must run before a new
     * lookup can start.
     */
    Ajax ajax = null;

    /**
     * ajax最大重发次数
     */
    private final int ajaxSendMaxTimes = 3;
    /**
     * Failed attempts for the current lookup, counted by onError and onSuccess and reset to zero
     * by cacelAjax.
     */
    private int ajaxSendTimes = 0;

    private static AudioManager mAudioManager;

    /**
     * Fetched lazily from SimbaApplication.mContext, so that context must be set before the first
     * call; used by the static sound methods, which have no instance context.
     */
    public static AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) SimbaApplication.mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }

    /**
     * 启动VaxThread并监听系统电话状态
     *
     * @param mContext 应用的Context
     */
    public VaxVoIP(Context mContext) {
        super();
        this.mContext = mContext;

        // The thread is started before the listener is registered, so the agent is running by the
        // time any phone-state event arrives.
        m_objVaxThread.Start();

        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Registers phoneStateListener for call-state changes; onDestory unregisters it with
        // LISTEN_NONE using the same listener object.
        mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void onDestory() {
        // Teardown order: abort any lookup first so no callback runs against a stopping agent,
        // stop listening for phone state, then stop the thread.
        cacelAjax();
        mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        m_objVaxThread.onDestory();

    }

    /**
     * 反初始化
     */
    public void VaxUnInit() {
        // Shares lock_init with VaxInit so the isInited check cannot interleave with an init's
        // flag check; status is cleared before the thread is uninitialized, and nothing happens
        // when isInited is false.
        synchronized (m_objVaxStatus.lock_init) {

            if (VaxStatus.getInstance().isInited) {
                m_objVaxStatus.clearAllStatus();
                m_objVaxThread.VaxUnInit();
                VaxLog.v(TAG, "VaxUnInit() isiniting=" + m_objVaxStatus.isIniting + "isInited="
                        + m_objVaxStatus.isInited);
            }
        }
    }

    public void forceUnInit() {
        // Unlike VaxUnInit, this takes no lock and leaves every VaxStatus flag as it is, calling
        // the thread's uninit directly.
        FileUtils.writeVoipDebugToFile(TAG + " forceUnInit()");
        m_objVaxThread.VaxUnInit();
    }

    /**
     * 注册在服务器上
     *
     * @return 始终返回 false，注册结果通过回调通知
     */
    public boolean registerToProxy() {

        // The check and the setting of isReging happen together under lock_reg, so of two
        // concurrent callers only one gets past it; the other sees isReging and returns false
        // without touching the agent.
        synchronized (m_objVaxStatus.lock_reg) {

            if (m_objVaxStatus.isReging || m_objVaxStatus.isRegSuccess) {
                VaxLog.v(TAG, "registerToProxy reging=" + m_objVaxStatus.isReging + "regsucc="
                        + m_objVaxStatus.isRegSuccess);
                return false;
            }

            VaxLog.v(TAG, "registerToProxy reging=" + m_objVaxStatus.isReging);
            m_objVaxStatus.isReging = true;
        }

        // Called after the lock is released so the agent call does not hold lock_reg; the outcome
        // arrives later through the On...Register callbacks.
        m_objVaxThread.regiserToProxy();
        boolean regOpt = false;

        if (regOpt) {
            m_objVaxStatus.isReging = false;
        }

        return false;
    }

    /**
     * 发送保活心跳包
     */
    public void sendSelfSIP() {
        m_objVaxThread.sendSelfSIP();
    }

    /**
     * 反注册服务器
     *
     * @return 已在注册中或尚未注册成功时返回 false，否则返回 true
     */
    public boolean unRegisterToProxy() {

        // Only a registered, idle state may unregister: while registering or when not registered
        // this returns false at once. Both flags are flipped under the lock, so a registerToProxy
        // arriving mid-unregister sees isReging and backs off.
        synchronized (m_objVaxStatus.lock_reg) {

            if (m_objVaxStatus.isReging || !m_objVaxStatus.isRegSuccess) {
                return false;
            }
            m_objVaxStatus.isReging = true;
            m_objVaxStatus.isRegSuccess = false;
        }
        // isReging is cleared whatever the thread returns; a failed unregister is only written to
        // the exception log, and the method still returns true.
        boolean b_opt = m_objVaxThread.unRegistToProxy();
        m_objVaxStatus.isReging = false;

        if (!b_opt) {
            FileUtils.writeVoipExcToFile(true, "unRegistToProxy opt false");
        }

        return true;
    }

    /**
     * Returns true at once, without using its arguments, when init is running or done. Otherwise
     * isIniting is set under lock_init and the slow thread init runs outside the lock; isInited is
     * set only on success and isIniting is cleared either way, so a failed init can be retried.
     */
    public boolean VaxInit(String sUserName, String sDisplayName, String sAuthLogin, String sAuthPass, String sDomian, String sSIPProxy,
                           boolean bRegister, int nTotalLines) {
        boolean m_bOptInit;

        synchronized (m_objVaxStatus.lock_init) {
            /**
             * 如果没有运行就赶紧运行，否则就直接返回true
             */
            if (m_objVaxStatus.isIniting || m_objVaxStatus.isInited) {
                VaxLog.v(TAG, "VaxInit() isiniting=" + m_objVaxStatus.isIniting + "isInited=" + m_objVaxStatus.isInited);
                return true;
            }
            VaxLog.v(TAG, "VaxInit() isiniting=" + m_objVaxStatus.isIniting);
            m_objVaxStatus.isIniting = true;
        }

        m_bOptInit = m_objVaxThread.vaxInit(sUserName, sDisplayName, sAuthLogin, sAuthPass, sDomian, sSIPProxy, bRegister, nTotalLines);

        if (m_bOptInit) {
            m_objVaxStatus.isInited = true;
        } else {
            FileUtils.writeVoipLogToFile(TAG + " VaxInit  false");
        }

        m_objVaxStatus.isIniting = false;
        return m_bOptInit;
    }


    public boolean DialCall(int nLineNo, String sDialNo, int nInputDeviceId, int nOutputDeviceId) {
        // currentPhoneNum keeps the number as given, for later lookup and the failure screen,
        // while the agent receives only the form from RegexUtils.removeNonNumber; the pending
        // lookup is aborted so OnConnected can start a fresh one.
        VaxLog.v(TAG, "DialCall()--nLineNo=" + nLineNo + (",sDialNo=" + sDialNo));
        m_objVaxStatus.currentPhoneNum = sDialNo;
        String newNum = RegexUtils.removeNonNumber(sDialNo);
        cacelAjax();
        return m_objVaxThread.DialCall(nLineNo, newNum, nInputDeviceId, nOutputDeviceId);
    }

    public boolean Connect(int nLineNo, String sToURI, int nInputDeviceId, int nOutputDeviceId) {
        VaxLog.v(TAG, "Connect()--nLineNo=" + nLineNo + (",sToURI=" + sToURI));
        return m_objVaxThread.Connect(nLineNo, sToURI, nInputDeviceId, nOutputDeviceId);
    }

    public boolean Disconnect(int nLineNo) {
        VaxLog.v(TAG, "Disconnect()--nLineNo=" + nLineNo);
        cacelAjax();
        return m_objVaxThread.Disconnect(nLineNo);
    }

    public boolean AcceptCall(int nLineNo, String sCallId, int nInputDeviceId, int nOutputDeviceId) {
        VaxLog.v(TAG, "AcceptCall()--nLineNo=" + nLineNo + (",sCallId=" + sCallId));
        // Stops the incoming ringtone before answering, so it does not keep playing once audio
        // flows.
        endMediaPlay();
        return m_objVaxThread.AcceptCall(nLineNo, sCallId, nInputDeviceId, nOutputDeviceId);
    }

    public boolean RejectCall(String sCallId) {
        VaxLog.v(TAG, "RejectCall()--,sCallId=" + sCallId);
        // The call record is saved before clearCallStatus runs, then the lookup and sound are
        // stopped before the agent rejects the call.
        VoipManager.saveCurrentCallRecordToDB();
        cacelAjax();
        m_objVaxStatus.clearCallStatus();
        endMediaPlay();
        return m_objVaxThread.RejectCall(sCallId);
    }

    public boolean RejectCallForSecond(String sCallId) {
        // Rejects without saving a record, clearing status or stopping sound; OnIncomingCall uses
        // it for a second call so the call already in progress keeps its state.
        VaxLog.v(TAG, "RejectCallForSecond()--,sCallId=" + sCallId);
        return m_objVaxThread.RejectCall(sCallId);
    }

    public boolean JoinTwoLine(int nLineNoA, int nLineNoB) {
        return m_objVaxThread.JoinTwoLine(nLineNoA, nLineNoB);
    }

    /**
     * 按用户名转接通话
     */
    public boolean TransferCallEx(int nLineNo, String sToUserName) {
        return m_objVaxThread.TransferCallEx(nLineNo, sToUserName);
    }

    public boolean TransferCall(int nLineNo, String sToURI) {
        return m_objVaxThread.TransferCall(nLineNo, sToURI);
    }

    public boolean HoldLine(int nLineNo) {
        VaxLog.v(TAG, "HoldLine()--nLineNo=" + nLineNo);
        return m_objVaxThread.HoldLine(nLineNo);
    }

    public boolean UnHoldLine(int nLineNo) {
        return m_objVaxThread.UnHoldLine(nLineNo);
    }

    public boolean IsLineConnected(int nLineNo) {
        VaxLog.v(TAG, "islineConnected()--nLineNo=" + nLineNo);
        return m_objVaxThread.IsLineConnected(nLineNo);
    }

    public boolean IsLineOpen(int nLineNo) {
        return m_objVaxThread.IsLineOpen(nLineNo);
    }

    public boolean IsLineBusy(int nLineNo) {
        return m_objVaxThread.IsLineBusy(nLineNo);
    }

    public boolean IsLineHold(int nLineNo) {
        return m_objVaxThread.IsLineHold(nLineNo);
    }

    public boolean OpenLine(int nLineNo, boolean bBindToRTPRxIP, String sRTPRxIP, int nRTPRxPort) {
        VaxLog.v(TAG, "OpenLine()--nLineNo=" + nLineNo + (",bBindToRTPRxIP=" + bBindToRTPRxIP));
        return m_objVaxThread.OpenLine(nLineNo, bBindToRTPRxIP, sRTPRxIP, nRTPRxPort);
    }

    public boolean DigitDTMF(int nLineNo, int nDigit) {
        VaxLog.v(TAG, "DigitDTMF()--nLineNo=" + nLineNo + (",nDigit=" + nDigit));
        // Logs the calling thread along with the digit.
        VaxLog.v(TAG, "DigitDTMF,thread=" + Thread.currentThread().toString());
        return m_objVaxThread.DigitDTMF(nLineNo, nDigit);
    }

    public void DeselectAllVoiceCodec() {
        // This and the methods down to IgnoreCall forward to VaxThread and return its result
        // unchanged; none of them touch VaxStatus or this object's fields.
        m_objVaxThread.DeselectAllVoiceCodec();
    }

    public void SelectAllVoiceCodec() {
        m_objVaxThread.SelectAllVoiceCodec();
    }

    public boolean DeselectVoiceCodec(int nCodecNo) {
        return m_objVaxThread.DeselectVoiceCodec(nCodecNo);
    }

    public boolean SelectVoiceCodec(int nCodecNo) {
        return m_objVaxThread.SelectVoiceCodec(nCodecNo);
    }

    public boolean EnableKeepAlive(int nSeconds) {
        return m_objVaxThread.EnableKeepAlive(nSeconds);
    }

    public void DisableKeepAlive() {
        m_objVaxThread.DisableKeepAlive();
    }

    public boolean SetLicenceKey(String sLicenceKey) {
        return m_objVaxThread.SetLicenceKey(sLicenceKey);
    }

    public int GetVaxObjectError() {
        return m_objVaxThread.GetVaxObjectError();
    }


    public boolean MuteLineMIC(int nLineNo, boolean bEnable) {
        return m_objVaxThread.MuteLineMIC(nLineNo, bEnable);
    }

    public boolean MuteLineSPK(int nLineNo, boolean bEnable) {
        return m_objVaxThread.MuteLineSPK(nLineNo, bEnable);
    }

    public boolean MicSetSoftBoost(boolean bEnable) {
        return m_objVaxThread.MicSetSoftBoost(bEnable);
    }

    public boolean MicGetSoftBoost() {
        return m_objVaxThread.MicGetSoftBoost();
    }

    public boolean SpkSetSoftBoost(boolean bEnable) {
        return m_objVaxThread.SpkSetSoftBoost(bEnable);
    }

    public boolean SpkGetSoftBoost() {
        return m_objVaxThread.SpkGetSoftBoost();
    }

    public boolean MicSetAutoGain(int nValue) {
        return m_objVaxThread.MicSetAutoGain(nValue);
    }

    public int MicGetAutoGain() {
        return m_objVaxThread.MicGetAutoGain();
    }

    public boolean SpkSetAutoGain(int nValue) {
        return m_objVaxThread.SpkSetAutoGain(nValue);
    }

    public int SpkGetAutoGain() {
        return m_objVaxThread.SpkGetAutoGain();
    }

    public boolean VoiceChanger(int nPitch) {
        return m_objVaxThread.VoiceChanger(nPitch);
    }

    public boolean SetEchoCancellation(boolean bEnable) {
        return m_objVaxThread.SetEchoCancellation(bEnable);
    }

    public boolean GetEchoCancellation() {
        return m_objVaxThread.GetEchoCancellation();
    }

    public boolean DonotDisturb(boolean bEnable) {
        return m_objVaxThread.DonotDisturb(bEnable);
    }

    public boolean SpeakerPhone(boolean bEnable) {
        return m_objVaxThread.SpeakerPhone(bEnable);
    }

    public boolean DiagnosticLog(boolean bEnable) {
        return m_objVaxThread.DiagnosticLog(bEnable);
    }

    public void SetLocalPortSIP(int nPortSIP) {
        m_objVaxThread.SetLocalPortSIP(nPortSIP);
    }

    public void SetLocalPortRTP(int nPortRTP) {
        m_objVaxThread.SetLocalPortRTP(nPortRTP);
    }

    public void SetVoiceCodec(boolean bEnable, int nCodecNo) {
        m_objVaxThread.SetVoiceCodec(bEnable, nCodecNo);
    }

    public int GetFreeLine() {
        return m_objVaxThread.GetFreeLine();
    }

    public void SetSpeakerState(boolean bSpeakerState) {
        m_objVaxThread.SetSpeakerState(bSpeakerState);
    }

    public boolean IsSpeakerOn() {
        return m_objVaxThread.IsSpeakerOn();
    }

    public void MuteMic(boolean bMute) {
        m_objVaxThread.MuteMic(bMute);
    }

    public boolean IsMuteMic() {
        return m_objVaxThread.IsMuteMic();
    }

    public boolean IsDonotDisturb() {
        return m_objVaxThread.IsDonotDisturb();
    }

    public void MuteSpk(boolean bMute) {
        m_objVaxThread.MuteSpk(bMute);
    }

    public boolean IsMuteSpk() {
        return m_objVaxThread.IsMuteSpk();
    }

    public void IgnoreCall() {
        m_objVaxThread.IgnoreCall();
    }

    public void OnSuccessToRegister() {
        // isRegSuccess is read before m_objVaxStatus handles the event, so the success broadcast goes
        // out only when the previous state was not registered.
        if (!m_objVaxStatus.isRegSuccess) {
            VoipRegistReceiverHandle.sendBroad(VoipRegistReceiverHandle.RegistState_success, mContext);
        }
        VaxLog.v(TAG, "OnSuccessToRegister()--");
        m_objVaxStatus.OnSuccessToRegister();
    }

    public void OnSuccessToReRegister() {
        // Same rule as OnSuccessToRegister: the success broadcast is sent only when isRegSuccess
        // was false before VaxStatus handles the event.
        if (!m_objVaxStatus.isRegSuccess) {
            VoipRegistReceiverHandle.sendBroad(VoipRegistReceiverHandle.RegistState_success, mContext);
        }
        VaxLog.v(TAG, "OnSuccessToReRegister()--");
        m_objVaxStatus.OnSuccessToReRegister();

    }

    /**
     * 成功从服务器反注册
     */
    public void OnSuccessToUnRegister() {
        // No broadcast here; only VaxStatus is informed.
        VaxLog.v(TAG, "OnSuccessToUnRegister()--");
        m_objVaxStatus.OnSuccessToUnRegister();
    }

    public void OnTryingToRegister() {
        VaxLog.v(TAG, "OnTryingToRegister()--");
        m_objVaxStatus.OnTryingToRegister();
    }

    public void OnTryingToReRegister() {
        VaxLog.v(TAG, "OnTryingToReRegister()--");
        m_objVaxStatus.OnTryingToReRegister();
    }

    public void OnTryingToUnRegister() {
        VaxLog.v(TAG, "OnTryingToUnRegister()--");
        m_objVaxStatus.OnTryingToUnRegister();
    }

    /**
     * 注册失败，之前已注册成功时发送断开广播
     */
    public void OnFailToRegister(int nStatusCode, String sReasonPhrase) {
        // The failure broadcast goes out only when the previous state was registered.
        if (m_objVaxStatus.isRegSuccess) {
            VoipRegistReceiverHandle.sendBroad(VoipRegistReceiverHandle.RegistState_false, mContext);
        }
        VaxLog.v(TAG, "OnFailToRegister()--nStatusCode=" + nStatusCode + (",sReasonPhrase=" + sReasonPhrase));
        m_objVaxStatus.OnFailToRegister(nStatusCode, sReasonPhrase);
    }

    public void OnFailToReRegister(int nStatusCode, String sReasonPhrase) {
        // As in OnFailToRegister, the disconnect broadcast depends on isRegSuccess as read before
        // VaxStatus handles the failure; once it is false, further failures send nothing.
        if (m_objVaxStatus.isRegSuccess) {
            VoipRegistReceiverHandle.sendBroad(VoipRegistReceiverHandle.RegistState_false, mContext);
        }
        VaxLog.v(TAG, "OnFailToReRegister()--nStatusCode=" + nStatusCode + (",sReasonPhrase=" + sReasonPhrase));
        m_objVaxStatus.OnFailToReRegister(nStatusCode, sReasonPhrase);
    }

    /**
     * 反注册失败
     */
    public void OnFailToUnRegister(int nStatusCode, String sReasonPhrase) {
        VaxLog.v(TAG, "OnFailToUnRegister()--nStatusCode=" + nStatusCode + (",sReasonPhrase=" + sReasonPhrase));
        m_objVaxStatus.OnFailToUnRegister(nStatusCode, sReasonPhrase);
    }

    /**
     * 正在拨打的回调
     */
    public void OnDialing(int nLineNo, String sDialNo) {
        VaxLog.v(TAG, "OnDialing()--nLineNo=" + nLineNo);
    }

    public void OnAccepting(int nLineNo) {
        VaxLog.v(TAG, "OnAccepting()--nLineNo=" + nLineNo);
    }

    /**
     * 挂电话之后的回调
     */
    public void OnEndCall(int nLineNo) {
        // Aborts the lookup and stops the timing loop first, so no jitter broadcast follows the
        // end of the call; notifications are then cancelled and the record saved before VaxStatus
        // handles the end, and the sound is stopped last. OnDisconnectCall also ends up here.
        cacelAjax();
        endTiming();

        VaxLog.v(TAG, "OnEndCall()--nLineNo=" + nLineNo);
        //取消通话通知栏
        NotificationCall.canelAll(mContext);
        //保存通话记录
        VoipManager.saveCurrentCallRecordToDB();
        m_objVaxStatus.OnEndCall(nLineNo);
        endMediaPlay();
    }

    public void OnConnecting(int nLineNo) {
        VaxLog.v(TAG, ("OnConnecting()--nLineNo=" + nLineNo));
        // Blocks the calling thread for 100 ms before ringback starts; playCallRing stops any
        // earlier sound itself.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        playCallRing();
        m_objVaxStatus.OnConnecting(nLineNo);
    }

    public void OnTryingToHold(int nLineNo) {
        m_objVaxStatus.OnTryingToHold(nLineNo);

    }

    public void OnTryingToUnHold(int nLineNo) {
        m_objVaxStatus.OnTryingToUnHold(nLineNo);
    }

    public void OnFailToHold(int nLineNo) {
        m_objVaxStatus.OnFailToHold(nLineNo);
    }

    /**
     * 解除保持失败
     */
    public void OnFailToUnHold(int nLineNo) {
        m_objVaxStatus.OnFailToUnHold(nLineNo);
    }

    /**
     * 保持成功
     */
    public void OnSuccessToHold(int nLineNo) {
        m_objVaxStatus.OnSuccessToHold(nLineNo);
    }

    public void OnSuccessToUnHold(int nLineNo) {
        m_objVaxStatus.OnSuccessToUnHold(nLineNo);
    }

    /**
     * 拨打电话的失败回调
     */
    public void OnFailToConnect(int nLineNo) {
        m_objVaxStatus.OnFailToConnect(nLineNo);
        VaxLog.v(TAG, "OnFailToConnect()--nLineNo=" + nLineNo);
        // Set after VaxStatus.OnFailToConnect, so this text is the value left in
        // failureResponseStr; the failure prompt then plays once and releases itself.
        m_objVaxStatus.failureResponseStr = "呼叫失败()";
        playMediaNoCloseUIBroad(R.raw.call_failed);
    }

    public void OnIncomingCall(String sCallId, String sDisplayName, String sUserName, String sFromURI,
                               String sToURI) {
        VaxLog.v(TAG, "OnIncomingCall()--sCallId=" + sCallId + (",sDisplayName=" + sDisplayName));

        // An incoming call is taken only when nothing is connected or connecting and
        // callId_current is empty. For example, a call arriving during a connected call goes to
        // RejectCallForSecond and leaves the first call's state unchanged.
        if (!m_objVaxStatus.isConnected && !m_objVaxStatus.isConnecting
                && "".equals(m_objVaxStatus.callId_current)) {
            // The incoming screen is started before VaxStatus records the call.
            showIncomingAct(sCallId, sUserName);

            m_objVaxStatus.OnIncomingCall(sCallId, sDisplayName, sUserName, sFromURI, sToURI);

            cacelAjax();

        } else {
            RejectCallForSecond(sCallId);
            VaxLog.v(TAG, "OnIncomingCall()--rejectcall,,," + sCallId);
        }
    }

    public void OnIncomingCallRingingStart(String sCallId) {
        VaxLog.v(TAG, "OnIncomingCallRingingStart()--sCallId=" + sCallId);

        // Ringing events are handled only when no call is current or the id matches the current
        // one, so events for a rejected second call are ignored.
        if ("".equals(m_objVaxStatus.callId_current)
                || sCallId.equals(m_objVaxStatus.callId_current)) {
            m_objVaxStatus.OnIncomingCallRingingStart(sCallId);

        }
    }

    public void OnIncomingCallRingingStop(String sCallId) {
        VaxLog.v(TAG, "OnIncomingCallRingingStop()--sCallId=" + sCallId);

        if ("".equals(m_objVaxStatus.callId_current)
                || sCallId.equals(m_objVaxStatus.callId_current)) {

            // Ringing stopped for the current call: the record is saved and the ringtone stopped,
            // then IncomingActivity.isEndNow is set under its lock before VaxStatus handles the
            // event.
            VoipManager.saveCurrentCallRecordToDB();

            endMediaPlay();
            synchronized (IncomingActivity.lock_obj) {
                IncomingActivity.isEndNow = true;
            }
            m_objVaxStatus.OnIncomingCallRingingStop(sCallId);
        }
    }

    /**
     * With bMute true, requests transient audio focus on STREAM_MUSIC; with false, abandons it.
     * Both use a null listener, so the abandon matches the request. Returns true only when the
     * result is AUDIOFOCUS_REQUEST_GRANTED, and false for a null context.
     */
    public static boolean muteAudioFocus(Context context, boolean bMute) {
        boolean bool = false;
        if (context != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (bMute) {
                int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    bool = true;
                } else {
                    bool = false;
                }
            } else {
                int result = am.abandonAudioFocus(null);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    bool = true;
                } else {
                    bool = false;
                }
            }
        }
        return bool;
    }


    public void OnConnected(int nLineNo, String sTxRTPIP, int nTxRTPPort, String sCallId) {
        VaxLog.v(TAG, "OnConnected()--nLineNo=" + nLineNo + ",sCallId=" + sCallId);
        try {
            // Any exception from the focus request is ignored so the connect handling still runs.
            muteAudioFocus(mContext, true);
        } catch (Exception e) {
        }
        // Starts the 500 ms timing loop before the lookup is chosen.
        startTiming();
        String newNum = RegexUtils.removeNonNumber(m_objVaxStatus.currentPhoneNum);
        boolean isSimbaNumber = UserCacheManager.getInstance().isSimbaNumber(newNum);
        // The old lookup is cleared first, because startGetNumberAddress ignores new requests
        // while ajax is set.
        cacelAjax();
        // Numbers found in the user cache or matched by isWeizhiSimbaNumber are looked up by the
        // other side's IP with a null number; any other number is looked up by its digits with an
        // empty IP.
        if (isSimbaNumber || CommonUtil.isWeizhiSimbaNumber(newNum)) {
            startGetNumberAddress(m_objVaxStatus.getIp_otherSide(), null);
        } else {//非内部号码，按号码查询归属地
            startGetNumberAddress("", newNum);
        }

        m_objVaxStatus.OnConnected(nLineNo, sTxRTPIP, nTxRTPPort, sCallId);
        // Ringback is stopped only after VaxStatus has recorded the connection.
        endMediaPlay();
    }

    public void OnDisconnectCall(int nLineNo) {
        VaxLog.v(TAG, "OnDisconnectCall()--nLineNo=" + nLineNo);
        OnEndCall(nLineNo);
    }

    public void OnProvisionalResponse(int nLineNo, int nStatusCode, String sReasonPharase) {
        VaxLog.v(TAG, "OnProvisionalResponse()--nLineNo=" + nLineNo + (",nStatusCode=" + nStatusCode));

        // For SIP 183 Session Progress, local ringback stops only when the far end supplies its
        // own ring (isHaveRemoteRing), so both are not heard at once.
        if (nStatusCode == 183) {
            if (m_objVaxStatus.isHaveRemoteRing) {
                endMediaPlay();
            }

        }

        m_objVaxStatus.OnProvisionalResponse(nLineNo, nStatusCode, sReasonPharase);
    }

    /**
     * 呼叫失败的回调，487（请求已取消）不做处理
     */
    public void OnFailureResponse(int nLineNo, int nStatusCode, String sReasonPharase) {
        VaxLog.v(TAG, "OnFailureResponse()--nLineNo=" + nLineNo + "|" + "nStatusCode=" + nStatusCode);
        // 487 Request Terminated is ignored entirely; any other failure unmutes the mic, clears
        // isSilence, saves the record and reports the failure.
        if (nStatusCode != 487) {
            VoipService.getAudioManager().setMicrophoneMute(false);
            //取消静音
            VaxStatus.getInstance().isSilence = false;
            VoipManager.saveCurrentCallRecordToDB();
            // The number is read before VaxStatus handles the failure, and tempPhone gets that
            // value for the failure screen marked by isNeedCallfaseUI.
            String callnum = m_objVaxStatus.currentPhoneNum;
            m_objVaxStatus.OnFailureResponse(nLineNo, nStatusCode, sReasonPharase);
            NotificationCall.getInstance().cancelNotificationCall();
            /**
             * 标记需要显示呼叫失败界面
             */
            VaxStatus.getInstance().isNeedCallfaseUI = true;
            VaxStatus.getInstance().tempPhone = callnum;
            playMediaNoCloseUIBroad(R.raw.call_failed);

        }
    }

    public void OnRedirectResponse(int nLineNo, int nStatusCode, String sReasonPharase, String sContact) {
        VaxLog.v(TAG, "OnRedirectResponse()--nLineNo=" + nLineNo);
        m_objVaxStatus.OnRedirectResponse(nLineNo, nStatusCode, sReasonPharase, sContact);
    }

    public void OnCallTransferAccepted(int nLineNo) {
        VaxLog.v(TAG, "OnCallTransferAccepted()--nLineNo=" + nLineNo);
        m_objVaxStatus.OnCallTransferAccepted(nLineNo);
    }

    public void OnFailToTransfer(int nLineNo, int nStatusCode, String sReasonPharase) {
        VaxLog.v(TAG, "OnFailToTransfer()--nLineNo=" + nLineNo);
        m_objVaxStatus.OnFailToTransfer(nLineNo, nStatusCode, sReasonPharase);
    }

    public void OnIncomingDiagnostic(String sMsgSIP, String sFromIP, int nFromPort) {
        m_objVaxStatus.OnIncomingDiagnostic(sMsgSIP, sFromIP, nFromPort);
    }

    public void OnOutgoingDiagnostic(String sMsgSIP, String sToIP, int nToPort) {
        m_objVaxStatus.OnOutgoingDiagnostic(sMsgSIP, sToIP, nToPort);
    }

    private void showIncomingAct(String sCallId, String sUserName) {
        Intent intent = new Intent(mContext, IncomingActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not
        // an Activity; SINGLE_TOP reuses the incoming screen if it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("callPtr", sCallId);
        intent.putExtra("caller", sUserName);

        mContext.startActivity(intent);
        // Cleared after the start so the incoming screen does not treat the new call as already
        // ended.
        IncomingActivity.isEndNow = false;

    }

    /**
     * 播放来电声音
     */
    public void playInComingRing() {
        // Loops until endMediaPlay is called. In silent ringer mode it still plays, but at volume
        // 0; if create returns null, nothing plays and only a log line is written.
        mMediaPlayer = MediaPlayer.create(mContext, R.raw.callin);
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(true);
            if (VoipService.getAudioManager().getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                mMediaPlayer.setVolume(0, 0);
            }
            mMediaPlayer.start();
        } else {
            SimbaLog.v(TAG, "MediaPlayer create(R.raw.callin) false");
        }

    }

    /**
     * Single shared slot for the ringtone, ringback or prompt player; endMediaPlay stops whichever
     * one was stored last.
     */
    private static MediaPlayer mMediaPlayer;

    /**
     * 结束播放
     */
    public synchronized static void endMediaPlay() {

        // Returns the audio mode to MODE_NORMAL, then stops the player; stop sits in a try because
        // it can throw when the player is not in a playable state. Release and nulling sit in
        // finally, so they happen even if stop throws.
        getAudioManager().setMode(AudioManager.MODE_NORMAL);
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            VaxLog.v(TAG, "结束播放");
        }
    }

    /**
     * 呼叫等待铃声
     */
    public static void playCallRing() {

        // Stops any current sound first, so only one player occupies the static slot.
        endMediaPlay();

        mMediaPlayer = new MediaPlayer();

        Resources res = SimbaApplication.mContext.getResources();
        AssetFileDescriptor afd = res.openRawResourceFd(R.raw.callout);
        // 使用听筒播放
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        try {
            // If setDataSource or prepare throws, the exception is only printed and looping
            // playback is still attempted on the same player.
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mMediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.setLooping(true); // 设置循环播放
        mMediaPlayer.start();
        getAudioManager().setSpeakerphoneOn(false);
    }

    /**
     * 播放消息声音
     *
     * @param resid 声音资源id
     */
    protected void playMediaNoCloseUIBroad(int resid) {
        try {
            // Stops the current sound and waits 100 ms before creating the prompt player;
            // MediaPlayer.create returns an already prepared player.
            endMediaPlay();
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            } catch (Error e) {
            }
            mMediaPlayer = MediaPlayer.create(SimbaApplication.mContext, resid);
            synchronized (mMediaPlayer) {
                mMediaPlayer.start();
                // When the prompt finishes, the player stops and releases itself, so a one-shot
                // prompt needs no endMediaPlay call.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer player) {
                        if (player != null) {
                            try {
                                synchronized (player) {
                                    player.stop();
                                    player.release();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // On a playback error the player is likewise stopped and released inside its own
                // lock.
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    public boolean onError(MediaPlayer player, int what, int extra) {
                        if (player != null) {
                            try {
                                synchronized (player) {
                                    player.stop();
                                    player.release();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * 通话接通后开始计时
     */
    private void startTiming() {
        VaxLog.v(TAG, "startTiming()");
        // Records talkStartTime and sets the flag before the first message, so the handler's flag
        // check passes on its first run.
        isStartTiming = true;
        m_objVaxStatus.talkStartTime = System.currentTimeMillis();
        timeHandler.sendEmptyMessage(0);
    }

    /**
     * 挂电话，结束计时
     */
    private void endTiming() {
        VaxLog.v(TAG, "endTiming()");
        isStartTiming = false;
        // Clearing the flag stops a message that is already being handled from posting the next
        // one, and removeCallbacksAndMessages drops any that are queued.
        timeHandler.removeCallbacksAndMessages(null);
    }

    protected Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isStartTiming) {
                m_objVaxStatus.signal_bufferNoPost = getJitterSizeBufferNoPost(0);
                m_objVaxStatus.signal_lost = getJitterCountPacketLost(0);
                m_objVaxStatus.signal_total = getJitterCountPacketTotal(0);
                CallReceiverHandle.sendBroad_handleConnectedTimeAndStates(1);
                timeHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
    };

    private boolean isStartTiming = false;
    private TelephonyManager mTelephonyManager = null;
    /**
     * Set true when the phone's own call state is ringing or off-hook, and false when it is idle.
     */
    private boolean bRingingPhoneState = false;

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    bRingingPhoneState = false;

                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    bRingingPhoneState = true;

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    bRingingPhoneState = true;

                    break;

                default:
                    break;
            }
        }
    };


    /**
     * 请求号码归属地
     */
    public synchronized void startGetNumberAddress(String ip, String phoneNumber) {
        if (ajax == null) {
            if (control_numberAddress == null) {
                control_numberAddress = new NumberAddressControl(mContext, 0);
            }
            parser_numberAddress = new NumberAddressParser();
            ajax = control_numberAddress.getNumberAddressWithContext(0, parser_numberAddress, this, this, ip, phoneNumber);
        }
    }


    private void cacelAjax() {
        // Aborts and drops the pending request, and resets the retry count to 0 so the next lookup
        // starts fresh.
        if (ajax != null) {
            ajax.abort();
            ajax = null;
        }
        ajaxSendTimes = 0;
    }

    @Override
    public void onError(Ajax ajax, Response response) {
        // Resends the failed request while the count stays below ajaxSendMaxTimes: counts 1 and 2
        // resend, count 3 stops, so one lookup gets at most two resends.
        ajaxSendTimes++;
        if (ajaxSendTimes < ajaxSendMaxTimes) {
            if (ajax != null) {
                ajax.send();
            }
        }
    }

    @Override
    public void onSuccess(Object v, Response response) {
        // The transport can succeed while the parser reports failure; that case is counted and
        // retried just like onError. On real success, the combined address is stored in VaxStatus
        // for display.
        if (parser_numberAddress.isSuccess()) {
            respone_numberAddress = (NumberAddressResponseModel) v;
            VaxStatus.getInstance().setNumberAddress(respone_numberAddress.getAllAddress());
        } else {
            ajaxSendTimes++;
            if (ajaxSendTimes < ajaxSendMaxTimes) {
                if (ajax != null) {
                    ajax.send();
                }
            }
            parser_numberAddress.getModel();
        }

    }


    public void onBeUnHoldCall(int m_nLineNo) {
        m_objVaxStatus.onBeUnHoldCall(0);
    }


    public void onBeHoldCall(int m_nLineNo) {
        m_objVaxStatus.onBeHoldCall(0);
    }

    public int getJitterCountPacketLost(int nLineNo) {
        return m_objVaxThread.getVaxSIPUserAgent().GetJitterCountPacketLost(nLineNo);
    }

    public int getJitterCountPacketTotal(int nLineNo) {
        return m_objVaxThread.getVaxSIPUserAgent().GetJitterCountPacketTotal(nLineNo);
    }

    public int getJitterSizeBufferNoPost(int nLineNo) {
        return m_objVaxThread.getVaxSIPUserAgent().GetJitterSizeBuffer(nLineNo);
    }

}
