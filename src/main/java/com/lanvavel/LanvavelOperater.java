/*
 * Bridges the native LanvaVel SIP engine and the app. Outgoing actions such as startup, invite,
 * answer, hangup, mute and DTMF go to static LanvaVel calls. OnLanvavelEvent callbacks update the
 * matching LanvaVelLineState and then broadcast through CallReceiverHandle or
 * VoipRegistReceiverHandle. Calls placed or received by the app use currentLine (1), so
 * getCurrentLineState returns the state that invite and the ring callbacks fill in. Call timing is
 * shared with AotImService through its static isStartTiming flag and timeHandler: it starts on
 * connect and stops on hangup or release. A finished call is written to the database through
 * saveRecordToDB, at most once per call as guarded by isHadSavaRecord.
 */
package com.lanvavel;

import android.content.res.AssetManager;
import android.media.AudioManager;
import android.util.Log;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.manager.VoipManager;
import cn.calnotra.receiver.CallReceiverHandle;
import cn.calnotra.receiver.VoipRegistReceiverHandle;
import cn.calnotra.service.AotImService;
import cn.calnotra.service.VoipService;

/**
 * Wraps the native LanvaVel calls and keeps per-line call state in lineStates, updated from
 * OnLanvavelEvent callbacks. Every line number, whether passed by a caller or a callback, indexes
 * lineStates directly, so it must lie in 0..4 or an ArrayIndexOutOfBoundsException is thrown.
 */
public class LanvavelOperater implements OnLanvavelEvent
{
    public final String TAG = "LanvavelOperater";

    public Object lanvavelLock = new Object();
    /**
     * Reset together by clearState; isRegSuccess is also set by the registration callbacks.
     */
    public boolean isInited = false;
    public String localIp = "";
    public boolean isIniting = false;
    public boolean isRegSuccess = false;

    /**
     * Fixed slot 1; because it is final, every invite and getCurrentLineState use the same
     * LanvaVelLineState.
     */
    public final int currentLine = 1;
    // 普通电话使用的线路，即 currentLine
    public final int COMMON_PHONE_LINE = currentLine;
    /**
     * Becomes the host part after "@" when invite builds a SIP URI, so it must be set before
     * dialing bare numbers.
     */
    public String sipServer ="";
    // 线路状态数组，来电去电使用 currentLine 对应的线路
    public LanvaVelLineState[] lineStates = {
            new LanvaVelLineState(),
            new LanvaVelLineState(),
            new LanvaVelLineState(),
            new LanvaVelLineState(),
            new LanvaVelLineState() };
    
    public int startup(String user, String password, String srv, String stun,
            String local_ip)
    {
     
        return LanvaVel.startup(user, password, srv, stun, local_ip);
    }

    public void cleanup()
    {
        LanvaVel.cleanup();
    }

    public void setEnableP2p(int enable)
    {
        LanvaVel.set_int_param("enable-p2p", enable);
    }

    public int load_resource(AssetManager am)
    {
        return LanvaVel.load_resource(am);
    }
    
    /**
     * Returns -1 for a null or empty number without touching any line state; otherwise returns the
     * native invite result unchanged.
     */
    public int invite(String calledNumber, String calledName)
    {
        int result = -1;
        if (calledNumber != null && !calledNumber.equals(""))
        {
            String formatCalledNum = LanvaVelUtil.formatPhoneNumberForCall(calledNumber);
            if (formatCalledNum != null && !formatCalledNum.startsWith("sip:"))
            {
                formatCalledNum = "sip:" + formatCalledNum + "@" + sipServer;
            }  
            
            // The slot is wiped before dialing so fields from a previous call do not leak into
            // this one; isCallout makes saveRecordToDB log it as outgoing.
            lineStates[currentLine].clearAllState();
            lineStates[currentLine].clearCache();
            lineStates[currentLine].isCallout = true;
            result = LanvaVel.invite(formatCalledNum);
            // A positive native result is used as the line index when unmuting both speaker and
            // mic.
            if (result > 0)
            {
                setSoundMute(result, false);
                setMicMute(result, false);
            }
            
            // 转换格式之前的号码（不含sip:，仅包含数字）
            lineStates[currentLine].setCurrentPhoneNum(calledNumber);
            // 用户的公司-姓名
            lineStates[currentLine].currentPhoneUserName =calledName;
            // Falls back to the raw number when no name is given, so the saved record still has a
            // display name.
            if(calledName==null||calledName.length()<1) lineStates[currentLine].currentPhoneUserName=calledNumber;
        }
        else
        {
            Log.e(TAG,"invite false: number==null");
        }
        return result;
    }
    
    public int answer(int line)
    {
        return LanvaVel.answer(line);
    }
    
    public int hangup(int line)
    {
        // Only the cache is cleared here; talking flags and start times stay so onLineReleased can
        // still save the record.
        LanvaVelLineState lineState = lineStates[line];

        lineState.clearCache();
        return LanvaVel.hangup(line);
    }

    public int status_seq(int line)
    {
        return LanvaVel.status_seq(line);
    }

    public String status_text(int line)
    {
        return LanvaVel.status_text(line);
    }

    public String rtp_status(int line)
    {
        return LanvaVel.rtp_status(line);
    }

    public void set_local_ip(String ip)
    {
        LanvaVel.set_local_ip(ip);
    }

    /**
     * The native speaker-mute parameter takes no line, so it applies to the whole engine; line
     * only picks which state object records the flag.
     */
    public int setSoundMute(int line, boolean isMute)
    {
        int result = -1;
        LanvaVelLineState lineState = lineStates[line];
        if (isMute)
        {
            result = LanvaVel.set_int_param("speaker-mute", 1);
        }
        else
        {
            result = LanvaVel.set_int_param("speaker-mute", 0);
        }
        // The speaker flag is kept in isSoundInMute; setMicMute stores the mic flag in
        // isSoundOutMute.
        lineState.isSoundInMute = isMute;

        return result;
    }

    public int setMicMute(int line, boolean isMute)
    {
        int result = -1;
        LanvaVelLineState lineState = lineStates[line];
        if (isMute)
        {
            // 屏蔽麦克风
            result = LanvaVel.set_int_param("mic-mute", 1);
        }
        else
        {
            // 不屏蔽麦克风
            result = LanvaVel.set_int_param("mic-mute", 0);
        }
        lineState.isSoundOutMute = isMute;

        return result;
    }

    public void endNativeIncomingRing()
    {
        LanvaVel.no_ring();
    }

    public void digitDTMF(int line, int digit)
    {
        LanvaVel.send_dtmf(line, digit);
    }

    

    public String get_peer_ip(int line)
    {
        return LanvaVel.get_peer_ip(line);
    }

    public int get_lossrate(int line)
    {
        return LanvaVel.get_lossrate(line);
    }

    public void clearState(){
        isInited = false;
        localIp = "";
        isIniting = false;
        isRegSuccess = false;
        AotImService.isStartTiming = false;
        // 清空线路状态
        for (LanvaVelLineState ob : lineStates)
        {
            ob.clearAllState();
        }
   }
    /**
     * Raises the shared flag and posts empty message 0; endTiming undoes both by clearing the flag
     * and removing every pending callback and message (null token).
     */
    public void startTiming()
    {
        AotImService.isStartTiming = true;
        AotImService.timeHandler.sendEmptyMessage(0);
    }

    public void endTiming()
    {
        AotImService.isStartTiming = false;
        AotImService.timeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 获取当前通话状态信息
     * 
     * @return
     */
    public LanvaVelLineState getCurrentLineState()
    {
        return lineStates[currentLine];
    }

    /**
     * 返回当前是通过扬声器播放还是通过耳机播放
     * @return 当前为扬声器播放模式
     */
    public static boolean isSpeankMode(){
        // Only MODE_NORMAL counts as speaker; MODE_IN_COMMUNICATION, set by setIsSpeakMode(false),
        // or any other mode counts as earpiece.
        return VoipService.getAudioManager().getMode() == AudioManager.MODE_NORMAL;
    }

    /**
     * 控制手机当前是使用免提还是听筒
     * @param isSpeak 如果为true 则使用正常模式（扬声器），否则使用通话模式
     */
    public static void setIsSpeakMode(boolean isSpeak){
        if(isSpeak){
            VoipService.getAudioManager().setMode(AudioManager.MODE_NORMAL);
        }else{
            VoipService.getAudioManager().setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }
    
    /**
     * The flag is set before writing, so a later call on the same state, such as onLineReleased
     * after onCalloutFalse, saves nothing. The third argument marks incoming calls. Duration in
     * seconds: answered calls count from talkStartTime, unanswered outgoing calls are 0, and
     * unanswered incoming calls count ring time from incomingStartTime. For example, 12500 ms
     * gives 12 by integer division.
     */
    public void saveRecordToDB(LanvaVelLineState lineState){
        if (!lineState.isHadSavaRecord)
        {
            lineState.isHadSavaRecord = true;
            if (lineState.isTalking)
            {
                VoipManager.saveCallRecordToDB(
                		lineState.getCurrentPhoneNum(),
                		lineState.currentPhoneUserName,
                        !lineState.isCallout(),
                        lineState.isTalking,
                        (System.currentTimeMillis() - lineState.talkStartTime) / 1000);
            }
            else
            {

                if (lineState.isCallout)
                {
                    VoipManager.saveCallRecordToDB(
                    		lineState.getCurrentPhoneNum(),
                    		lineState.currentPhoneUserName,
                            !lineState.isCallout(),
                            lineState.isTalking,
                            0);
                }
                else
                {
                	VoipManager.saveCallRecordToDB(
                			lineState.getCurrentPhoneNum(),
                			lineState.currentPhoneUserName,
                        !lineState.isCallout(),
                        lineState.isTalking, (System.currentTimeMillis() - lineState.incomingStartTime) / 1000);
                }
            }
            // Sent only when a record was actually written.
            CallReceiverHandle.sendBroad_handleRefreshCallRecord();
        }
    }
    
    
    @Override
    public void onRegistSuccess()
    {
        isRegSuccess = true;
        VoipRegistReceiverHandle.sendBroadRegSuccess(SimbaApplication.mContext);
    }

    @Override
    public void onRegistFalse()
    {
        isRegSuccess = false;
        VoipRegistReceiverHandle.sendBroadRegFalse(SimbaApplication.mContext);
    }

    @Override
    public void onLineReleased(int line, String number)
    {   
        // The record is saved before clearCallState wipes the talking flag and start times it
        // reads. Speaker mode and both mutes are then reset so the next call starts audible.
        LanvaVelLineState lineState = lineStates[line];
        
        saveRecordToDB(lineState);
        endTiming();
        
        //还原扬声器到正常模式
        setIsSpeakMode(true);
        setMicMute(line, false);
        setSoundMute(line, false);
        // 通话结束 清理通话状态
        lineState.clearCallState();
        CallReceiverHandle.sendBroad_onLineReleased(line);
    }

    @Override
    public void onConnected(int line, String remoteName)
    {
        
        LanvaVelLineState lineState = lineStates[line];
        lineState.isTalking = true;
        lineState.ip_otherSide = get_peer_ip(line);
        // Start of the talk duration that saveRecordToDB computes when the call ends.
        lineState.talkStartTime = System.currentTimeMillis();
        
        // 开始通话计时
        startTiming();

        CallReceiverHandle.sendBroad_onConnected(line);
        
    }

    @Override
    public void onBeHangup(int line, String comment)
    {
        
        LanvaVelLineState lineState = lineStates[line];
        
        // Only stops timing and notifies; saving and state cleanup happen in onLineReleased.
        endTiming();
        
        CallReceiverHandle.sendBroad_onBeHangup(line);
        
    }

    @Override
    public void onCalloutRing(int line, String remoteName)
    {
        LanvaVelLineState lineState = lineStates[line];
        lineState.isCallout = true;
        lineState.isCallouting = true;
        lineState.isRing = true;
        lineState.callStatus = "正在呼叫";
        
        
        CallReceiverHandle.sendBroad_onCalloutRing(line);
        
    }

    @Override
    public void onIncomingRing(int line, String callerNumber)
    {
        // Resets the slot as invite does, then marks it incoming. incomingStartTime is what
        // saveRecordToDB uses as the ring duration of a missed call.
        LanvaVelLineState lineState = lineStates[line];
        lineState.clearAllState();
        lineState.clearCache();
        lineState.isCallout = false;
        lineState.isCallouting = false;
        lineState.isRing = true;
        lineState.incomingStartTime = System.currentTimeMillis();
        lineState.setCurrentPhoneNum(callerNumber);
        // 来电时名称先用号码代替
        lineState.currentPhoneUserName =callerNumber;
        
        // Switches audio to MODE_NORMAL before listeners are told of the ring.
        setIsSpeakMode(true);
        CallReceiverHandle.sendBroad_onIncomingRing(line, callerNumber);
        
    }

    @Override
    public void onCalloutFalse(int line, String code)
    {
        LanvaVelLineState lineState = lineStates[line];
        // The cache is filled with number, name and a readable reason from SipCodeUtil so
        // listeners can show the failure. For a call that never connected, isTalking is false and
        // an outgoing 0-second record is saved.
        lineState.initCacheState();
        lineState.getCacheState().setNumber(lineState.getCurrentPhoneNum());
        lineState.getCacheState().setName(lineState.currentPhoneUserName);
        lineState.getCacheState().setFalseReason(SipCodeUtil.codeToString(code));
        
        saveRecordToDB(lineState);
        
        lineState.calloutFalseReason = SipCodeUtil.codeToString(code);
        lineState.isTalking=false;
        lineState.isCallouting=false;
        CallReceiverHandle.sendBroad_onCalloutFalse(line);
        
    }
    
}
