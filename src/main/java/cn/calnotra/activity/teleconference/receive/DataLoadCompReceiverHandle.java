/*
 * Relays a "data finished loading" signal as an app broadcast. Any code calls sendDataCompBroad
 * with a type code, and each instance registered through registerReceive maps that code to a
 * callback on its listener until cancelRegisterReceive.
 */
package cn.calnotra.activity.teleconference.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.calnotra.application.SimbaApplication;

public class DataLoadCompReceiverHandle extends BroadcastReceiver {

	/**
	 * Sender and filter both use this string, so a changed action must stay identical in both
	 * places.
	 */
	private static String action = "cn.calnotra.android.simbameeting.DataLoadCompReceiverHandle";
	
	public static final String NAME_datatype = "datatype";
	public static final int VALUE_datatype_loacalAllContact = 1;
	
	

	Context ctx = null;
	DataChangeListener selectChangeListener = null;

	public DataLoadCompReceiverHandle(Context context,
			DataChangeListener vAgendaSelectHandle) {
		super();
		ctx = context;
		selectChangeListener = vAgendaSelectHandle;
	}

	public interface DataChangeListener {
		void onLoadFinishLoacalAllContact();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			// A missing extra reads as 0, which matches no case, so such broadcasts are ignored;
			// only type 1 reaches the listener.
			int datatype = intent.getIntExtra(NAME_datatype, 0);
			switch (datatype) {
			case VALUE_datatype_loacalAllContact:
				if (selectChangeListener != null) {
					selectChangeListener.onLoadFinishLoacalAllContact();
				}
				break;
			}
		}
	}

	public void registerReceive() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		// On Android 13 and above the receiver is registered as not exported, so it gets only
		// broadcasts from this app; older versions use the plain overload.
		if (ctx != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			ctx.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		else if (ctx != null)
			ctx.registerReceiver(this, filter);
	}

	public void cancelRegisterReceive() {
		if (ctx != null) {
			ctx.unregisterReceiver(this);
			// Clearing the context turns a repeated cancel into a no-op instead of a second
			// unregister, but it also makes any later registerReceive call do nothing.
			ctx = null;
		}
	}

	public static void sendDataCompBroad(int datatype) {
		Intent i = new Intent();
		i.setAction(action);
		i.putExtra(NAME_datatype, datatype);
		
		SimbaApplication.mContext.sendBroadcast(i);
	}
}
