/*
 * Handles a tel: intent by taking the number from its data. With no current user and auto-login
 * off, it forwards the same intent to LoginActivity with param 4 in a fresh cleared task;
 * otherwise it starts the call and finishes.
 */
package cn.calnotra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.calnotra.data.GlobalVarData;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaVoipUtils;

public class ReceiveTelActivity extends Activity {
	
	String phoneNumber;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getIntentData();
		toCall();
		
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		// Strips every "tel:" and "%20", so "tel:123%20456" becomes "123456".
		phoneNumber = intent.getDataString().replaceAll("(tel:|%20)", "");
	}
	
	/**未登录且未开启自动登录时跳转登录页，否则直接呼叫该号码
	 */
	public void toCall() {

		if(GlobalVarData.getInstance().isCurrentUserEmpty() && !SharePrefs.getAutoLogin(this)){
			toLoginActivity();

		}else{
			SimbaVoipUtils.startCall("", phoneNumber, this);
			this.finish();
		}
	}
	
	private void toLoginActivity(){
		Intent mIntent = getIntent();
		if(mIntent!=null){
			mIntent.setClass(this, LoginActivity.class);
			mIntent.putExtra("param", 4);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mIntent);
			finish();
		}
	}

}
