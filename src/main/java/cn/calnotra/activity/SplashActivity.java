/*
 * Entry screen that fades in the splash layout, then sends the user to the main screen or the
 * login screen. If GlobalVarData already holds a current user, it goes to main either at once
 * (when the jump flag is set, which it clears) or after LOGIN_INTERVAL. Otherwise autoLogin looks
 * up the last-used account off the main thread and either logs it in or schedules the login
 * screen. Delayed choices go through handler, while the base-class login callbacks navigate
 * directly; isToActivity lets only the first of these navigations start an activity.
 */
package cn.calnotra.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import cn.calnotra.activity.base.SimbaBaseActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends SimbaBaseActivity {
	
	protected LinearLayout splashLayout;
	/**
	 * Both delays are in milliseconds.
	 */
	protected long LOGIN_INTERVAL=800;
	protected long ANIM_INTERVAL=800;
	
	/**
	 * Message codes read by handler.
	 */
	protected final int TO_LOGIN_ACTIVITY=0;
	protected final int TO_MAIN_ACTIVITY=2;
	/**
	 * Set by authFail, so a pending TO_MAIN_ACTIVITY message routes to login instead.
	 */
	protected boolean isLoginFail=false;
	protected AccountBean mAccount;
	
	/**
	 * Flag shared by both navigation methods: the first call to see false sets it and navigates,
	 * and any later call does nothing.
	 */
	protected AtomicBoolean isToActivity=new AtomicBoolean(false);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		if(!GlobalVarData.getInstance().isCurrentUserEmpty()){
			if(GlobalVarData.getInstance().isJump()){
				GlobalVarData.getInstance().setJump(false);
				goToMainActivity();
				// Returning here skips the notification cancel and the fade animation, since the
				// activity is already finishing.
				return;
			}else{
				handler.sendEmptyMessageDelayed(TO_MAIN_ACTIVITY, LOGIN_INTERVAL);
			}
			
		}else{
			autoLogin();
		}
		
		NotificationMsg.getInstance().cancelNotifyAll();
		setNoSwipBackEnabled();
		isAutoLink=false;
		receiverType=0;

		splashLayout = (LinearLayout) findViewById(R.id.layout_splash);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade);
		animation.setDuration(ANIM_INTERVAL); 
		splashLayout.startAnimation(animation);
	}
	
	@Override
	protected void setIsAutoLogin() {
		SharePrefs.setAutoLogin(this, false);
	}
	
    /**
     * Runs on simbaThreadpool and loads the account with the latest login time. If that account
     * allows auto-login, it becomes the current user, is logged in with its stored credentials,
     * and main is scheduled after LOGIN_INTERVAL. Otherwise login is scheduled after
     * ANIM_INTERVAL.
     */
    protected void autoLogin(){
    	GlobalVarData.getInstance().clearMoney();
    	SimbaApplication.simbaThreadpool.execute(new Runnable() {
			@Override
			public void run() {
				mAccount=DaoFactory.getInstance().getAccountDao().searchByLastLonginTime();
				if(mAccount!=null && mAccount.isAutoLogin()){
					GlobalVarData.getInstance().initCurrentUser(mAccount);
					AotImCom.getInstance().login(mAccount.username, mAccount.password);
					// This message is scheduled without waiting for the login reply. If authFail
					// arrives first, it navigates to login itself, and isToActivity makes this
					// message do nothing.
					handler.sendEmptyMessageDelayed(TO_MAIN_ACTIVITY, LOGIN_INTERVAL);
				}else{
					handler.sendEmptyMessageDelayed(TO_LOGIN_ACTIVITY, ANIM_INTERVAL);
				}				
			}
		});
    }
	
	/**
	 * Created during field initialisation on the main thread, so messages posted from the pool
	 * thread are handled on that thread.
	 */
	protected Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TO_LOGIN_ACTIVITY:
				goToLoginActivity();
				break;
			case TO_MAIN_ACTIVITY:
				if(!isLoginFail){
					goToMainActivity();
				}else{
					goToLoginActivity();
				}
				break;
			}
		}
	};
	
	private void addShortcut(){
		// Builds a launcher broadcast that adds a home-screen shortcut opening this activity, with
		// duplicates refused. It then records isCreateIcon as true in preferences.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		// 指定当前的Activity为快捷方式，启动该程序
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(this.getPackageName(), "cn.calnotra.activity.SplashActivity"));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// 快捷方式的图标
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this,R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		sendBroadcast(shortcut);
		SharePrefs.set(SplashActivity.this, "isCreateIcon", true);
	}
	
	@Override
	public void loginFail() {
		super.loginFail();
		ToastUtils.display(this, R.string.login_fail);
		SimbaLog.v(TAG, "loginactivity before splashactivity loginFail");
		goToLoginActivity();
	}
	
	@Override
	public void configFail() {
		super.configFail();
		ToastUtils.display(this, R.string.get_config_fail);
		SimbaLog.v(TAG, "loginactivity before splashactivity configFail");
		goToLoginActivity();
	}
	
	@Override
	public void authFail() {
		super.authFail();
		ToastUtils.display(this, R.string.password_error);
		isLoginFail=true;
		SimbaLog.v(TAG, "loginactivity before splashactivity authFail");
		goToLoginActivity();
	}
	
	@Override
	public void loginSuccee() {
		super.loginSuccee();
		
        goToMainActivity();
	}
	
    /**
     * 跳转到主界面
     */
    private void goToMainActivity(){
    	// goToLoginActivity checks the same flag, so whichever of the two runs first is the only
    	// one that takes effect.
    	if (!isToActivity.get()) {
			isToActivity.set(true);
			ActivityUtil.toGuidOrMainActivyt(this);
	    	finish();
		}
    }
    /**跳转到登录界面*/
    private void goToLoginActivity(){
    	if (!isToActivity.get()) {
			isToActivity.set(true);
			Intent intent=new Intent(this, LoginActivity.class);
			// NEW_TASK with CLEAR_TASK removes the task's existing activities, so login is the
			// only screen left and back does not return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	startActivity(intent);
	    	finish();
		}
    }

}
