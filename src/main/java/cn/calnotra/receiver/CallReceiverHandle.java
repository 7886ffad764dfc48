/*
 * Relays call events for numbered lines between parts of the app, as package-limited broadcasts on
 * the VOIP action. Each static sendBroad_ helper puts one state code from 1 to 14, a line number
 * and a string param into an Intent. An instance registered through registerReceive gets that
 * Intent in onReceive, and handleState calls the matching method on the single
 * CallStateBackHandle. The context given to the constructor is used both to register and to
 * unregister, and cancelRegisterReceive clears it.
 */
package cn.calnotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class CallReceiverHandle extends BroadcastReceiver {
    /**
     * Set by the constructor and cleared by cancelRegisterReceive. registerReceive uses it without
     * a null check, so an instance cannot be registered again after it has been cancelled.
     */
    Context ctx = null;
    /**
     * Events that arrive while this is null are dropped by handleState.
     */
    CallStateBackHandle callHandle = null;

    public CallReceiverHandle(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state reads as 0, which no case matches; a missing line reads as 1.
        int iState = intent.getIntExtra("state", 0);
        int iLine = intent.getIntExtra("line", 1);
        String param = intent.getStringExtra("param");
        handleState(iState, iLine, param);
    }

    public void setCallHandle(CallStateBackHandle callHandle) {
        this.callHandle = callHandle;
    }

    private void handleState(int state, int line, String param) {
        if (callHandle != null) {
            // Each state maps to exactly one callback, with line and param passed through
            // unchanged; unknown states are ignored.
            switch (state) {
                // Both call-record states come from senders that use line -1, because they are not
                // tied to a particular line.
                case State_handleRefreshCallRecord:
                    callHandle.handleRefreshCallRecord();
                    break;
                case State_RefreshCallRecordComplete:
                    callHandle.onRefreshCallRecordComplete(line, param);
                    break;
                case State_handleConnectedTimeAndStates:
                    callHandle.handleConnectedTimeAndStates(line);
                    break;
                case State_handleSuccessUnHold:
                    callHandle.handleSuccessUnHold(line);
                    break;
                case State_handleSuccessHold:
                    callHandle.handleSuccessHold(line);
                    break;
                case State_handleBeHolded:
                    callHandle.handleBeHolded(line);
                    break;
                case State_handleOnBeUnholdCall:
                    callHandle.handleOnBeUnholdCall(line);
                    break;
                case State_onGetNumberAddress:
                    callHandle.handleGetNumberAddress(line);
                    break;
                case State_onLineReleased:
                    callHandle.onLineReleased(line, param);
                    break;
                case State_onConnected:
                    callHandle.onConnected(line, param);
                    break;
                case State_onBeHangup:
                    callHandle.onBeHangup(line, param);
                    break;
                case State_onCalloutRing:
                    callHandle.onCalloutRing(line, param);
                    break;
                case State_onIncomingRing:
                    callHandle.onIncomingRing(line, param);
                    break;
                case State_onCalloutFalse:
                    callHandle.onCalloutFalse(line, param);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registers on the constructor's context for the VOIP action only. On Android 13 and later the
     * receiver is marked not exported.
     */
    public void registerReceive() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(cn.calnotra.application.SimbaConfiguration.SIMBA_BROAD_ACTION_VOIP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(this, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(this, mFilter);
        }
    }

    /**
     * Unregisters and drops the context, so a second call is a no-op. It must follow
     * registerReceive, since unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    public void cancelRegisterReceive() {
        if (ctx != null) {
            ctx.unregisterReceiver(this);
            ctx = null;
        }
    }

    /**
     * Each method matches one state code. The methods that take a String param get an empty string
     * from the senders here, except onIncomingRing, whose sender forwards the caller's param.
     */
    public static interface CallStateBackHandle {

        void handleRefreshCallRecord(); // 更新通话记录

        void handleConnectedTimeAndStates(int line); // 计时并更新通话状态

        void handleSuccessUnHold(int line); // 处理取消保持成功

        void handleSuccessHold(int line);

        void handleBeHolded(int line);

        void handleOnBeUnholdCall(int line);

        void handleGetNumberAddress(int line);

        void onLineReleased(int line, String param); // 挂断电话

        void onConnected(int line, String param);

        void onBeHangup(int line, String param);

        void onCalloutRing(int line, String param);

        void onIncomingRing(int line, String param);

        void onCalloutFalse(int line, String param);

        void onRefreshCallRecordComplete(int line, String param);
    }

    /**
     * These state codes travel in the state extra and are shared by the senders below and
     * handleState. No code is 0, so a broadcast without the extra does nothing.
     */
    private static final int State_handleRefreshCallRecord = 1;
    private static final int State_handleConnectedTimeAndStates = 2;
    private static final int State_handleSuccessUnHold = 3;
    private static final int State_handleSuccessHold = 4;
    private static final int State_handleBeHolded = 5;
    private static final int State_handleOnBeUnholdCall = 6;
    private static final int State_onGetNumberAddress = 7;
    private static final int State_onLineReleased = 8;
    private static final int State_onConnected = 9;
    private static final int State_onBeHangup = 10;
    private static final int State_onCalloutRing = 11;
    private static final int State_onIncomingRing = 12;
    private static final int State_onCalloutFalse = 13;
    private static final int State_RefreshCallRecordComplete = 14;

    /**
     * Private builder behind every helper below. setPackage limits delivery to this app, and
     * SimbaApplication.mContext must already be set.
     */
    private static void sendBroad(int state, int line, String param) {
        Intent i = new Intent();
        i.setAction(cn.calnotra.application.SimbaConfiguration.SIMBA_BROAD_ACTION_VOIP);
        i.putExtra("state", state);
        i.putExtra("param", param);
        i.putExtra("line", line);
        i.setPackage(cn.calnotra.application.SimbaApplication.mContext.getPackageName());
        cn.calnotra.application.SimbaApplication.mContext.sendBroadcast(i);
    }

    public static void sendBroad_handleRefreshCallRecord() {
        // Line -1 marks an event that is not tied to any line.
        sendBroad(State_handleRefreshCallRecord, -1, "");
    }

    public static void sendBroad_RefreshCallRecordComplete() {
        sendBroad(State_RefreshCallRecordComplete, -1, "");
    }

    public static void sendBroad_handleConnectedTimeAndStates(int line) {
        sendBroad(State_handleConnectedTimeAndStates, line, "");
    }

    public static void sendBroad_handleSuccessUnHold(int line) {
        sendBroad(State_handleSuccessUnHold, line, "");
    }

    public static void sendBroad_handleSuccessHold(int line) {
        sendBroad(State_handleSuccessHold, line, "");
    }

    public static void sendBroad_handleBeHolded(int line) {
        sendBroad(State_handleBeHolded, line, "");
    }

    public static void sendBroad_handleOnBeUnholdCall(int line) {
        sendBroad(State_handleOnBeUnholdCall, line, "");
    }

    public static void sendBroad_handleGetNumberAddress(int line) {
        sendBroad(State_onGetNumberAddress, line, "");
    }

    public static void sendBroad_onLineReleased(int line) {
        sendBroad(State_onLineReleased, line, "");
    }

    public static void sendBroad_onConnected(int line) {
        sendBroad(State_onConnected, line, "");
    }

    public static void sendBroad_onBeHangup(int line) {
        sendBroad(State_onBeHangup, line, "");
    }

    public static void sendBroad_onCalloutRing(int line) {
        sendBroad(State_onCalloutRing, line, "");
    }

    /**
     * The only helper that forwards a param; every other helper sends an empty string.
     */
    public static void sendBroad_onIncomingRing(int line, String param) {
        sendBroad(State_onIncomingRing, line, param);
    }

    public static void sendBroad_onCalloutFalse(int line) {
        sendBroad(State_onCalloutFalse, line, "");
    }

}
