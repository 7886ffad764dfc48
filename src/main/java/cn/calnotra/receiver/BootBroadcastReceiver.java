/*
 * Starts AotImService five seconds after any broadcast it receives. goAsync keeps that broadcast
 * pending through the delay, and the delayed task on the main looper finishes it.
 */
package cn.calnotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.calnotra.service.AotImService;

public class BootBroadcastReceiver extends BroadcastReceiver {

    Handler mHandlerMain = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // The broadcast stays open until the service is started, so the process is kept for
            // the delay.
            final PendingResult result = goAsync();
            mHandlerMain.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The service is started with parameter set to boot. result.finish() runs
                    // after startService, so the pending broadcast is released only once the start
                    // has been requested.
                    Intent intent2 = new Intent(context, AotImService.class);
                    intent2.putExtra("parameter", "boot");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startService(intent2);
                    result.finish();
                }
            }, 5 * 1000); // 5s后再开启
        }catch (RuntimeException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
