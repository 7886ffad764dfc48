/*
 * Shows the ringing screen for an incoming call and routes it to answer, reject, or a missed-call
 * notice. onCreate registers a CallReceiverHandle so call-state callbacks reach this activity. It
 * then reads the caller from the "caller" extra, fills in name, avatar and network note, and wakes
 * the screen over the lock screen. Accept, reject, the message dialog and the hangup callbacks all
 * leave through finishIncoming. finishIncoming clears isHome so onStop stops reposting the
 * incoming-call notification, then cancels that notification. A static isEndNow flag, read under
 * lock_obj in onResume, closes the screen before it is used.
 */
package cn.calnotra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.dialog.IncomingMoreDialog;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.notification.NotificationCall;
import cn.calnotra.receiver.CallReceiverHandle;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.voipnew.VaxVoIP;
import cn.garvavan.activity.R;

import com.lanvavel.LanvaVel;
import com.lanvavel.LanvaVelLineState;

/**
 * 来电页面
 */
public class IncomingActivity extends Activity implements CallReceiverHandle.CallStateBackHandle{
	
	private TextView tv_netnote;
	private Button btn_msg;
	private String sCallId = "";
	
	private View btn_reject;
	private View btn_accept;
	private String in_number;
	private TextView tv_phone_num;
	
	/**
	 * Stays true until finishIncoming runs. While it is true, onStop posts an incoming-call
	 * notification, so leaving the screen without answering or rejecting keeps a notice up.
	 */
	boolean isHome=true;
	
	CallReceiverHandle callReceiverHandle=null;

	private TextView tv_name;
	private Context mContext;
	private ImageView iv_head;
	
	String name="";
	
	/**
	 * Set by onBeHangup so that a later onLineReleased returns early instead of posting a second
	 * missed-call notification.
	 */
	boolean isBehangup = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incoming_copy);
		mContext=this;
		registReceive();
		initComponent();
		// Must be read before initComponentValue, which looks the caller up by this number; the
		// click handlers and hangup callbacks also use it.
		in_number = getIntent().getStringExtra("caller");
		initComponentValue();
		
		// Lets the ringing screen appear over the lock screen, switch the display on, and keep it
		// on while the call rings.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |  
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |  
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);  
	
	}

	/**
	 * Static, so the value is shared by every instance of this screen and outlives any one of
	 * them; onResume reads it under lock_obj.
	 */
	public static boolean isEndNow=false;
	public static Object lock_obj=new Object();
	
	@Override
	protected void onResume() {
		super.onResume();
		synchronized (lock_obj) {
			if(isEndNow){
				// The ring is stopped before finishing, so a screen resumed after the call already
				// ended neither rings nor stays visible.
				VaxVoIP.endMediaPlay();
				finishIncoming();
			}
		}
		

	}

	protected void registReceive() {
		callReceiverHandle=new CallReceiverHandle(this);
		callReceiverHandle.registerReceive();
		callReceiverHandle.setCallHandle(this);
		
	}
	
	public void initComponentValue() {
		if(NetWorkUtils.isWifiNetWork(mContext)){
			tv_netnote.setText("你正在使用WIFI网络,通话完全免费");
		}else{
			tv_netnote.setText("你正在使用手机网络,将会使用少量手机流量");
		}
		//若为simba号，显示人员头像
		boolean isSimba=UserCacheManager.getInstance().isSimbaNumber(in_number);
		if(isSimba){
			// Integer.valueOf throws NumberFormatException for anything that is not a decimal int,
			// so this branch relies on isSimbaNumber being true only for such numbers.
			int simbaId=Integer.valueOf(in_number);
			UserInfoBean userInfo=UserCacheManager.getInstance().getUserInfoBySimbaid(simbaId);
			// With no cached user or a userid of 0, no avatar is loaded and name keeps its current
			// value, initially "", so the name row can end up blank.
			if(userInfo!=null && userInfo.userid!=0){
				SimbaImageLoader.displayUnGrayImage(iv_head, userInfo.userid);
				name=userInfo.getUnitNickName();
			}
			tv_name.setText(name);
			tv_phone_num.setText(in_number);
			tv_phone_num.setVisibility(View.VISIBLE);
		}else{
			name=CommonUtil.getContactNameFromPhoneBook(this, in_number);
			if(!TextUtil.isEmpty(name)){
				tv_name.setText(name);
				tv_phone_num.setText(in_number);
				tv_phone_num.setVisibility(View.VISIBLE);
			}else{
				// With no phone-book name, the number takes the name row and the separate number
				// row is hidden.
				tv_name.setText(in_number);
				tv_phone_num.setVisibility(View.GONE);
			}
		}		
	}
	
	
	/**
	 * 挂断来电
	 */
	private void reject(){
		// Unregistering before the hangup stops this activity from getting the call-state
		// callbacks the hangup may trigger, such as onLineReleased posting a missed-call notice.
		callReceiverHandle.cancelRegisterReceive();
		LanvaVel.getInstanceOpt().hangup(1);
		finishIncoming();
	}
	@Override
	protected void onDestroy() {
		callReceiverHandle.cancelRegisterReceive();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	private void initComponent() {
		tv_netnote=(TextView)findViewById(R.id.incoming_tv_netnote);
		btn_msg=(Button)findViewById(R.id.incoming_btn_msg);

		btn_reject=findViewById(R.id.btn_reject);
		btn_accept=findViewById(R.id.btn_telephone_accept);
		tv_phone_num = (TextView)findViewById(R.id.tv_phone_num);//电话号码
		tv_name = (TextView)findViewById(R.id.calling_text_name);//联系人名字
		iv_head = (ImageView)findViewById(R.id.calling_iv_head); //联系人头像
		
		//头像外框旋转动画
	     View ivProcess = findViewById(R.id.calling_iv_head_frame);
	     Animation anim;  
	     anim = AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate);
	     LinearInterpolator lin = new LinearInterpolator();  
	     anim.setInterpolator(lin);
	     ivProcess.setAnimation(anim);  
		
		initEvent();
	}

	//事件监听
	private void initEvent() {
		btn_reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(CommonUtil.isFastDoubleClick()) return;
				reject();
			}
		});
		
		//直接接听
		btn_accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(CommonUtil.isFastDoubleClick()) return;
				// Disabled at once so a second tap cannot start CallingActivity twice.
				btn_accept.setEnabled(false);
				Intent intent=new Intent(mContext, CallingActivity.class);
				intent.putExtra("phoneNum", in_number);
				// CallingActivity always gets a label: a caller "1001" with no known name is sent
				// with name "1001".
				if (name == null || "".equals(name)) {
					intent.putExtra("name", in_number);
				}else {
					intent.putExtra("name", name);
				}
				intent.putExtra("whichActivity","IncomingActivity");
				startActivity(intent);
				finishIncoming();
			}
		});
		
		btn_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IncomingMoreDialog mDialog=new IncomingMoreDialog(IncomingActivity.this, Gravity.BOTTOM, name, in_number);
				// Only the ringtone stops here. The call is hung up only when onSendIm fires, so
				// closing the dialog without sending leaves the call up without ringing.
				LanvaVel.getInstanceOpt().endNativeIncomingRing();
				mDialog.show();
				mDialog.setOnSendImListener(new IncomingMoreDialog.OnSendImListener() {
					@Override
					public void onSendIm(String resultString) {
						//发送消息并挂断来电
						reject();
					}
				});
			}
		});
	}
	
	private void finishIncoming(){
		isHome=false;

		NotificationCall.getInstance().cancelNotificationIncoming();
		finish();
	}
	@Override
	protected void onStop() {
		// isHome is still true only when the screen stops without finishIncoming, for example when
		// the user switches away; super.onStop runs in both branches.
		if(isHome){
			NotificationCall.getInstance().showNotification_incoming();
			super.onStop();
		}else{
			super.onStop();
		}
		
	}

	@Override
	public void handleConnectedTimeAndStates(int line) {
	
	}
	@Override
	public void handleSuccessUnHold(int line) {
		
	}
	@Override
	public void handleSuccessHold(int line) {
		
	}
	@Override
	public void handleBeHolded(int line) {
		
	}
	@Override
	public void onLineReleased(int line, String callId) {
		if(isBehangup) return; 	//已在被挂断时提示过未接来电，不再重复提示。
		LanvaVelLineState lineState = LanvaVel.getInstanceOpt().lineStates[line];
		// The caller label comes from getUserNameBySimbaId for every caller, including numbers
		// that were resolved from the phone book.
		NotificationCall.getInstance().showNotification_missPhone("Simba", String.format("您有一个来自\"%s\"的未接来电", UserCacheManager.getInstance().getUserNameBySimbaId(in_number)));
		// Keeps a tap made during finishing from opening CallingActivity for a line that is gone.
		btn_accept.setEnabled(false);
		finishIncoming();
	}

	@Override
	public void handleOnBeUnholdCall(int line) {
		
	}

	@Override
	public void onCalloutRing(int line, String callId) {
		
	}


	@Override
	public void onIncomingRing(int line, String callId) {
		
	}

	@Override
	public void handleRefreshCallRecord() {
		
	}

	@Override
	public void onCalloutFalse(int line, String callId) {
		
	}

	@Override
	public void onBeHangup(int line, String callId) {
		// Set first, so an onLineReleased that follows for the same call does not post the
		// notification again.
		isBehangup=true;
		LanvaVelLineState lineState = LanvaVel.getInstanceOpt().lineStates[line];
		NotificationCall.getInstance().showNotification_missPhone("Simba", String.format("您有一个来自\"%s\"的未接来电", UserCacheManager.getInstance().getUserNameBySimbaId(in_number)));
		btn_accept.setEnabled(false);
		finishIncoming();
	}

	@Override
	public void onConnected(int line, String callId) {
		
	}

	@Override
	public void handleGetNumberAddress( int line) {
		LanvaVelLineState lineState = LanvaVel.getInstanceOpt().lineStates[line];
		tv_phone_num.setVisibility(View.VISIBLE);
		// The number row is shown even if initComponentValue hid it, and its text is replaced by
		// the line's numberAddress.
		tv_phone_num.setText(lineState.numberAddress);
	}

	@Override
	public void onRefreshCallRecordComplete(int line, String callId) {
		
	}

}
