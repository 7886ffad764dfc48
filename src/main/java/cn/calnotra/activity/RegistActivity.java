/*
 * Drives a three-step phone registration screen: enter a phone number, type the SMS verification
 * code, then fill in name, company, login suffix and password. The current step is held in
 * viewId_current, and initShowUI shows the matching panel and starts or stops the resend countdown
 * to fit that step. Both requests go through one RegistCotrol with this activity as the callback.
 * onSuccess tells the two replies apart by their ajax id and reads the parser that each request
 * created. The typed code is checked locally against the validCode the server returned, and a
 * successful registration hands the login account and password back through setResult before the
 * activity finishes.
 */
package cn.calnotra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.operateorg.SimbaHeaderOrgActivity;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.regist.GetCheckCodeParser;
import cn.calnotra.lib.httpinterface.regist.GetCheckCodeResponseModel;
import cn.calnotra.lib.httpinterface.regist.PhoneRegistData;
import cn.calnotra.lib.httpinterface.regist.PhoneRegistParser;
import cn.calnotra.lib.httpinterface.regist.RegistCotrol;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.RemarkLastNamePopup;
import cn.garvavan.activity.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is itself the TextWatcher for the five info-step fields, so one afterTextChanged
 * keeps the finish button and the account preview up to date.
 */
public class RegistActivity extends SimbaHeaderOrgActivity implements TextWatcher
{
	// 添加手机号码页面
	View view_inputphone;
	EditText edit_phone;
	ImageView iv_clearphone;
	Button btn_getCheckCode;

	// 输入验证码页面
	View view_inputCheckcode;
	EditText edit_checkCode;

	ImageView iv_clearCheckCode;
	/* 确认按钮 */
	Button btn_sureCheckCode;

	// 计时相关
	TextView tv_timing;
	TextView tv_sendNote;
	TextView btn_reGetCode;

	// 填写用户属性页面
	View view_inputInfo;
	EditText edit_name;

	EditText edit_companyName;

	EditText edit_lastName;

	EditText edit_pwd;
	EditText edit_pwdCheck;
	ImageView iv_showRemark;

	Button btn_finishRegist;

	TextView tv_loginAccount;
	// 请求 数据
	GetCheckCodeParser parser_getCheckCode;
	PhoneRegistData phoneRegistData;
	PhoneRegistParser phoneRegistParser;

	// Data
	RegistCotrol control;
	GetCheckCodeResponseModel model_getCheckCode;
	String phoneNum;

	// View Id
	private final int VIEW_ID_inputphone = 0;
	private final int VIEW_ID_inputcheck = 1;
	private final int VIEW_ID_inputinfo = 2;
	/**
	 * Every step change assigns this field first and then calls initShowUI, which reads it to pick
	 * the visible panel.
	 */
	private int viewId_current = VIEW_ID_inputphone;

	// 请求标示
	private final int AJAXID_checkcode = 0;
	/**
	 * Each request is sent with one of these ids, and onSuccess reads it back from
	 * response.getAjax().getId() to choose which parser and handler apply.
	 */
	private final int AJAXID_regist = 1;

	/**
	 * waitTime is decremented on the Timer thread and read on the main thread in handler.
	 * isNeedCompute stops ticks that are already scheduled from counting further once
	 * endComputeTime runs.
	 */
	boolean isNeedCompute;
	int waitTime = 60;
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		initComponent();
		initTitle();
		initEvent();
		
		 setNoSwipBackEnabled();

		isAutoLink = false;

	}

	private void initTitle()
	{
		mTitleText.setText(R.string.register);
	}

	protected void initComponent()
	{
		super.initComponent();
		view_inputphone = findViewById(R.id.regist_view_inputphone);
		edit_phone = (EditText) findViewById(R.id.regist_edit_inputphone);
		iv_clearphone = (ImageView) findViewById(R.id.regist_iv_clearphone);
		btn_getCheckCode = (Button) findViewById(R.id.regist_btn_getCheckCode);

		// Starts unclickable until the phone field holds text; the phone watcher in initEvent
		// switches it on and off after that.
		btn_getCheckCode.setClickable(false);

		view_inputCheckcode = findViewById(R.id.regist_view_inputcheckcode);
		edit_checkCode = (EditText) findViewById(R.id.regist_edit_checkcode);
		iv_clearCheckCode = (ImageView) findViewById(R.id.regist_iv_clearCheckCode);
		btn_sureCheckCode = (Button) findViewById(R.id.regist_btn_sureCheckcode);
		tv_timing = (TextView) findViewById(R.id.regist_tv_timing);
		tv_sendNote = (TextView) findViewById(R.id.regist_tv_sendNote);
		btn_reGetCode = (TextView) findViewById(R.id.regist_btn_reGetCheckcode);

		view_inputInfo = findViewById(R.id.regist_view_inputinfo);
		edit_name = (EditText) findViewById(R.id.regist_edit_name);
		edit_companyName = (EditText) findViewById(R.id.regist_edit_companyname);
		edit_lastName = (EditText) findViewById(R.id.regist_edit_lastname);
		edit_pwd = (EditText) findViewById(R.id.regist_edit_pwd);
		edit_pwdCheck = (EditText) findViewById(R.id.regist_edit_pwdcheck);
		// 限制密码输入框可输入的字符
		String accepted = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ,./<>?;'\\:\"|[]{}`~!@#$%^&*()_+-=";
		// Only the characters in accepted can be typed into either password field, so space and
		// non-ASCII characters are rejected at the keyboard.
		edit_pwd.setKeyListener(DigitsKeyListener.getInstance(accepted));
		edit_pwdCheck.setKeyListener(DigitsKeyListener.getInstance(accepted));

		btn_finishRegist = (Button) findViewById(R.id.regist_btn_finshRegist);

		iv_showRemark = (ImageView) findViewById(R.id.regist_iv_showRemark);

		tv_loginAccount = (TextView) findViewById(R.id.regist_tv_loginAccount);
	}

	protected void initComponentValue()
	{
		super.initComponentValue();

		// The resend label is underlined over its full length and tinted blue.
		SpannableString msp = new SpannableString(getString(R.string.resend_verification_code));
		msp.setSpan(new UnderlineSpan(), 0, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		btn_reGetCode.setTextColor(this.getResources().getColor(R.color.common_tv_blue));
		btn_reGetCode.setText(msp);

		// At this point viewId_current is still the phone step, so this shows the phone panel and
		// runs endComputeTime, which hides the counter and enables resend.
		initShowUI();
	}

	@Override
	protected void setIsAutoLogin()
	{
		// Overridden so that the auto-login flag in shared preferences is cleared for this screen.
		SharePrefs.setAutoLogin(this, false);
	}

	protected void initEvent()
	{
		super.initEvent();

		iv_showRemark.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new RemarkLastNamePopup(iv_showRemark).show(0);

			}
		});

		edit_phone.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
				// Only emptiness is checked here; the number format is checked later in
				// requestGetCheckCode when the button is pressed.
				if (s.toString().equals(""))
				{
					iv_clearphone.setVisibility(View.INVISIBLE);
					btn_getCheckCode.setBackgroundResource(R.drawable.i_regist_btn_gray);
					btn_getCheckCode.setClickable(false);
				}
				else
				{
					btn_getCheckCode.setBackgroundResource(R.drawable.x_regist_btn_blue);
					iv_clearphone.setVisibility(View.VISIBLE);
					btn_getCheckCode.setClickable(true);
				}
			}
		});

		edit_checkCode.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
				// Same rule as the phone field: an empty code greys out and disables the confirm
				// button.
				if (s.toString().equals(""))
				{
					iv_clearCheckCode.setVisibility(View.INVISIBLE);
					btn_sureCheckCode.setBackgroundResource(R.drawable.i_regist_btn_gray);
					btn_sureCheckCode.setClickable(false);
				}
				else
				{
					btn_sureCheckCode.setBackgroundResource(R.drawable.x_regist_btn_blue);
					iv_clearCheckCode.setVisibility(View.VISIBLE);
					btn_sureCheckCode.setClickable(true);
				}
			}
		});

		iv_clearCheckCode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Setting empty text fires the watcher above, which also hides this icon and
				// disables the confirm button.
				edit_checkCode.setText("");
			}
		});

		iv_clearphone.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				edit_phone.setText("");
			}
		});

		btn_getCheckCode.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				requestGetCheckCode();
			}
		});

		btn_sureCheckCode.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				String checkCodeinput = edit_checkCode.getText().toString();

				// This is an exact string match with no trimming. model_getCheckCode is set only
				// by a successful code reply, and the check panel is only shown after that reply.
				if (checkCodeinput.equals(model_getCheckCode.validCode))
				{
					viewId_current = VIEW_ID_inputinfo;
					initShowUI();
				}
				else
				{
					ToastUtils.display(getActivity(), R.string.please_enter_the_correct_verification_code);
				}
			}

		});

		btn_finishRegist.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				requestPhoneRegist();
			}
		});

		btn_reGetCode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Resend reuses the normal request, which re-reads the phone field. On success
				// while already on the check step, a toast is shown and the countdown restarts.
				requestGetCheckCode();
			}
		});

		edit_companyName.addTextChangedListener(this);
		edit_lastName.addTextChangedListener(this);
		edit_name.addTextChangedListener(this);
		edit_pwd.addTextChangedListener(this);
		edit_pwdCheck.addTextChangedListener(this);
	}

	@Override
	protected void onLeftBtnClick()
	{
		// From step two or three the header button returns to the phone step instead of leaving;
		// from step one it leaves through onBackPressed.
		if (viewId_current == VIEW_ID_inputcheck || viewId_current == VIEW_ID_inputinfo)
		{
			viewId_current = VIEW_ID_inputphone;
			initShowUI();
		}
		else
		{
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Every path ends in finish(); the switch only resets to the phone panel first, which also
		// stops the countdown.
		switch (viewId_current)
		{
		case VIEW_ID_inputphone:
			break;
		case VIEW_ID_inputcheck:
			viewId_current = VIEW_ID_inputphone;
			initShowUI();
			break;
		case VIEW_ID_inputinfo:
			viewId_current = VIEW_ID_inputphone;
			initShowUI();
			break;
		}

		finish();
	}

	@Override
	protected void onDestroy()
	{
		// The timer is stopped before teardown so no further ticks post to handler after the
		// activity is gone.
		endComputeTime();
		super.onDestroy();
	}

	/**
	 * Exactly one of the three panels is visible after each case, and only the check step runs the
	 * countdown.
	 */
	private void initShowUI()
	{
		switch (viewId_current)
		{
		case VIEW_ID_inputphone:
			view_inputphone.setVisibility(View.VISIBLE);
			view_inputInfo.setVisibility(View.GONE);
			view_inputCheckcode.setVisibility(View.GONE);
			edit_phone.requestFocus();

			endComputeTime();

			break;
		case VIEW_ID_inputcheck:
			view_inputphone.setVisibility(View.GONE);
			view_inputInfo.setVisibility(View.GONE);
			view_inputCheckcode.setVisibility(View.VISIBLE);
			tv_sendNote.setText(getString(R.string.verification_code_has_been_sent_to) + phoneNum);
			edit_checkCode.requestFocus();

			startComputeTime();

			break;
		case VIEW_ID_inputinfo:
			view_inputphone.setVisibility(View.GONE);
			view_inputInfo.setVisibility(View.VISIBLE);
			view_inputCheckcode.setVisibility(View.GONE);
			edit_name.requestFocus();

			endComputeTime();

			break;
		}
	}

	// 发送请求：获取验证码
	private void requestGetCheckCode()
	{
		// The number is captured here, and this value is the one later used for registration and
		// the login account, even if the field is edited afterwards.
		phoneNum = edit_phone.getText().toString();
		if (!RegexUtils.isMobileNum(phoneNum))
		{
			ToastUtils.display(this, R.string.please_enter_a_correct_phone_number);
		}
		else
		{
			// Created lazily and shared by both requests; requestPhoneRegist does the same check.
			if (control == null)
			{
				control = new RegistCotrol(this);
			}
			// The progress layer is closed again in onSuccess or onError.
			getHelper().showProgressLayer();
			// A new parser is created per request and must be assigned before sending, because
			// onSuccess reads this field to judge the reply.
			parser_getCheckCode = new GetCheckCodeParser();
			control.getRequestCheckCode(AJAXID_checkcode, phoneNum, parser_getCheckCode, this, this);
		}
	}

	// Response:请求验证码_成功——显示验证码 页面
	private void handlerGetCheckCodeSuccess()
	{
		// Already on the check step means this reply answers a resend, so a toast confirms it.
		if (viewId_current == VIEW_ID_inputcheck)
		{
			ToastUtils.display(this, R.string.get_verification_code);
		}
		viewId_current = VIEW_ID_inputcheck;
		initShowUI();
	}

	// 获取验证码－成功－显示填入信息界面－注册－上传数据
	private void requestPhoneRegist()
	{
		if (control == null)
		{
			control = new RegistCotrol(this);
		}
		// All text fields except the code are trimmed. The code is taken as typed, matching what
		// was already compared with validCode.
		phoneRegistData = new PhoneRegistData();
		phoneRegistData.setAdminName(edit_name.getText().toString().trim());
		phoneRegistData.setAdminPwd(edit_pwd.getText().toString().trim());
		phoneRegistData.setEnterDomain(edit_lastName.getText().toString().trim());
		phoneRegistData.setEnterName(edit_companyName.getText().toString().trim());
		phoneRegistData.setMobile(phoneNum);
		phoneRegistData.setValidCode(edit_checkCode.getText().toString());

		// 判断输入数据的正确性
		if (phoneRegistData.getAdminName().equals(""))
		{
			// Checks run in order name, password, suffix, company, confirmation, match. Only the
			// first failure is shown, and no request is sent.
			ToastUtils.display(this, R.string.please_input_user_name);
		}
		else if (phoneRegistData.getAdminPwd().equals(""))
		{
			ToastUtils.display(this, R.string.please_enter_password);
		}
		else if (phoneRegistData.getEnterDomain().equals(""))
		{
			ToastUtils.display(this, R.string.please_enter_the_suffix);
		}
		else if (phoneRegistData.getEnterName().equals(""))
		{
			ToastUtils.display(this, R.string.please_enter_the_company_name);
		}
		else if (edit_pwdCheck.getText().toString().equals(""))
		{
			ToastUtils.display(this, R.string.please_enter_confirm_password);
		}
		else if (!edit_pwdCheck.getText().toString().equals(phoneRegistData.getAdminPwd()))
		{
			ToastUtils.display(this, R.string.entered_passwords_differ);
		}
		else
		{
			// Like the code request, the parser field is replaced before sending so onSuccess
			// reads this request's result.
			phoneRegistParser = new PhoneRegistParser();
			getHelper().showProgressLayer();

			control.getRequestRegist(AJAXID_regist, phoneRegistData, phoneRegistParser, this, this);// 发起注册请求
		}
	}

	// 注册成功 设置登录用户名和密码
	private void handlerRegistSuccess()
	{
		ToastUtils.displayTimeLong(this, R.string.registration_successful);
		Intent data = new Intent();
		// The account is phone and suffix joined by @, e.g. 13812345678 and suffix acme give
		// 13812345678@acme.
		data.putExtra("loginAccount", phoneNum + "@" + phoneRegistData.getEnterDomain());
		data.putExtra("pwd", phoneRegistData.getAdminPwd());
		// Result code 1 carries the extras loginAccount and pwd. onBackPressed then resets the
		// panel and finishes.
		setResult(1, data);
		onBackPressed();
	}

	@Override
	public void onError(Ajax ajax, Response response)
	{
		super.onError(ajax, response);
		// Any error closes the progress layer and shows the same network-error toast, whichever
		// request failed.
		this.getHelper().closeProgressLayer();
		ToastUtils.display(this, R.string.network_error);
	}

	@Override
	public void onSuccess(Object result, Response response)
	{
		super.onSuccess(result, response);
		this.getHelper().closeProgressLayer();

		int ajaxId = response.getAjax().getId();

		switch (ajaxId)
		{
		case AJAXID_checkcode:
			// A reply that the parser marks as failed shows the server's message, and the screen
			// stays on the current step.
			if (!parser_getCheckCode.isSuccess())
			{
				ToastUtils.display(this, parser_getCheckCode.getErrMsg());
			}
			else
			{
				// The model is kept so the confirm button can compare the typed code with its
				// validCode.
				model_getCheckCode = (GetCheckCodeResponseModel) result;
				handlerGetCheckCodeSuccess();
			}
			break;
		case AJAXID_regist:
			if (!phoneRegistParser.isSuccess())
			{
				// 登录后缀已被使用
				if (phoneRegistParser.getErrCode() == 10821)
				{
					// The message names the suffix that was submitted; any other error code shows
					// the parser's own message.
					ToastUtils.display(this, "登录后缀[" + phoneRegistData.getEnterDomain() + "]" + "已被使用");
				}
				else
				{
					ToastUtils.display(this, phoneRegistParser.getErrMsg());
				}
			}
			else
			{
				handlerRegistSuccess();
			}
			break;
		}
	}

	private void startComputeTime()
	{
		// Trace: 59 shows at once, the first tick comes after 800 ms and then one tick each
		// second. After 59 ticks waitTime is 0, so handler shows 0 and ends the countdown after
		// about 58.8 s.
		isNeedCompute = true;
		waitTime = 59;
		tv_timing.setText(waitTime + "");
		tv_timing.setVisibility(View.VISIBLE);
		timer = new Timer();
		timer.schedule(new WaitTimeTask(), 800, 1000);

		// Resend stays disabled while counting; endComputeTime enables it again.
		btn_reGetCode.setClickable(false);
	}

	private void endComputeTime()
	{
		this.isNeedCompute = false;
		tv_timing.setVisibility(View.INVISIBLE);
		// Nulling the timer makes later calls skip the cancel, since this runs on every step
		// change and in onDestroy.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}

		btn_reGetCode.setClickable(true);
	}

	public class WaitTimeTask extends TimerTask
	{
		@Override
		public void run()
		{
			// This runs on the Timer's background thread, so it only changes the counter and posts
			// to handler, which touches the views on the main thread.
			if (isNeedCompute)
			{
				waitTime--;
				handler.sendEmptyMessage(0);
			}
		}
	}

	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Positive values are shown as they are; at zero the label shows 0 and the countdown
			// is stopped.
			if (waitTime > 0)
			{
				tv_timing.setText(waitTime + "");
			}
			else
			{
				tv_timing.setText("0");
				endComputeTime();
			}
		};
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any change in any of the five fields re-reads all of them, so the button state always
		// reflects the whole form.
		String name = edit_name.getText().toString();
		String pwd = edit_pwd.getText().toString();
		String pwdcheck = edit_pwdCheck.getText().toString();
		String lastname = edit_lastName.getText().toString();
		String company = edit_companyName.getText().toString();
		// The finish button is clickable only when none of the five fields is empty; the contents
		// themselves are validated in requestPhoneRegist.
		if(name.equals("") || pwd.equals("") || pwdcheck.equals("") || lastname.equals("") || company.equals("")){
			btn_finishRegist.setBackgroundResource(R.drawable.i_regist_btn_gray);
			btn_finishRegist.setClickable(false);
		}else{
			btn_finishRegist.setBackgroundResource(R.drawable.x_regist_btn_blue);
			btn_finishRegist.setClickable(true);
		}
		// The preview shows phoneNum@ followed by the suffix, or the placeholder 后缀 while the
		// suffix field is empty.
		if(lastname.equals("")){
			tv_loginAccount.setText("您的登录账号为："+phoneNum+"@后缀");
		}else{
			tv_loginAccount.setText("您的登录账号为："+phoneNum+"@"+lastname);
		}
		
	}
}
