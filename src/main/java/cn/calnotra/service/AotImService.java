/*
 * Keeps the IM and VoIP side of the app running as a sticky background service. onCreate requests
 * config, starts the VoIP wrapper, schedules a repeating heartbeat broadcast and registers three
 * receivers. onDestroy tears down the VoIP wrapper, the receivers and the alarm. Most IM and call
 * callbacks are empty; the ones with bodies handle auth failure, heartbeats, rings and hang-ups. A
 * connected call starts a number-address HTTP lookup. The call callbacks and the Ajax listeners
 * share that lookup's single in-flight Ajax, its parser and its retry counter.
 */
package cn.calnotra.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import cn.calnotra.activity.IncomingActivity;
import cn.calnotra.activity.LoginActivity;
import cn.calnotra.application.SimbaConfiguration;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.im.status.ImStatusConstant;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.numberaddress.NumberAddressControl;
import cn.calnotra.lib.httpinterface.numberaddress.NumberAddressParser;
import cn.calnotra.lib.httpinterface.numberaddress.NumberAddressResponseModel;
import cn.calnotra.notification.NotificationCall;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.receiver.CallReceiverHandle;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.LogcatHelper;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.UIHelper;
import cn.calnotra.voipnew.VaxStatus;

import com.lanvavel.LanvaVel;

public class AotImService extends Service implements AotImCallReceiverHandle.AotImCallStateBackHandle, CallReceiverHandle.CallStateBackHandle, OnErrorListener, OnSuccessListener{

	private final static String TAG = "AotImServer";
	//recevie phoneservice
	private CallReceiverHandle callReceiverHandle;
	//心跳定时间隔
	public static final int mHeartTime = 60 * 1000 / 1500;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onCreate calls this as well. Returning START_STICKY asks the system to recreate the
		// service after it is killed, delivering a null intent.
		startForeground(0, null);
		return START_STICKY;
	}
	
	
	
	 /*****************************************聊天广播接受器**********************************************/
	private boolean isReceiverRegistered = false;
    private AotImCallReceiverHandle mAotImCallReceiverHandle;
    
    
    @Override
    public void onStart(Intent intent, int startId)
    {
        SimbaLog.v(TAG, "onStart:"+startId);
        super.onStart(intent, startId);
    }

	@Override
	public void onCreate() {
		super.onCreate();
		SimbaLog.v(TAG, "send getconfig before service onCreate");
		//第一步获取配置 
		ImLoginStatusManager.getInstance().setInitConfigStatus(1);
		AotImCom.getInstance().getConfig();
		
		//初始化voip通道
		startVoipServer();
		//注册心跳定时
		startHeart();
		
		//注册系统的广播接收器handle
		registReceiver();
		startForeground(0, null);
		
		UIHelper.autoLogin(1);
		if (SimbaLog.isDebug)
		{
			//启动日志管理
			LogcatHelper.getInstance(this).start();
		}
	}
	
	/**
	 * Only the IM handle is guarded by isReceiverRegistered. The system receiver is registered
	 * again on every call, and so is a newly built CallReceiverHandle.
	 */
	public void registReceiver(){
		//如果没有注册，则需要注册接收广播
        if(!isReceiverRegistered)
        {
            isReceiverRegistered = true;
            mAotImCallReceiverHandle = new AotImCallReceiverHandle();
            //回调到本类处理事件
            mAotImCallReceiverHandle.setAotImCallStateBackHandle(this);
            mAotImCallReceiverHandle.registerReceive(this);
        }
        //网络状态改变
        registerSystemReceiver();
        
        //回调到本类处理事件
        //注册signal广播接收器
        callReceiverHandle = new CallReceiverHandle( this );
        callReceiverHandle.setCallHandle( this );
        callReceiverHandle.registerReceive();
	}
	
	public void startVoipServer(){
		voipSer = new VoipService(this);
	}
	
	private VoipService voipSer = null;
	
	/**
     * 定时器定时发送心跳信息
     */
    public void startHeart()
    {
    	// Intent matching ignores extras, so the PendingIntent is identified by this action and
    	// request code 0. That lets unRegistHeart rebuild an equal intent to find and cancel it.
    	Intent intent = new Intent();  
    	intent.setAction(SimbaConfiguration.SIMBA_BROAD_ACTION_IM);
    	intent.putExtra("state", AotImBroadConstant.HEART);
    	PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
    	long firstime = SystemClock.elapsedRealtime();
    	AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
    	//心跳信息时间点
    	am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 40000L, sender);
    }

    
    /**
     * 取消心跳定时器
     */
    public void unRegistHeart()
    {
    	Intent intent = new Intent(); 
 	  	intent.setAction(SimbaConfiguration.SIMBA_BROAD_ACTION_IM);
 	  	intent.putExtra("state", AotImBroadConstant.HEART);
 	  	
 	  	PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
 	  
 	  	AlarmManager alarm = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
 	  	alarm.cancel(sender);
    } 

	@Override
	public void onDestroy() {
		// Teardown runs in this order: VoIP logout through the wrapper, the IM receiver (only if
		// flagged), the call receiver, the heartbeat alarm, the system receiver, then the
		// foreground notification. callReceiverHandle is used without a null check, so this relies
		// on onCreate having run registReceiver.
		super.onDestroy();
		
		if(voipSer != null) {
			voipSer.onDestroy();
			voipSer = null;
		}
		
		SimbaLog.v(TAG, "AotImServer onDestroy");
		
		if(isReceiverRegistered)
        {
            isReceiverRegistered = false;
            mAotImCallReceiverHandle.unRegisterReceive(this);
        }
		
		callReceiverHandle.cancelRegisterReceive();
		
		unRegistHeart();
		//反注册
		unRegister();
		
		//关闭通知状态
		stopForeground(true);
	}
	
	//注册广播
	public void registerSystemReceiver(){
		  // The receiver is created once and reused by later registrations.
		  if(mReceiver == null)
	           mReceiver = new ScreenOnReceiver();
	        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON); 
	        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
	        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY); 
	        registerReceiver(mReceiver, filter);
	}
	 /**
	    * 取消注册
	    **/
	   public void unRegister()
	   {
		   // The field is not cleared here, so registerSystemReceiver can register the same object
		   // again.
		   if(mReceiver != null)
		   unregisterReceiver(mReceiver);
	   }
    class ScreenOnReceiver extends BroadcastReceiver 
    {

		@Override
		public void onReceive(Context c1, Intent intent) 
		{
			// Screen-on and connectivity changes take the same path. With a usable network the app
			// tries autoLogin(1); otherwise it may report offline. A null intent or an empty
			// action is ignored.
			if(intent != null)
			{
				final String action = intent.getAction();
				if(TextUtil.isEmpty(action))
					return ;
				if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)||(Intent.ACTION_SCREEN_ON.equals(action)))
				{
					//当没有有效的网络时 ，不重新登陆
					if(NetWorkUtils.isAvailable(AotImService.this))
					{
						//有有效的网络时，执行
						UIHelper.autoLogin(1);
					} else {
						//无有效网络时，更新登录状态
				        if (!GlobalVarData.getInstance().isEmptyUser()  && !ImLoginStatusManager.getInstance().isLoginIng())
				        {
				        	// The offline status is set only when a user is present and no login is in
				        	// progress, so an ongoing login attempt is not overwritten.
				        	AotImCom.getInstance().loginStatus(ImStatusConstant.OFFLINE);
				        }
				        // The log line is written only for connectivity changes while VaxStatus
				        // reports inited; a screen-on without network writes nothing.
				        if (VaxStatus.getInstance().isInited)
				        {
				        //只有在网络由有到无时
				        if (!action.equals(Intent.ACTION_SCREEN_ON))
				        {
				        	FileUtils.writeVoipLogToFile(" Net unAvailable,ready to uninit");
				        }
				        }
					}
				}
			}
		}
    	
    }
    //网络状态改变广播
   private ScreenOnReceiver mReceiver;
	
    /*********************************************IM广播接受器结束********************************************************/
    
	/*********************************************AotImReceiver*********************************************************/
	
	@Override
	public void loginFail() {}

	@Override
	public void receiveChatMsg() {}

	@Override
	public void loginSuccee() {}

	@Override
	public void loadCompanySuccee() {}
	
	@Override
	public void loadCompanyFail() {}

	@Override
	public void refreshFriendGroup() {}

	@Override
	public void refreshFriendGroupFail() {}

	@Override
	public void refreshUserData() {}

	@Override
	public void refreshUserDataFail() {}

	@Override
	public void refreshGroupMember() {}

	@Override
	public void refreshGroupMemberFail() {}

	@Override
	public void userStatusChange(final int userid) {}

	@Override
	public void forceOut() {}
	
	@Override
	public void configFail() {}

	// 授权失败
	@Override
	public void authFail() {
		// Any Exception or Error thrown while clearing the stack, saving or launching is
		// swallowed. A failure before setAutoLogin therefore leaves auto-login enabled.
		try {
			// This block runs only while auto-login is on, and it turns auto-login off. Auth
			// failures after the first therefore open no further login screens.
			if(SharePrefs.getAutoLogin(this)){
				//授权失败 关闭所有页面
				StackManager.clear();
   
				AccountBean accoutBean = GlobalVarData.getInstance().getAccount();
				if (accoutBean != null) {
					accoutBean.remeberPwd = 2;
					accoutBean.save();
				}
				SharePrefs.setAutoLogin(AotImService.this, false);
				
				//回到登陆页面
				Intent intent = new Intent(AotImService.this, LoginActivity.class);
				// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("param", LoginActivity.AUTHERROR);
				startActivity(intent);
			}
		} catch(Exception e) {
			
		} catch(Error e){
			
		}
	}
	
	@Override
	public void refreshUserInfoFail(final int userkey) {}

	@Override
	public void refreshUserInfo(final int userid, final int userkey) {}
	
	@Override
	public void refreshGroupInfoFail() {}

	@Override
	public void refreshGroupInfo() {}

	@Override
	public void receiveSysMsg() {}

	@Override
	public void heart() {
		// Message notifications are cleared only when the queue is empty and no current user is
		// set. The login retry below runs on every heartbeat that finds a usable network, whatever
		// the outcome of that check.
		if(MsgQueue.getInstance().getCount() == 0 && GlobalVarData.getInstance().isCurrentUserEmpty()){
			NotificationMsg.getInstance().cancelNotifyAll();
		}
		
		if(NetWorkUtils.isAvailable(this)) {
			UIHelper.autoLogin(0);
		} 
	}

	@Override
	public void loadCompanyFinish() {
	}


	@Override
	public void loadCompanyStart() {
	}


	@Override
	public void deleteFriend(int userid) {
		
	}

	@Override
	public void addFriend(int userid) {
		
	}
	
	@Override
	public void createDiscussionSuccee(int gid, int oldGid) {}

	@Override
	public void createDiscussionFail() {}

	@Override
	public void createGroupFail() {}
	
	@Override
	public void createGroupSuccee(int gid, int oldGid) {}

	@Override
	public void deleteFriendGroupSuccee(int fgId) {}

	@Override
	public void deleteFriendGroupFail() {}
	
	@Override
	public void quitGroup(int groupId) {}

	@Override
	public void noNewOrgVersion() {}


	@Override
	public void loginDiscussion() {}

	@Override
	public void clientVersionUpdate() {}
    
	/*********************************************AotImReceiver End*********************************************************/
	
	/*********************************************CallReceiverHandle*********************************************************/
	
	//通话计时器
	public static boolean isStartTiming = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads this class. While
	 * isStartTiming is true, each message broadcasts the connected-time update with 1 and
	 * schedules the next one 500 ms later. Setting the flag false ends the chain at the next tick.
	 */
	public static Handler timeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(isStartTiming)
			{
				CallReceiverHandle.sendBroad_handleConnectedTimeAndStates(1);
				timeHandler.sendEmptyMessageDelayed(0, 500);
			}
		}
	};
	@Override
	public void handleRefreshCallRecord() {}

	@Override
	public void handleConnectedTimeAndStates(int line) {}

	@Override
	public void handleSuccessUnHold(int line) {}

	@Override
	public void handleSuccessHold(int line) {}

	@Override
	public void handleBeHolded(int line) {}

	@Override
	public void handleOnBeUnholdCall(int line) {}

	@Override
	public void handleGetNumberAddress(int line) {}

	
	/*********************************************CallReceiverHandle*********************************************************/
	
	@Override
	public void onLineReleased(int error, String sipMsg) {
		cacelAjax();
		
	}
	
	@Override
	public void onConnected(int codeType, String sip_msg) {
		// Non-digit characters are stripped before the number is checked against the user cache.
		String newNum = RegexUtils.removeNonNumber(LanvaVel.getInstanceOpt().getCurrentLineState().getCurrentPhoneNum());
		boolean isSimbaNumber = UserCacheManager.getInstance().isSimbaNumber(newNum);
		
		// The previous lookup is cancelled first, because startGetNumberAddress does nothing while
		// ajax is non-null. Numbers that match neither check are looked up by phone number with an
		// empty IP. Numbers that match either check are looked up by the remote side's IP with a
		// null number.
		cacelAjax();
		if(!isSimbaNumber && !CommonUtil.isWeizhiSimbaNumber(newNum)) {
			startGetNumberAddress("", newNum);
		}else{
			startGetNumberAddress(LanvaVel.getInstanceOpt().getCurrentLineState().ip_otherSide, null);
		}
		
	}
	
	
	@Override
	public void onBeHangup(int error, String sip_msg) {
		cacelAjax();
		
		NotificationCall.getInstance().cancelNotificationCall();
		NotificationCall.getInstance().cancelNotificationIncoming();
		
	}
	
	@Override
	public void onCalloutRing(int error, String sip_msg) {
		
	}
	@Override
	public void onIncomingRing(int error, String calling_number) {
		
		cacelAjax();
		
		//启动incoming activity
		Intent intent = new Intent(this,IncomingActivity.class);
		//当不存在activity时，需要重新启动
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// SINGLE_TOP reuses an IncomingActivity already at the top of the task and passes it this
		// intent through onNewIntent.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("caller",calling_number);
		this.startActivity(intent);
		// startActivity returns before the activity starts, so isEndNow is already false when the
		// activity runs.
		IncomingActivity.isEndNow = false;
	}
	@Override
	public void onCalloutFalse(int error, String sip_msg) {
		
	}
	
	@Override
	public void onRefreshCallRecordComplete(int error, String sip_msg) {
	}
	
	
	/**
	 * Each failure increments ajaxSendTimes and resends while the count is below 3. After failures
	 * 1 and 2 the request is sent again; after failure 3 it stops. cacelAjax resets the count to
	 * 0.
	 */
	private final int ajaxSendMaxTimes = 3;
	private int ajaxSendTimes = 0;
	/**
	 * This is the single in-flight lookup. It stays set after a success, or after the retries run
	 * out, until cacelAjax clears it.
	 */
	Ajax ajax = null;
	NumberAddressControl control_numberAddress;
	NumberAddressParser parser_numberAddress;
	NumberAddressResponseModel respone_numberAddress;
	@Override
	public void onSuccess(Object obj, Response response) {
		// The parser, not the HTTP response, decides success. On success the address from
		// getAllAddress is stored on the current line state and broadcast with 1. A parse failure
		// takes the same retry path as onError.
		if (parser_numberAddress.isSuccess())
		{
			respone_numberAddress = (NumberAddressResponseModel)obj;
			LanvaVel.getInstanceOpt().getCurrentLineState().numberAddress = respone_numberAddress.getAllAddress();
			CallReceiverHandle.sendBroad_handleGetNumberAddress(1);
		}else {
			ajaxSendTimes ++;
			if (ajaxSendTimes < ajaxSendMaxTimes && ajax != null) {
				ajax.send();
			}
			parser_numberAddress.getModel();
		}
	}
	@Override
	public void onError(Ajax ajax, Response response) {
		// This ajax is the callback's parameter, not the field, so the failed request is the one
		// resent.
		ajaxSendTimes ++;
		if (ajaxSendTimes < ajaxSendMaxTimes && ajax != null) {
			ajax.send();
		}
	}
	
	/**
	 * Synchronized, and does nothing while a lookup exists. The control object is created once and
	 * reused, while each lookup gets a new parser. This service is passed as both the success and
	 * the error listener.
	 */
	public synchronized void startGetNumberAddress(String param_ip,String param_phoneNumber)
	{
		if (ajax != null)
		{
			return;
		}
		
		if (control_numberAddress == null) {
			control_numberAddress = new NumberAddressControl(this, 0);
		}
		parser_numberAddress = new NumberAddressParser();
		ajax = control_numberAddress.getNumberAddressWithContext(0, parser_numberAddress, this, this, param_ip, param_phoneNumber);
	}
	
	
	private void cacelAjax() {
		// Resets the retry count even when no lookup exists, so the next lookup starts from 0
		// failures.
		if (ajax != null)
		{
			ajax.abort();
			ajax = null;
		}
		ajaxSendTimes = 0;
	}

}
