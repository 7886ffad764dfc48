/*
 * Turns connectivity-change broadcasts into two callbacks. On each broadcast it asks NetWorkUtils
 * whether a connected network exists and calls onNetIsAviable or onNetIsUnaviable. The expected
 * order is setConnectivityCallBackHandle, registerReceive and finally cancelRegisterReceive, all
 * using the context given to the constructor. Broadcasts that arrive before a callback is set are
 * dropped.
 */
package cn.calnotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.calnotra.util.NetWorkUtils;

/**
 * 网络连接变化监听，网络可用/不可用时回调
 */
public class ConnectivityReceiverHandle extends BroadcastReceiver {
    Context ctx = null;
    ConnectivityCallBackHandle connectivityCallBackHandle = null;

    public ConnectivityReceiverHandle(Context ctx) {
        this.ctx = ctx;
    }

    public void setConnectivityCallBackHandle(ConnectivityCallBackHandle connectivityCallBackHandle) {
        this.connectivityCallBackHandle = connectivityCallBackHandle;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The availability check uses the context passed in with the broadcast, not the stored
        // ctx.
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                && connectivityCallBackHandle != null) {
            if (NetWorkUtils.isAvailable(context)) {
                connectivityCallBackHandle.onNetIsAviable();
            } else {
                connectivityCallBackHandle.onNetIsUnaviable();
            }
        }
    }

    public void registerReceive() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (ctx != null) {
            ctx.registerReceiver(this, mFilter);
        }
    }

    public void cancelRegisterReceive() {
        if (ctx != null) {
            ctx.unregisterReceiver(this);
            // Clearing ctx makes a second cancel a no-op, and registerReceive then does nothing
            // too, so re-listening needs a new instance.
            ctx = null;
        }
    }

    public static interface ConnectivityCallBackHandle {
        void onNetIsAviable();

        void onNetIsUnaviable();
    }
}
