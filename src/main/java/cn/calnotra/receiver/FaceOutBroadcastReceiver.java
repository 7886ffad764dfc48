/*
 * On any broadcast it receives, clears the stack tracked by StackManager, cancels all
 * notifications and opens LoginActivity with the FACEOUT marker. Any exception is printed and
 * swallowed.
 */
package cn.calnotra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.calnotra.activity.LoginActivity;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.StackManager;

public class FaceOutBroadcastReceiver extends BroadcastReceiver {

    Handler mHandlerMain = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SimbaLog.v(FaceOutBroadcastReceiver.class.getName(), "loginactivity before forceOut");
            StackManager.clear();
            NotificationMsg.getInstance().cancelNotifyAll();
            Intent mIntent = new Intent(context, LoginActivity.class);
            // NEW_TASK is required to start an activity from a receiver's non-activity context,
            // and CLEAR_TOP removes activities above an existing LoginActivity.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("param", LoginActivity.FACEOUT);// 1为被迫下线的状态
            context.startActivity(mIntent);
        }catch (RuntimeException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        
    }

}
