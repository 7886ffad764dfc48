/*
 * Carries two kinds of member-list notice over one broadcast action: a plain change signal from
 * sendBroad, and the invite of a new person from sendBroadForInviteNew, told apart by a boolean
 * extra. A registered instance sends the first to onchange and the second to onInviteNew with the
 * contact's name and number. The instance holds its context from construction until
 * cancelRegisterReceive, which unregisters it once and then drops the context.
 */
package cn.calnotra.activity.teleconference.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ContactBean;

public class MembersForTmChangeReceiverHandle extends BroadcastReceiver{

	private static final String ACTION = "MembersForTmChangeReceiverHandle";

	private static final String NAME_isforInviteNew = "isforInviteNew";
	private static final String NAME_name = "name";
	private static final String NAME_phonenumber = "phonenumber";


	Context ctx = null;
	MembersChangeHandle voipRegistHandle = null;

	public MembersForTmChangeReceiverHandle(Context context,MembersChangeHandle vVoipRegistHandle){
		super();
		ctx = context;
		voipRegistHandle = vVoipRegistHandle;
	}

	public interface MembersChangeHandle{
		void onchange();
		void onInviteNew(String name,String phonenumber);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
			// An absent extra defaults to false, so the bare intent from sendBroad is handled as a
			// change notice.
			boolean isforInviteNew = intent.getBooleanExtra(NAME_isforInviteNew, false);
			if(!isforInviteNew){
				handleState();
			}else{
				final String name = intent.getStringExtra(NAME_name);
				final String phoneNumber = intent.getStringExtra(NAME_phonenumber);
				voipRegistHandle.onInviteNew(name, phoneNumber);
			}
		}
	}

	private void handleState(){
		voipRegistHandle.onchange();
	
	}


	public void registerReceive(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		// Android 13 and above registers the receiver as not exported; older versions use the
		// overload without flags.
		if(ctx != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		ctx.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		else if(ctx != null)
		ctx.registerReceiver(this, filter);
	}

	public void cancelRegisterReceive(){
		if(ctx != null){
			ctx.unregisterReceiver(this);
			ctx = null;
		}
	}

	/**
	 * Falls back to the application context when the caller passes null, so the notice can be sent
	 * without an activity at hand.
	 */
	public static void sendBroad(Context context){
		Intent i = new Intent();
		i.setAction(ACTION);
		if(context != null)
		context.sendBroadcast(i);
		else
			SimbaApplication.mContext.sendBroadcast(i);
			
	}

	/**
	 * 告知邀请一个新的人员
	 * @param context
	 * @param bean
	 */
	public static void sendBroadForInviteNew(Context context,ContactBean bean){
		Intent i = new Intent();
		i.setAction(ACTION);
		i.putExtra(NAME_isforInviteNew, true);
		// Only the display name and phone number travel in the intent, so the receiver gets these
		// two strings rather than the bean.
		i.putExtra(NAME_name, bean.displayName);
		i.putExtra(NAME_phonenumber, bean.phoneNum);
		if(context != null)
		context.sendBroadcast(i);
		else
			SimbaApplication.mContext.sendBroadcast(i);
	}

}
