/*
 * Passes VOIP registration results to one listener as a package-limited broadcast carrying a
 * single int, normally RegistState_success (2) or RegistState_false (4). The listener and context
 * are fixed at construction. registerReceive and cancelRegisterReceive use that context, while the
 * static senders use whatever context they are given.
 */
package cn.calnotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class VoipRegistReceiverHandle extends BroadcastReceiver {
    public static final String NAME_OF_PARAM = "registState";
    public static final int RegistState_success = 2;
    public static final int RegistState_false = 4;
    Context ctx = null;
    VoipRegistStateBackHandle voipRegistHandle = null;

    public VoipRegistReceiverHandle(Context ctx, VoipRegistStateBackHandle voipRegistHandle) {
        this.ctx = ctx;
        this.voipRegistHandle = voipRegistHandle;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A missing extra is read as RegistState_false, so a broadcast without a value reports
            // failure.
            handleState(intent.getIntExtra(NAME_OF_PARAM, RegistState_false));
        }
    }

    private void handleState(int registState) {
        // There is no null check here, so the listener passed to the constructor must not be null.
        voipRegistHandle.handleRegistState(registState);
    }

    public void registerReceive() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(cn.calnotra.application.SimbaConfiguration.SIMBA_BROAD_VOIP_REGIST);
        // With a null context nothing is registered and no error is raised.
        if (ctx != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ctx.registerReceiver(this, mFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ctx.registerReceiver(this, mFilter);
            }
        }
    }

    public void cancelRegisterReceive() {
        if (ctx != null) {
            // Dropping the context makes a second call a no-op, and it also stops registerReceive
            // from registering this instance again.
            ctx.unregisterReceiver(this);
            ctx = null;
        }
    }

    public static interface VoipRegistStateBackHandle {
        void handleRegistState(int registState);
    }

    /**
     * With a null context nothing is sent. The value is not checked against the two constants and
     * reaches the listener unchanged.
     */
    public static void sendBroad(int param, Context context) {
        Intent i = new Intent();
        i.setAction(cn.calnotra.application.SimbaConfiguration.SIMBA_BROAD_VOIP_REGIST);
        i.putExtra(NAME_OF_PARAM, param);
        if (context != null) {
            i.setPackage(context.getPackageName());
            context.sendBroadcast(i);
        }
    }

    public static void sendBroadRegFalse(Context context) {
        sendBroad(RegistState_false, context);
    }

    public static void sendBroadRegSuccess(Context context) {
        sendBroad(RegistState_success, context);
    }

}
