/*
 * Lets the user set or clear the IM login server address. Saving runs from either the header's
 * right button or btn_save, and both go through onRightBtnClick. Empty input resets the address
 * with LoginConstant.reSetImLoginAddr, a valid ip:port is stored with setImLoginAddr, and anything
 * else shows a failure toast. After a successful change the IM login status is cleared and the
 * user is asked to restart. The activity also watches the text so the clear icon shows only while
 * there is input.
 */
package cn.calnotra.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.application.LoginConstant;
import cn.calnotra.im.push.ImLoginStatusManager;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/****
 * 登录设置
 */
public class LoginSetActivity extends SimbaHeaderActivity implements TextWatcher{

	EditText edit_addr;
	ImageView iv_clear;
	Button btn_save;
	/**
	 * Holds the trimmed input read on the last save.
	 */
	String lgs_addr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginset);
		initComponent();
		initTitle();
		initComponentValue();
		initEvent();
		setNoSwipBackEnabled();
		isAutoLink = false;
	}

	private void initTitle() {
		mTitleText.setText(R.string.loginserver_settings);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText(R.string.save);
	}

	@Override
	protected void setIsAutoLogin() {
		// Turns off the auto-login preference while this screen is in use.
		SharePrefs.setAutoLogin(this, false);
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		edit_addr = (EditText) findViewById(R.id.loginset_edit_inputIP);
		iv_clear = (ImageView) findViewById(R.id.loginset_iv_clearIP);
		btn_save = (Button) findViewById(R.id.loginset_btn_save);
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		edit_addr.requestFocus();
	}
	
	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		// Trimming means input of only spaces counts as empty, so it resets the address rather
		// than failing validation.
		lgs_addr = edit_addr.getText().toString().trim();
		if (lgs_addr.equals("")) {//输入框内容为空
			LoginConstant.reSetImLoginAddr();
			handlerSetSuccess();
		} else if (isIpAndPort(lgs_addr)) {
			LoginConstant.setImLoginAddr(lgs_addr);
			handlerSetSuccess();
		} else{
			ToastUtils.display(this, R.string.set_failed);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**处理设置成功后的动作*/
	private void handlerSetSuccess(){
		// Clears the cached IM login status so the next login uses the new address.
		ImLoginStatusManager.getInstance().clear();
		ToastUtils.display(this, R.string.you_need_to_exit_the_restart_the_program_to_take_effect);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		iv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edit_addr.setText("");
			}
		});
		edit_addr.addTextChangedListener(this);
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRightBtnClick();
			}
		});
	}

	/**判断输入内容格式是否正确（ip:port）**/
	private boolean isIpAndPort(String addr){
		boolean result = false;
		if(addr != null && !addr.equals("")){
			if(addr.contains(":")){
				String[] strs = addr.split(":");
				String ip_reg = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";
				if(strs.length == 2){
					String ip = strs[0];
					String port = strs[1];
					Pattern pattern = Pattern.compile(ip_reg);
					Matcher matcher = pattern.matcher(ip);
					if(matcher.matches() && RegexUtils.isNumeric(port)){
						try {
							// If the port digits are too long for an int, valueOf throws and the
							// catch keeps the result false.
							int int_port = Integer.valueOf(port);
							if(int_port <=65535 && int_port >= 0){
								result = true;
							}
						} catch (NumberFormatException e) {
							result = false;
						}
					}
				}
			}	
		}

		
		return result;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty text hides the clear icon with INVISIBLE, which keeps its layout space.
		if (s.toString() == null || s.toString().length() < 1) {
			iv_clear.setVisibility(View.INVISIBLE);
		} else {
			iv_clear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
