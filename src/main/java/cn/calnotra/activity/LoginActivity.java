/*
 * Runs the login screen. onCreate loads the account with the latest login time into the input
 * fields and reads an int intent extra that picks a warning dialog to show on open and where to go
 * after success. login() checks the network and the inputs, stores the typed account in
 * GlobalVarData and starts the IM login through AotImCom. The result comes back through the
 * overridden loginSuccee, loginFail, configFail, authFail and loginDiscussion hooks, which each
 * clear the progress dialog held in pDialog. A slide-up menu offers settings, password recovery,
 * registration and a trial-account request; the trial account arrives through onSuccess or
 * onError.
 */
package cn.calnotra.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.calnotra.activity.base.SimbaBaseActivity;
import cn.calnotra.application.SimbaConfiguration;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.testaccount.TestAccountControl;
import cn.calnotra.lib.httpinterface.testaccount.TestAccountParser;
import cn.calnotra.lib.httpinterface.testaccount.TestAccountResponseModel;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.TelephoneUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UIHelper;
import cn.calnotra.util.VersionUpdateHelper;
import cn.calnotra.view.AccountPopup;
import cn.calnotra.view.AccountPopup.IAccountOper;
import cn.calnotra.view.ResizeLayout;
import cn.calnotra.view.ResizeLayout.OnResizeListener;
import cn.garvavan.activity.R;

/**
 * @ClassName: LoginActivity 
 * @Description: 登录界面
 */
public class LoginActivity extends SimbaBaseActivity implements OnClickListener
{
	private static final String TAG = "LoginActivity";
	private Context ctx;
	private ResizeLayout containLayout;
	private Button btn_closemenu,btn_showmenu;
	private Button btn_set,btn_forget,btn_regist,btn_regist_bg,btn_gettest;//菜单中的按钮
	
	private EditText et_account,et_pwd;//用户名和密码
	private ImageView iv_seePwd;//查看密码
	
	//菜单控件
	private View view_menu;
	private View view_menu_in; 
	private AccountBean mAccount;
	private AccountPopup mUserPopup;
	private RelativeLayout layout_username,layout_pwd;
	private Button btn_login;
	private ProgressDialogBuilder pDialog;
	private ImageView img_clear_account,selectAccountImg;
	
	/**
	 * Value of the PARAM extra, 0 when absent; FACEOUT and AUTHERROR choose an opening dialog, and
	 * RECEIVEMSG changes where loginSuccee goes.
	 */
	private int param = 0;
	/**
	 * Trimmed password from the latest login attempt that passed the empty check.
	 */
	private String password;
	public final static int FACEOUT = 0x01;		// 被踢下线
	public final static int AUTHERROR  = 0x02;	// 认证失败
	public final static int RECEIVEMSG  = 0x03;	// 接收了新消息
	public final static String PARAM = "param";
	/**
	 * Extra keys read in onActivityResult to prefill the account and password fields.
	 */
	public final static String NAME_loginAccount="loginAccount";
	public final static String NAME_pwd="pwd";
	
	/**
	 * The control is created on the first trial request and reused; the parser is replaced on each
	 * request; the model is set only by a successful onSuccess.
	 */
	TestAccountControl control_test;
	TestAccountParser parser_test;
	TestAccountResponseModel model_test;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.activity_login);
		// May be null when no account is stored, in which case setAccountData leaves the fields
		// empty.
		mAccount = DaoFactory.getInstance().getAccountDao().searchByLastLonginTime();
		// Must run before showParamDialog, which switches on param.
		initData();
		initComponent();
		showParamDialog();
		setNoSwipBackEnabled();
		isAutoLink = false;
		receiverType = 1;
		
		//程序版本在线检查更新
		VersionUpdateHelper.updateVersion(this);
	}
	
	public void initData(){
		param = getIntent().getIntExtra(PARAM, 0);
	}

	@Override
	protected void setIsAutoLogin() {
		SharePrefs.setAutoLogin(this, false);
	}

	/**
	 * Only FACEOUT and AUTHERROR show a one-button dialog that closes itself; RECEIVEMSG and 0
	 * show nothing here.
	 */
	private void showParamDialog(){
		SimpleDailogBuilder builder=new SimpleDailogBuilder(getActivity());
		switch (param)
		{
			case FACEOUT:
				builder.withMessageText("本帐号已在其它地方登录,当前客户端已经断开连接!").withButton1Text("确定").withTitle("被踢下线").setButton1Click(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				}).show();
				break;
			case AUTHERROR:
				builder.withMessageText("帐号密码已修改，请重新输入!").withButton1Text("确定").withTitle("密码验证失败").setButton1Click(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				}).show();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Ignores requestCode and resultCode: any returned intent with a non-null account extra fills
	 * both fields, so the password field takes whatever the pwd extra holds.
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(data!=null){
			String s = data.getStringExtra(NAME_loginAccount);
			String p = data.getStringExtra(NAME_pwd);
			if(s != null){
				et_account.setText(s);
				et_pwd.setText(p);
			}
		}			
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();
		
		//不能右滑关闭Activity
		setNoSwipBackEnabled();
		
		//根布局监听布局变化
		containLayout = (ResizeLayout) findViewById(R.id.login_layout_contain);
		
		//控件
		btn_closemenu = (Button) findViewById(R.id.login_btn_menuclose);
		btn_showmenu = (Button) findViewById(R.id.login_btn_showmenu);
		btn_regist = (Button) findViewById(R.id.login_btn_regist);
		btn_regist_bg = (Button) findViewById(R.id.btn_login_regist_bg);
		btn_gettest = (Button) findViewById(R.id.login_btn_gettest);
		btn_forget = (Button) findViewById(R.id.login_btn_forget);
		btn_set = (Button) findViewById(R.id.login_btn_set);
		view_menu = findViewById(R.id.login_ll_menu);
		view_menu_in = findViewById(R.id.login_ll_menu_in);
		iv_seePwd = (ImageView) findViewById(R.id.login_iv_seepwd);
		et_account = (EditText) findViewById(R.id.et_account);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		img_clear_account = (ImageView) findViewById(R.id.login_img_account_clear);
		selectAccountImg = (ImageView) findViewById(R.id.login_iv_arrow_up);
		layout_username = (RelativeLayout) findViewById(R.id.login_layout_username);
		layout_pwd = (RelativeLayout) findViewById(R.id.login_layout_pwd);
		
		//初始化部分控件
		iv_seePwd.setVisibility(View.INVISIBLE);
		// Runs after the EditText lookups above, because it writes into et_account and et_pwd.
		setAccountData(mAccount);
		setListener();
		
		if(!SimbaConfiguration.isShowLoginMenu){
			btn_closemenu.setVisibility(View.GONE);
			btn_showmenu.setVisibility(View.GONE);
		}else{
			// The menu button's background must be an AnimationDrawable, otherwise this cast
			// throws; it keeps animating until the button is tapped.
			AnimationDrawable an=(AnimationDrawable)btn_showmenu.getBackground();
			an.start();
		}
	}

	
	private void setListener(){
		btn_set.setOnClickListener(this);
		btn_forget.setOnClickListener(this);
		btn_gettest.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		btn_regist_bg.setOnClickListener(this);
		view_menu.setOnClickListener(this);
		containLayout.setOnResizeListener(new OnResizeListener() {
			
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A layout that grows taller hides the eye icon; one that shrinks or keeps its
				// height shows it only while the password field has focus.
				if(h > oldh){//变大
					iv_seePwd.setVisibility(View.INVISIBLE);
				}else{ //变小
					if(et_pwd.isFocused()){
						iv_seePwd.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		btn_closemenu.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Shrinks the inner menu from full size to zero around its bottom-centre point (x
				// 0.5, y 1.0 of its own size) over 400 ms, and hides the outer menu only when the
				// animation ends.
				ScaleAnimation scale = new ScaleAnimation(1,0,1,0,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,1.0f);
				scale.setDuration(400);
				scale.setFillEnabled(true);
				scale.setAnimationListener(new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						view_menu.setVisibility(View.INVISIBLE);
					}
				});
				view_menu_in.startAnimation(scale);
			}
		});
		
		btn_showmenu.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Stops the attention animation and resets it to its first frame, then makes the
				// menu visible before it grows from 10% to full size from the same bottom-centre
				// pivot.
				AnimationDrawable an=(AnimationDrawable)btn_showmenu.getBackground();
				an.stop();
				an.selectDrawable(0);
				
				ScaleAnimation scale = new ScaleAnimation(0.1f,1,0.1f,1,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,1.0f);
				scale.setDuration(400);
				
				view_menu.setVisibility(View.VISIBLE);
				view_menu_in.startAnimation(scale);
			}
		});
		
		
		iv_seePwd.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The cursor position is captured before setInputType and put back afterwards,
				// only when it lies between 1 and the text length.
				int index = et_pwd.getSelectionStart();
				String pwd = et_pwd.getText().toString();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// While pressed the password shows as plain text; release, cancel or outside
					// restores the masked password type.
					et_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
					if(pwd != null && index != 0 && index <= pwd.length())
						et_pwd.setSelection(index);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					if(pwd != null && index != 0 && index <= pwd.length())
						et_pwd.setSelection(index);
					break;
				default:
					break;
				}
				// Consumes every event so this view also receives the ACTION_UP that masks the
				// password again.
				return true;
			}
			
		});
		
		img_clear_account.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_account.setText("");
				et_pwd.setText("");
			}
		});
		
		btn_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		et_account.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = null;
				str = s.toString();
				// A blank or whitespace-only account hides the clear icon and empties the
				// password; this also fires when setAccountData or the trial response sets the
				// account text.
				if (str == null || "".equals(str.trim())) {
					img_clear_account.setVisibility(View.INVISIBLE);
					et_pwd.setText("");
				}else {
					img_clear_account.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		selectAccountImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is built once, on the first tap, and reused after that.
				if (mUserPopup == null) {
					mUserPopup = new AccountPopup(layout_username,
							new IAccountOper() {
								
								@Override
								public void onSelectAccount(AccountBean user) {
									// A null entry or one with userId 0 empties both fields
									// instead of filling them.
									if (user == null || user.userId == 0) {
										et_account.setText(null);
										et_pwd.setText(null);
									} else{
										setAccountData(user);
									}
								}
							});
				}
				mUserPopup.show(0);
			}
		});
		
		// Focus is requested before the focus listener below is attached, so this first focus does
		// not change the username background.
		et_account.requestFocus();
		et_account.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					layout_username.setBackgroundResource(R.drawable.i_loging_inputbg_foc);
				}else {
					layout_username.setBackgroundResource(R.drawable.i_loging_inputbg);
				}
			}
		});
		
		et_pwd.setOnFocusChangeListener(new  OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					layout_pwd.setBackgroundResource(R.drawable.i_loging_inputbg_foc);
					iv_seePwd.setVisibility(View.VISIBLE);
				}else {
					layout_pwd.setBackgroundResource(R.drawable.i_loging_inputbg);
					iv_seePwd.setVisibility(View.INVISIBLE);
				}
			}
		});
		
	}
	
	/**
	 * Checks run in order, network through two utilities, then the account, then the password,
	 * each failure ending with a toast; both inputs are trimmed, so "  abc " is sent as "abc".
	 */
	private void login() {
		//判断网络
		boolean b = NetWorkUtils.isAvailable(this);
		if (!b) {
			ToastUtils.display(this, R.string.network_disconnect);
		}else {
			
			boolean net = TelephoneUtil.isNetworkAvailable(ctx);
			if(!net)
			{
				Toast.makeText(ctx, R.string.network_error, Toast.LENGTH_SHORT).show();
			}else
			{
				String userName = et_account.getText().toString().trim();
				if (userName == null || "".equals(userName)) {
					Toast.makeText(ctx, "请输入账号", Toast.LENGTH_SHORT).show();
				}else {
					password = et_pwd.getText().toString().trim();
					if (password == null || "".equals(password)) {
						Toast.makeText(ctx, "请输入密码", Toast.LENGTH_SHORT).show();
					}else {
						saveAccount();
						// Sets the login status to 4 before the IM login call.
						ImLoginStatusManager.getInstance().setLoginStatus(4);
						boolean succee = AotImCom.getInstance().login(userName, password);
						if (succee) {
							// The non-cancelable builder is kept in pDialog only when the IM call
							// returns true, so the failure hooks and loginSuccee can cancel it
							// through dismissDialog.
							pDialog = new ProgressDialogBuilder(getActivity());
							pDialog.isCancelable(false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Null leaves the fields untouched; otherwise the bean's own password is blanked unless the
	 * username is non-empty and isAutoLogin() is true.
	 */
	public void setAccountData(AccountBean user) {
		if (user == null) {
			return;
		}
		et_account.setText(user.username);
		if (user.username == null || user.username.equals("" )
				|| !user.isAutoLogin()) {
			user.password = "";
		}
		et_pwd.setText(user.password);
		et_account.requestFocus();
	}
	
	/**
	 * For RECEIVEMSG the incoming intent, extras included, is redirected to ReceiveMsgActivity;
	 * any other case, or a null intent, takes the ActivityUtil route; both paths finish this
	 * screen.
	 */
	@Override
	public void loginSuccee() {
		dismissDialog();
		//先进入到引导页面，然后跳到聊天或则主页面
		if(param == RECEIVEMSG){
			Intent intent=getIntent();
			if(intent!=null){
				intent.setClass(this,ReceiveMsgActivity.class);
				startActivity(intent);
				finish();
				return;
			}
		}
		ActivityUtil.toGuidOrMainActivyt(this);
		finish();
	}
	
	/**
	 * Looks up the trimmed account; a new bean starts as auto-login, an existing one is reset to
	 * auto-login only if its username is empty or it is marked logged out; the other statuses are
	 * kept.
	 */
	public void saveAccount() {
		String userName = et_account.getText().toString().trim();

		mAccount = DaoFactory.getInstance().getAccountDao().searchByAccount(userName);
		if(mAccount == null){
			mAccount = new AccountBean();
			mAccount.autoLogin = AccountBean.LOGINSTATUS_AUTOLOGIN;
		}else{
			if (TextUtils.isEmpty(mAccount.username) || mAccount.autoLogin == AccountBean.LOGINSTATUS_LOGOUT) {
				mAccount.autoLogin = AccountBean.LOGINSTATUS_AUTOLOGIN;
			} 
		}
		// The typed credentials overwrite the stored ones before the bean is made the global
		// current account.
		mAccount.password = et_pwd.getText().toString().trim();
		mAccount.username = et_account.getText().toString().trim();
		
		GlobalVarData.getInstance().mAccount = mAccount;
	}
	
	/**
	 * Each failure hook calls the base version first, then shows its own toast and clears the
	 * progress dialog.
	 */
	@Override
	public void loginFail() {
		super.loginFail();
		ToastUtils.display(this, "登录失败！");
		dismissDialog();
	}
	
	@Override
	public void configFail() {
		super.configFail();
		ToastUtils.display(this, "获取配置信息出错");
		dismissDialog();
	}
	
	@Override
	public void authFail() {
		super.authFail();
		ToastUtils.display(this, "你输入的帐号和密码可能有误请重新输入");
		dismissDialog();
	}
	
	@Override
	public void loginDiscussion() {
		super.loginDiscussion();
		ToastUtils.display(this, "连接中断");
		dismissDialog();
	}
	
	public void dismissDialog() {
		// Setting pDialog to null after cancel makes repeated calls no-ops, since several hooks
		// may call this.
		if (pDialog != null) {
			pDialog.cancel();
			pDialog = null;
		}
	}
	
	/**
	 * 申请试用账号
	 */
	private void requestTestAccount(){
		// A new parser per request lets onSuccess read isSuccess() for the latest response only.
		if(control_test==null){
			control_test=new TestAccountControl(this);
		}
		
		parser_test=new TestAccountParser();
		
		getHelper().showProgressLayer("获取试用帐号","请稍候...");
		control_test.getRequestTestAccount(0, parser_test, this, this);
	}
	
	private void handlerSuccessGetTestAccount(){
		// The account is set before the password because an empty account text empties the
		// password through the account TextWatcher; setting the password second keeps it.
		et_account.setText(model_test.loginName);
		et_pwd.setText(model_test.passWord);
	}
	
	/**
	 * The trial-account request is the only Ajax call issued in this class, so both callbacks
	 * close its progress layer; a response the parser marks unsuccessful shows the same toast as a
	 * network error.
	 */
	@Override
	public void onSuccess(Object v, Response response) {
		getHelper().closeProgressLayer();
		//判断success true or false
		if(parser_test.isSuccess()){
			model_test=(TestAccountResponseModel) v;
			
			handlerSuccessGetTestAccount();
		}else{
			ToastUtils.display(this, "暂时无法提供测试账号，请稍后再试");
		}
	}
	
	@Override
	public void onError(Ajax ajax, Response response){
		getHelper().closeProgressLayer();
		ToastUtils.display(this, "暂时无法提供测试账号，请稍后再试");
	}
	
	@Override
	public void onBackPressed() {
		UIHelper.exit();
		finish();
	}

	@Override
	public void onClick(View v)
	{
		// The ScaleAnimation is built on every click: it scales the tapped button to 150% around
		// its centre over 250 ms; each menu button hides the menu and navigates only when its
		// animation ends.
		ScaleAnimation scale = new ScaleAnimation(1,1.5f,1,1.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
		scale.setDuration(250);
		switch (v.getId())
		{
			// Tapping the menu backdrop hides the menu at once, without the animation.
			case R.id.login_ll_menu:
				view_menu.setVisibility(View.INVISIBLE);
				break;
			
			case R.id.login_btn_forget:
				scale.setAnimationListener(new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						view_menu.setVisibility(View.INVISIBLE);
						ActivityUtil.toForgetPwdActivity(LoginActivity.this);
					}
				});
				btn_forget.startAnimation(scale);
				
				break;
				
			case R.id.login_btn_regist:
				scale.setAnimationListener(new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						view_menu.setVisibility(View.INVISIBLE);
						ActivityUtil.toRegistActivityForResult(LoginActivity.this);
					}
				});
				btn_regist.startAnimation(scale);
				break;
			case R.id.btn_login_regist_bg:
				// The background register button opens registration right away, with no animation
				// and without hiding the menu.
				ActivityUtil.toRegistActivityForResult(LoginActivity.this);
				break;
			case R.id.login_btn_set:
				scale.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						view_menu.setVisibility(View.INVISIBLE);
						//转向登陆设置
						ActivityUtil.toLoginSetActivity(LoginActivity.this);
					}
				});
				btn_set.startAnimation(scale);
				break;
				
			case R.id.login_btn_gettest:
				scale.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						view_menu.setVisibility(View.INVISIBLE);
						requestTestAccount();
					}
				});
				btn_gettest.startAnimation(scale);
				break;
		}
	}

	
	
}
