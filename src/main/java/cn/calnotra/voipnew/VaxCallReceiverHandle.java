/*
 * Relays call-state changes inside the app through broadcasts. The static sendBroad builds an
 * intent with the private action and the app's package, adding state, reason, caller and call
 * pointer as extras. A registered instance passes the state to its CallStateBackHandle. Callers
 * construct it with a context, set the handle, call registerReceive, and later
 * cancelRegisterReceive.
 */
package cn.calnotra.voipnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.calnotra.application.SimbaApplication;

public class VaxCallReceiverHandle extends BroadcastReceiver {

	private static final String action = "VaxCallReceiverHandle";
	Context ctx = null;

	/**
	 * Callbacks for a call screen; of these, this class itself calls only handleChangeState.
	 */
	public interface CallStateBackHandle {
		// 开始呼出
		public void handleCallOuting();

		// 回铃音
		public void handleRingMedia();

		// 早期媒体
		public void handleEarlyMedia();

		// 成功建立链接
		public void handleConnectioning();

		// 显示通话已经结束
		public void showCallFalse();

		// 录音引擎启动
		public void vrecEng();

		public void handleTelephonometry();

		public void handleBeHolded();

		public void handleSuccessHold();

		// 当前状态改变
		public void handleChangeState(int state);

		// 刷新通话记录
		public void handleRefreshCallRecord();

		public void handleCallEnd(int call_code, int call_status);
	}

	CallStateBackHandle callHandle = null;

	public VaxCallReceiverHandle(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Missing extras default to 0.
		int state = intent.getIntExtra("state", 0);
		int reason = intent.getIntExtra("reason", 0);
		handleState(state, reason);
	}

	public void setCallHandle(CallStateBackHandle callHandle) {
		this.callHandle = callHandle;
	}

	private void handleState(int state, int reason) {
		// Broadcasts arriving before setCallHandle are dropped.
		if (callHandle != null) {
			callHandle.handleChangeState(state);
		}
	}

	public void registerReceive() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		// From Android 13 a runtime receiver must declare its export state; RECEIVER_NOT_EXPORTED
		// keeps other apps from sending to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ctx.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ctx.registerReceiver(this, filter);
		}
	}

	public void cancelRegisterReceive() {
		if (ctx != null) {
			// Nulling ctx turns a second call into a no-op instead of a second unregister.
			ctx.unregisterReceiver(this);
			ctx = null;
		}
	}

	public static void sendBroad(long callPtr, int state, String caller,
								 int reason) {
		Intent i = new Intent();
		i.setAction(action);
		// Limits delivery to this app's own package.
		i.setPackage(SimbaApplication.mContext.getPackageName());
		i.putExtra("callPtr", callPtr);
		i.putExtra("state", state);
		i.putExtra("caller", caller);
		i.putExtra("reason", reason);
		SimbaApplication.mContext.sendBroadcast(i);
	}

	public static void sendTelephonometryBroad(){
	}
	public static void sendBroad(int state) {
		// Shortcut with call pointer 0, empty caller and reason 0.
		sendBroad(0, state, "", 0);
	}

}
