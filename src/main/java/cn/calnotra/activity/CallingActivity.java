/*
 * Runs the VoIP call screen for whatever call the LanvaVel engine holds as its current line state.
 * Depending on the launching intent, it places an outgoing call or answers an incoming one, then
 * fills in the name, number, avatar and control buttons. CallReceiverHandle delivers call events
 * (connected, released, hold changes, failure, timer ticks), and the callbacks at the bottom turn
 * them into view updates. The call can appear as the normal control panel, a call-failed redial
 * panel or a lazily inflated dial pad, and showCallingUI and showNumberLayout choose between them.
 * onResume rebuilds button state from the engine, and onPause either ends a failed call or posts
 * an ongoing-call notification that later lifecycle calls cancel.
 */
package cn.calnotra.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaBaseActivity;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.notification.NotificationCall;
import cn.calnotra.receiver.CallReceiverHandle;
import cn.calnotra.service.VoipService;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SimbaVoipUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import com.lanvavel.AudioDevice;
import com.lanvavel.LanvaVel;
import com.lanvavel.LanvaVelLineState;
import com.lanvavel.LanvavelOperater;

/**
 * CallingActivity.java DES: 电话拨号界面
 */
public class CallingActivity extends SimbaBaseActivity implements View.OnClickListener, CallReceiverHandle.CallStateBackHandle {

    /**
     * Expected value of the NAME_FROM extra that makes initIntentData dial out; the value
     * "IncomingActivity" makes it answer instead.
     */
    public static final String CALLPHONE = "DialActivity";
    public static final String NAME_FROM = "whichActivity";
    /**
     * These keys name the intent extras, and onSaveInstanceState reuses the number and name keys.
     */
    public static final String NAME_PHONENUM = "phoneNum";
    public static final String NAME_NAME = "name";
    
    //计拨号 接听 布局
    private View view_control; 
    /**
     * Call-failed redial panel, shown by showCallingUI(true) in place of view_control.
     */
    private View view_callfalse;
    //计拨号 接听、跟回拨对应的布局
    private View keyLayout;
    //头像
    private ImageView iv_head;

    //计拨号 接听 下面按钮
    private Button mMuteBtn;
    private Button mSpeakerBtn;
    private Button mHoldBtn;
    private Button mBackBtn;
    private TextView mSystemcallBtn;
    /**
     * Held as a plain View because the hang-up target is a layout, not a Button.
     */
    private View mHhangupBtn;

    private TextView mNameText;
    private TextView mCallStateText;
    private TextView tv_phonenum;
    private ImageView iv_callSignal;
    /**
     * Stays null until the first showNumberLayout inflates the stub, so every use of it checks for
     * null.
     */
    private View view_dial = null;
    /**
     * 判断当前是开喇叭状态
     */
    private boolean isSpeaker = false;

    /**
     * 跳转这个activity前所在的哪个activity
     */
    private String whichActivity = "";
    /**
     * Registered in initValue and unregistered in onDestroy; its callbacks land in the handle and
     * on methods below.
     */
    private CallReceiverHandle callReceiverHandle;
    private Context ctx;

    /**
     * Filled by initIntentData, from the line state or from a cached failed call, and saved in
     * onSaveInstanceState.
     */
    public String name;
    public String phoneNum;
    
    /**
     * Set once the redial panel is shown; while true, onLineReleased keeps the screen open and
     * onPause hangs up and finishes.
     */
    boolean isShowCallFalseUI = false;
    
    /**
     * Set by onHangUp so that onPause does not post the ongoing-call notification after the user
     * ended the call.
     */
    boolean isMyHangup = false;

    boolean isTobackStageCall = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.activity_calling);
        // Order matters: views must be found after setContentView, and initValue and
        // initIntentData write into mCallStateText and the other found views.
        initComponent();
        initValue();
        //获取 传递过来的 数据
        initIntentData(getIntent(), savedInstanceState);
        //锁屏时显示界面，点亮并保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When speaker mode is already on, it is applied again and playback volume is reset to the
        // current percentage, so the loudspeaker stays in use when the screen returns.
        if (LanvavelOperater.isSpeankMode()) {
            LanvavelOperater.setIsSpeakMode(true);
            AudioDevice.set_play_volume(VoipService.getAudioManager(), AudioDevice.getCurrentVolPercent(VoipService.getAudioManager()));
        }
        // Runs on every resume so the buttons reflect changes made while the screen was hidden,
        // for example while the call ran behind a notification.
        initViewState();
    }
    
    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the number and name are saved; the call itself lives in the engine's line state.
        outState.putString(NAME_PHONENUM, phoneNum);
        outState.putString(NAME_NAME, name);
    }
    
    //初始化 变量
    public void initValue() {
    	
    	// The screen is visible again, so the ongoing-call notification that onPause may have
    	// posted is removed.
    	NotificationCall.getInstance().cancelNotificationCall();
        //注册 广播
        callReceiverHandle = new CallReceiverHandle(this);
        callReceiverHandle.setCallHandle(this);
        // Registration comes after setCallHandle so the first delivered event already reaches this
        // activity.
        callReceiverHandle.registerReceive();
       
        // Runs only when a call is already talking or ringing out, as when the screen is reopened
        // mid-call. It shows the engine's status text, or the generic calling string when that
        // text is empty.
        if (LanvaVel.getInstanceOpt().getCurrentLineState().isTalking() || LanvaVel.getInstanceOpt().getCurrentLineState().isCallouting()) {
        	//当 前 通话状态为 ：通讯中，或 对方响铃中
        	//先判断 当前 回传过来的 状态码是否 为空
        	
        	if(TextUtil.isEmpty(LanvaVel.getInstanceOpt().getCurrentLineState().callStatus)){
        		mCallStateText.setText(ctx.getString(R.string.calling));
        	}else{
        		mCallStateText.setText(LanvaVel.getInstanceOpt().getCurrentLineState().callStatus);
        	}
        	

          
        }
    }

    public void initIntentData(Intent intent, Bundle savedInstanceState) {
    	// The extra is only checked for null; the number that is actually dialled or shown comes
    	// from the line state.
    	String num = intent.getStringExtra(NAME_PHONENUM);
        // Dialling or answering happens only when no call is active, so recreating the screen
        // during a call does not dial or answer a second time.
        if (!LanvaVel.getInstanceOpt().getCurrentLineState().isTalking() && !LanvaVel.getInstanceOpt().getCurrentLineState().isCallouting()) {
            if (num != null) {
                whichActivity = intent.getStringExtra(NAME_FROM);
                if (whichActivity.equals(CALLPHONE)) {
                    // the caller's name for the number (startCall puts it in the intent)
                    LanvaVel.getInstanceOpt().getCurrentLineState().currentPhoneUserName = intent.getStringExtra(NAME_NAME);
                    // startCall invites the line's current number using the currentPhoneUserName
                    // set just above, so the number must already be stored in the line state
                    // before this screen starts.
                    startCall();
                } else if (whichActivity.equals("IncomingActivity")) {
                    LanvavelOperater.setIsSpeakMode(false);
                    // The talk timer is zeroed before answering because
                    // handleConnectedTimeAndStates measures elapsed time from talkStartTime.
                    LanvaVel.getInstanceOpt().getCurrentLineState().talkStartTime = 0;
                    LanvaVel.getInstanceOpt().answer(1);
                }
            }
        } 
        
        name = LanvaVel.getInstanceOpt().getCurrentLineState().currentPhoneUserName;
        phoneNum = LanvaVel.getInstanceOpt().getCurrentLineState().getCurrentPhoneNum();
        // A cached failed-call state overrides the live name and number and switches straight to
        // the redial panel.
        if (LanvaVel.getInstanceOpt().getCurrentLineState().getCacheState() != null) {
        	name = LanvaVel.getInstanceOpt().getCurrentLineState().getCacheState().getName();
        	phoneNum = LanvaVel.getInstanceOpt().getCurrentLineState().getCacheState().getNumber();
        	isShowCallFalseUI = true;
        	showCallingUI(isShowCallFalseUI);
        } else {
        	showCallingUI(false);
        }
        tv_phonenum.setText(TextUtil.formatPhoneNumber(phoneNum));
        mNameText.setText(name);

        // A number that cannot be parsed leaves the id at 0. For example, "10086" gives 10086, but
        // "13800138000" overflows int and null throws, so both stay 0.
        int simbaId = 0;
        try{
        	simbaId = Integer.valueOf(phoneNum);
        }catch(Exception e){}
        int userId = UserCacheManager.getInstance().getUserIdBySimbaId(simbaId);
        // The avatar is loaded only when the id maps to a known user.
        if(userId != 0){
        	SimbaImageLoader.displayUnGrayImage(iv_head, UserCacheManager.getInstance().getUserIdBySimbaId(simbaId));
        }
        // When the name equals the number (no contact name), the number line is hidden and the
        // cached user name for that id is shown instead.
        if (phoneNum != null && phoneNum.equals(name)) {
            tv_phonenum.setVisibility(View.INVISIBLE);
            mNameText.setText(UserCacheManager.getInstance().getUserNameBySimbaId(phoneNum));
        }
        // An address text longer than one character replaces the number text and makes it visible
        // again, undoing the hide above.
        if (LanvaVel.getInstanceOpt().getCurrentLineState().numberAddress.length() > 1) {
            tv_phonenum.setVisibility(View.VISIBLE);
            tv_phonenum.setText(LanvaVel.getInstanceOpt().getCurrentLineState().numberAddress);
        }
    }
    
    /**
     * onDestory DES:销毁
     */
    @Override
    protected void onDestroy() {
        callReceiverHandle.cancelRegisterReceive();
        // The mic is unmuted on exit so that a mute set on this screen does not outlast it.
        VoipService.getAudioManager().setMicrophoneMute(false);
        super.onDestroy();
    }

    /**
     * initViewDial DES:初始化拨号布局
     */
    private void initViewDial() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.calling_viewStub_dial);
        // A ViewStub can be inflated only once, which is why showNumberLayout calls this only
        // while view_dial is still null.
        viewStub.inflate();
        view_dial = findViewById(R.id.calling_view_dial);
        // The helper builds the dial-pad contents inside the freshly inflated layout and is handed
        // the formatted number.
        CallingDialViewHelp dialViewHelp = new CallingDialViewHelp(this, TextUtil.formatPhoneNumber(phoneNum));
        dialViewHelp.initUI();
    }
    
    /**
     * initComponent DES: 初始化控件
     * 
     */
    @Override
    protected void initComponent() {
    	
        view_control = findViewById(R.id.calling_view_control);
        view_callfalse = findViewById(R.id.calling_view_false);
        
        mMuteBtn = (Button) findViewById(R.id.calling_btn_mute);
        mSpeakerBtn = (Button) findViewById(R.id.calling_btn_speaker);
        mHoldBtn = (Button) findViewById(R.id.calling_btn_hold);
        mBackBtn = (Button) findViewById(R.id.calling_btn_back);
        mSystemcallBtn = (TextView) findViewById(R.id.calling_btn_address_book);
        mHhangupBtn = findViewById(R.id.calling_layout_hang_up);
        keyLayout = findViewById(R.id.calling_layout_more);
        mNameText = (TextView) findViewById(R.id.calling_text_name);
        mCallStateText = (TextView) findViewById(R.id.calling_text_call_state);
        iv_callSignal = (ImageView) findViewById(R.id.calling_iv_call_signal);
        tv_phonenum = (TextView) findViewById(R.id.calling_text_phonenum);
        iv_head = (ImageView) findViewById(R.id.calling_iv_head);

        // Click listeners are attached here, after every view has been found.
        initEvent();
    }
    
    
    /**
     * Enabling sets the connecting frame and a linear rotation on it; disabling clears the
     * animation and sets the connected frame.
     */
    private void setHeadAnimationEnable(boolean enable){
    	if(enable){
    		View v = findViewById(R.id.calling_iv_head_frame);
    		v.setBackgroundResource(R.drawable.i_calling_head_frame_conecting);
    		Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.anim_rotate);
    		LinearInterpolator lir = new LinearInterpolator(); 
    		animation.setInterpolator(lir);
    		v.setAnimation(animation);
    	}else{
    		View v = findViewById(R.id.calling_iv_head_frame);
    		v.clearAnimation();
    		v.setBackgroundResource(R.drawable.i_calling_head_frame_conected);
    	}
    }
    
    /**
     * setSystemCallBtnState:设置系统拨打按钮的状态
     * @param enable
     */
    private void setSystemCallBtnState(boolean enable){
    	
    	// Only the look changes: the container keeps its click listener, and callSystemTelephone
    	// makes its own checks.
    	View v_syscall = findViewById(R.id.calling_ll_address_book);
        if(enable){
        	v_syscall.setBackgroundResource(R.drawable.x_calling_grayblock);
        	
            Drawable d = getResources().getDrawable(R.drawable.i_calling_systemcall);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mSystemcallBtn.setCompoundDrawables(null, d, null, null);
            
            mSystemcallBtn.setTextColor(getResources().getColorStateList(R.color.black));
        }else {
        	v_syscall.setBackgroundResource(R.drawable.i_calling_grayblock_1);
        	
            Drawable d = getResources().getDrawable(R.drawable.i_calling_btn_systemcall_invalid);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mSystemcallBtn.setCompoundDrawables(null, d, null, null);
            
            mSystemcallBtn.setTextColor(getResources().getColorStateList(R.color.gray));
        }
    }

    /**
     * initViewState DES: 初始化控件状态 onCreate,通话状态回调,onResume
     */
    private void initViewState() {
        // There are three cases. Not talking and not outgoing means an unanswered incoming call:
        // the keys show and system call is greyed out. Outgoing and not yet answered hides the
        // keys, enables system call and spins the head frame. Talking shows the keys and draws
        // mute and hold from the line state.
        if (!LanvaVel.getInstanceOpt().getCurrentLineState().isTalking()) {
            if (!LanvaVel.getInstanceOpt().getCurrentLineState().isCallout()) {
            	//对 方未接听，来电
            	setSystemCallBtnState(false);
                keyLayout.setVisibility(View.VISIBLE);
            }else{
            	//本机拨出，对方未接听
            	setSystemCallBtnState(true);
            	keyLayout.setVisibility(View.GONE);
            	
            	setHeadAnimationEnable(true);
            }

        } else {
        	//当前为通讯中
            keyLayout.setVisibility(View.VISIBLE);
            if (LanvaVel.getInstanceOpt().getCurrentLineState().isSoundOutMute) {
            	setMuteByBoolean(true);
            } else {
            	setMuteByBoolean(false);
            }

            if (LanvaVel.getInstanceOpt().getCurrentLineState().isHoldSuccess) {
                setHold(true);
            } else {
                setHold(false);
            }
        }

        // The speaker icon mirrors LanvavelOperater's mode rather than the isSpeaker field.
        if (LanvavelOperater.isSpeankMode()) {
        	
        	// 扬声器开启
            Drawable d = getResources().getDrawable(R.drawable.i_calling_speaker_active);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mSpeakerBtn.setCompoundDrawables(null, d, null, null);
            mSpeakerBtn.setTextColor(getResources().getColorStateList(R.color.calling_green_word));
        } else {
        	//扬声器关闭
            Drawable d = getResources().getDrawable(R.drawable.i_calling_speaker);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mSpeakerBtn.setCompoundDrawables(null, d, null, null);
            mSpeakerBtn.setTextColor(getResources().getColorStateList(R.color.black));
        }
        
        //simba用户无法使用系统拨打
        int simbaid = RegexUtils.getInt(phoneNum);
        UserInfoBean user = UserCacheManager.getInstance().getUserInfoBySimbaid(simbaid);
        if(user != null && user.userid != 0){
        	setSystemCallBtnState(false);
        }else{
        	setSystemCallBtnState(true);
        }
       
    }
    
    private void showNumberLayout() {
        // The dial pad opens only while talking; the first tap inflates it.
        if (LanvaVel.getInstanceOpt().getCurrentLineState().isTalking()) {
            view_control.setVisibility(View.GONE);
            if (view_dial == null) {
            	long startTime = System.currentTimeMillis();
                initViewDial();
                // Elapsed milliseconds are divided by 1000 as longs, so anything under a second
                // prints 0.
                System.out.println("时间=" + (System.currentTimeMillis() - startTime) / 1000L);
            }
            view_dial.setVisibility(View.VISIBLE);
        }
    }
    /**
     * DES:通话呼出和接听初始状态下,点击拨号，切换到拨号界面。 点击后，切换为通讯界面.
     */
    public void showViewControl() {
        // Reverses showNumberLayout: the control panel comes back and the dial pad, if it was ever
        // inflated, is hidden.
        view_control.setVisibility(View.VISIBLE);
        if (view_dial != null) {
            view_dial.setVisibility(View.GONE);
        }
      
    }
    
    /**
     * initEvent DES:初始化事件
     * @see cn.calnotra.activity.base.SimbaBaseActivity#initEvent()
     */
    @Override
    protected void initEvent() {
    	//点击返回，缩小聊天界面
        mBackBtn.setOnClickListener(this);
        //开启静音事件
        View v_mute = (View)findViewById(R.id.calling_ll_mute);
        // Clicks are taken on the surrounding containers, whose ids onClick matches, rather than
        // on the inner buttons.
        v_mute.setOnClickListener(this);
        //开启保持通话事件
        View v_hold = (View)findViewById(R.id.calling_ll_hold);
        v_hold.setOnClickListener(this);
        //显示拨号盘
        View v_dialpad = (View)findViewById(R.id.calling_ll_dial_pad);
        v_dialpad.setOnClickListener(this);
        //挂断电话
        mHhangupBtn.setOnClickListener(this);
        //点击地址簿
        View v_syscall = (View)findViewById(R.id.calling_ll_address_book);
        v_syscall.setOnClickListener(this);
        //点击扬声器，开启扬声器外放
        View v_speaker = (View)findViewById(R.id.calling_ll_speaker);
        v_speaker.setOnClickListener(this);
    }


    /**
     * callSystemTelephone DES: 调用系统电话 点击地址簿，显示地址簿按钮，如果处于可点击状态，弹出系统对话框
     */
    private void callSystemTelephone() {

        // Acts only on outgoing calls, and the dialog appears only when the number does not map to
        // a known user, matching the greyed-out state set in initViewState.
        if (LanvaVel.getInstanceOpt().getCurrentLineState().isCallout()) {
        	//非simba用户才弹出确认框
            int simbaid = RegexUtils.getInt(phoneNum);
            UserInfoBean user = UserCacheManager.getInstance().getUserInfoBySimbaid(simbaid);
            if(user == null || user.userid == 0){
            	DialogUtil.showCancelOrOkDialog(this, getString(R.string.using_conventional_dial_up_is_determined), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The VoIP call is hung up first, then the number goes to the system
                        // dialer. onHangUp may already have called finish by then, but the dial
                        // request still runs.
                        onHangUp();
                        SimbaVoipUtils.startSystemCall(phoneNum,ctx);
                    }
                });
            }  
        }
    }

    /**
     * toggleHoldStatus DES: 切换保持状态 点击后切换保持状态
     */
    private void toggleHoldStatus() {
        // Both branches only re-enable the button; no hold request is sent here, and the hold icon
        // changes only through the hold callbacks.
        if (LanvaVel.getInstanceOpt().getCurrentLineState().isTalking()) {
            if (!LanvaVel.getInstanceOpt().getCurrentLineState().isHoldSuccess) {
            	//当前通话不是保持通话时
                mHoldBtn.setEnabled(true);
            } else {
                mHoldBtn.setEnabled(true);
            }
        }
    }

    /**
     * setMute DES: 设置静音 如果非静音，点击后设置成静音；反之。
     */
    private void setMute() {
    	//如果音频管理器不可用，则返回
    	if(VoipService.getAudioManager() == null){
    		return;
    	}
    	
        if (!LanvaVel.getInstanceOpt().getCurrentLineState().isSoundOutMute) {
        	setMuteByBoolean(true);
            LanvaVel.getInstanceOpt().setMicMute(1, true);
        } else {
            setMuteByBoolean(false);
            LanvaVel.getInstanceOpt().setMicMute(1, false);
        }
    
    }

    /**
     * Changes only the mute button's icon and text colour; it never touches the audio.
     */
    private void setMuteByBoolean(Boolean isSilence){
    	 if (isSilence) {

             Drawable d = getResources().getDrawable(R.drawable.i_calling_mute_active);
             d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
             mMuteBtn.setCompoundDrawables(null, d, null, null);
             mMuteBtn.setTextColor(getResources().getColorStateList(R.color.calling_green_word));
         } else {
             Drawable d = getResources().getDrawable(R.drawable.i_calling_mute);
             d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
             mMuteBtn.setCompoundDrawables(null, d, null, null);
             mMuteBtn.setTextColor(getResources().getColorStateList(R.color.black));
         }
    }
    
    /**
     * DES: 切换扬声器状态 如果当前不是播放声音点击后播放声音，如果当前正在播放声音，点击后停止播放声音。
     */
    private void toggleSpeakerStatus() {
    	//音频管理器不可用时返回
        if (VoipService.getAudioManager() == null) {
            return;
        }
        // The old mode is read and flipped, then the icon for the new mode is drawn: if it was
        // off, the active icon appears.
        isSpeaker = LanvavelOperater.isSpeankMode();
        LanvavelOperater.setIsSpeakMode(!isSpeaker);

        if (!isSpeaker) {

            Drawable d = getResources().getDrawable(R.drawable.i_calling_speaker_active);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mSpeakerBtn.setCompoundDrawables(null, d, null, null);
            mSpeakerBtn.setTextColor(getResources().getColorStateList(R.color.calling_green_word));
        } else {
            Drawable d = getResources().getDrawable(R.drawable.i_calling_speaker);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mSpeakerBtn.setCompoundDrawables(null, d, null, null);
            mSpeakerBtn.setTextColor(getResources().getColorStateList(R.color.black));
        }

    }

    /**
     * startCall DES: 拨出电话
     * 
     * @return
     */
    private int startCall() {

        // Speaker mode is forced off for each new call. The result of invite is returned, and
        // reCall treats a negative value as failure.
        mCallStateText.setText(ctx.getString(R.string.calling));
        LanvavelOperater.setIsSpeakMode(false);
        return LanvaVel.getInstanceOpt().invite(LanvaVel.getInstanceOpt().getCurrentLineState()
        		.getCurrentPhoneNum(),LanvaVel.getInstanceOpt().getCurrentLineState().currentPhoneUserName);
    }

    /**
     * onHangUp DES: 挂断电话
     */
    public void onHangUp() {
        mCallStateText.setText(ctx.getString(R.string.end_call));
        // isMyHangup is set whatever hangup returns, but the screen closes only on a non-negative
        // result; otherwise it stays showing the end-call text.
        int opt = LanvaVel.getInstanceOpt().hangup(1);
        isMyHangup = true;
        if (opt >= 0) {
            finish();
        }
    }


    /**
     * onClick DES: 单击事件
     * 
     * @param v
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Taps that arrive too quickly after the previous one are dropped before any action runs.
        if(CommonUtil.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.calling_btn_back://返回悬浮框
            	// Back shrinks the call into the floating window instead of ending it.
            	onBackPressed();
                break;
            case R.id.calling_layout_hang_up:
            case R.id.calling_ll_hang_up_small:
                onHangUp();
                break;
            case R.id.calling_ll_dial_pad:
                showNumberLayout();
                break;
                
            case R.id.calling_ll_address_book:
                callSystemTelephone();
                break;
            case R.id.calling_ll_hold:
                toggleHoldStatus();
                break;
            case R.id.calling_ll_speaker:
                toggleSpeakerStatus();
                break;
            case R.id.calling_ll_mute:
                setMute();
                break;
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys adjust STREAM_MUSIC with the volume UI and a sound, and the event is
		// consumed; all other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			VoipService.getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			VoipService.getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		}else{
			return super.onKeyDown(keyCode, event);
		}
      
        return true;
	}
    
    @Override
    public void onPause() {
        super.onPause();
        
        //当 界面显示为 “呼叫失败”时，lanvavel 对象自行 挂断电话 
        if(isShowCallFalseUI && LanvaVel.getInstanceOpt().getCurrentLineState().getCacheState()!=null){
        	//清空 cachestate 对象的值
        	LanvaVel.getInstanceOpt().getCurrentLineState().clearCache();
        	//调用 挂断电话
            LanvaVel.getInstanceOpt().hangup(1);
            finish();
        }else if(!isMyHangup){
        	//如果没有点击主动挂断
        	//在通话中或对方响铃中
        	if(LanvaVel.getInstanceOpt().getCurrentLineState().isTalking()
        			|| LanvaVel.getInstanceOpt().getCurrentLineState().isCallouting()){
        		// A live call the user did not end (talking or ringing out) gets a notification
        		// when the screen goes to the background.
        		NotificationCall.getInstance().toggleNotification();
        	} 
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back to the screen removes the ongoing-call notification.
        NotificationCall.getInstance().cancelNotificationCall();
    }

    /**
     * setHold DES: 设置保持通话状态
     * @param isHold
     */
    private void setHold(boolean isHold) {
        // Visual only: active icon and green text when held, the normal icon and black text
        // otherwise.
        if (isHold) {

            Drawable d = getResources().getDrawable(R.drawable.i_calling_hold_active);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mHoldBtn.setCompoundDrawables(null, d, null, null);
            mHoldBtn.setTextColor(getResources().getColorStateList(R.color.calling_green_word));
        } else {

            Drawable d = getResources().getDrawable(R.drawable.i_calling_hold);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mHoldBtn.setCompoundDrawables(null, d, null, null);
            mHoldBtn.setTextColor(getResources().getColorStateList(R.color.black));
        }
    }
    
    @Override
    public void handleRefreshCallRecord() {
    }
    
    private void toCallFalseAct() {
		// The redial panel is shown without starting a separate activity.
		showCallingUI(true);
	}
     
    /**
     * showCallingUI:决定显示的UI是通话界面，还是呼叫失败的重拨界面
     * @param isNeedCallFalseUI
     */
    private void showCallingUI(boolean isNeedCallFalseUI) {
    	if(isNeedCallFalseUI){
        	// The failure reason comes from the cached state when there is one. A new
        	// CallingFalseViewHelp is built on each call, and the control panel and dial pad are
        	// hidden.
        	if (LanvaVel.getInstanceOpt().getCurrentLineState().getCacheState() != null){
        		//更新通話状態
        		String callfalse = LanvaVel.getInstanceOpt().getCurrentLineState().getCacheState().getFalseReason();
        		mCallStateText.setText(callfalse);
        	}
			CallingFalseViewHelp falseViewHelp = new CallingFalseViewHelp(this);
			falseViewHelp.initUI();
			
			view_callfalse.setVisibility(View.VISIBLE);
			view_control.setVisibility(View.GONE);
			if (view_dial != null) {
				view_dial.setVisibility(View.GONE);
			}
		}else {
			// The normal branch shows the control panel and hides both the redial panel and the
			// dial pad.
			view_callfalse.setVisibility(View.GONE);
			view_control.setVisibility(View.VISIBLE);
			if (view_dial != null) {
				view_dial.setVisibility(View.GONE);
			}
		}
	} 
    
    /**
     * reCall: 再次尝试拨打
     */
    public void reCall(){
    	if(startCall() < 0){
			ToastUtils.display(this, "线路忙稍后再试");
    		LanvaVel.getInstanceOpt().hangup(1);
    	}else{
    		showCallingUI(false);
    		initViewState();
    	}
    }
    /*  ----------------------------------电话通话监听开始------------------  */
    @Override
    public void handleConnectedTimeAndStates(int line) {
        // Reads the line given by the callback, not the current line state. For example, 75000 ms
        // since talkStartTime gives 75 seconds to the formatter.
        LanvaVelLineState state = LanvaVel.getInstanceOpt().lineStates[line];
        if (state.isTalking()) {
			long time = System.currentTimeMillis();
			mCallStateText.setText(CommonUtil.formatCallingTimeStr((time - state.talkStartTime) / 1000));
        }
    }

    @Override
    public void handleSuccessUnHold(int line) {
        // The other side released its hold, so the button is usable again and the icon returns to
        // normal.
        mHoldBtn.setEnabled(true);
        setHold(false);
    }

    @Override
    public void handleSuccessHold(int line) {
        setHold(true);
        mHoldBtn.setEnabled(true);
    }

    @Override
    public void handleBeHolded(int line) {
        // The other side put this call on hold: the icon returns to normal and the button stays
        // disabled until handleOnBeUnholdCall re-enables it.
        setHold(false);
        mHoldBtn.setEnabled(false);
    }

    @Override
    public void handleOnBeUnholdCall(int line) {
        mHoldBtn.setEnabled(true);
        setHold(false);
    }

    @Override
    public void handleGetNumberAddress(int line) {
        // Shows the address text for the number and forces the number line visible, even if
        // initIntentData hid it.
        LanvaVelLineState state = LanvaVel.getInstanceOpt().lineStates[line];
        tv_phonenum.setVisibility(View.VISIBLE);
        tv_phonenum.setText(state.numberAddress);
    }

    @Override
    public void onLineReleased(int line, String param) {
    	// While the redial panel is up, a released line leaves the screen open so the user can
    	// redial; otherwise it shows the end text and closes.
    	if(isShowCallFalseUI){
    		return;
    	}
        mCallStateText.setText(ctx.getString(R.string.end_call));
        finish();
    }

    @Override
    public void onConnected(int line, String param) {
        // The call was answered: hold is re-enabled and cleared, the head rotation stops, and
        // initViewState redraws the buttons.
        mHoldBtn.setEnabled(true);
        setHold(false);
        setHeadAnimationEnable(false);
       
        //在通讯界面，对方接听
        initViewState();
    }

    @Override
    public void onBeHangup(int line, String param) {
    	
    }
    
    @Override
    public void onCalloutRing(int line, String param) {
        //拨打对方响铃
    	mCallStateText.setText(ctx.getString(R.string.ringing));
        // This immediately replaces the ringing text set above, so the calling text is what
        // remains; the signal icon is hidden.
        mCallStateText.setText(ctx.getString(R.string.calling));
        iv_callSignal.setVisibility(View.GONE);
    }

    @Override
    public void onIncomingRing(int line, String param) {
        // 来电
    }

    @Override
    public void onCalloutFalse(int line,String param){
    	// The flag is set before the panel is shown so that later release and pause events take
    	// the failed-call path.
    	isShowCallFalseUI = true;
    	toCallFalseAct();
    }
    @Override
    public void onRefreshCallRecordComplete(int line, String param) {
    }

}
