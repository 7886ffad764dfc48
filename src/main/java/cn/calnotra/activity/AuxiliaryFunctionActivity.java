/*
 * Settings screen with three rows: clear the image cache, clear all chat data, and toggle
 * auto-login for the account held by GlobalVarData. onCreate sets the layout, then finds the
 * views, attaches listeners and loads the saved auto-login state into the switch, in that order.
 * Both clearing actions only run when the clear button of a confirmation dialog is pressed. The
 * auto-login flag is written to the shared account object and saved immediately whenever the row
 * or the switch changes it.
 */
package cn.calnotra.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.SimbaAlertDialog;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.view.NewDataToast;
import cn.calnotra.view.SwitchButton;
import cn.garvavan.activity.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AuxiliaryFunctionActivity extends SimbaHeaderActivity implements View.OnClickListener{
	
	protected RelativeLayout mClearImageCacheLayout;  //清除图片缓存Layout
	protected RelativeLayout mClearChatRecordLayout;  //清除聊天记录Layout
	protected RelativeLayout mRememberpasswordLayout; //记住密码Layout
	
    protected SwitchButton mRememberPasswordSwitchButton;  //记住密码开关按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auxiliary_fuction);
		initComponent();
		initEvent();
		// Views must be found before initEvent, which attaches listeners to them; the switch is
		// set from the saved account state last.
		initComponentValue();
	}
	
	@Override
	protected void initComponent(){
		super.initComponent();
		mClearImageCacheLayout = (RelativeLayout)findViewById(R.id.auxiliary_layout_clear_imagecache);
		mClearChatRecordLayout = (RelativeLayout)findViewById(R.id.auxiliary_layout_clear_allchatrecord);
		mRememberpasswordLayout = (RelativeLayout)findViewById(R.id.auxiliary_layout_rememberpassword);
		mRememberPasswordSwitchButton = (SwitchButton)findViewById(R.id.auxiliary_checkbox_rememberpassword);
	}
	
	@Override
	protected void initEvent(){
		super.initEvent();
		mClearImageCacheLayout.setOnClickListener(this);
		mClearChatRecordLayout.setOnClickListener(this);
		mRememberpasswordLayout.setOnClickListener(this);
		// Maps the switch state to the matching autoLogin constant and saves the account at once.
		mRememberPasswordSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, 
					boolean isChecked) {
				if(isChecked){
					GlobalVarData.getInstance().getAccount().autoLogin = AccountBean.LOGINSTATUS_AUTOLOGIN;
					GlobalVarData.getInstance().getAccount().save();
				}else{
					GlobalVarData.getInstance().getAccount().autoLogin = AccountBean.LOGINSTATUS_NOAUTOLOGIN;
					GlobalVarData.getInstance().getAccount().save();
				}
			}
		});
	}
	
	@Override
	protected void initComponentValue(){
		super.initComponentValue();
		// Hides the header's right button, which this screen does not use.
		mRightBtn.setVisibility(View.INVISIBLE);
		mTitleText.setText(getString(R.string.auxiliary_fuction));
		
		//记住密码
		if(GlobalVarData.getInstance().getAccount().isAutoLogin()){
			mRememberPasswordSwitchButton.setChecked(true);
		}else{
			mRememberPasswordSwitchButton.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auxiliary_layout_clear_imagecache: 
			clearImageCache();
			break;
		case R.id.auxiliary_layout_clear_allchatrecord: 
			clearChatRecord();
			break;
		case R.id.auxiliary_layout_rememberpassword: 
			toggleRememberpassword();
			break;
		}
	}
	
	/**
	 * 切换自动登录开关状态,并保存账号设置
	 */
	public void toggleRememberpassword(){
		// Decides from the stored account flag rather than the switch; the account is saved before
		// the switch is updated to match.
		if(GlobalVarData.getInstance().getAccount().isAutoLogin()){
			GlobalVarData.getInstance().getAccount().autoLogin = AccountBean.LOGINSTATUS_NOAUTOLOGIN;
			GlobalVarData.getInstance().getAccount().save();
			mRememberPasswordSwitchButton.setChecked(false);
		}else{
			GlobalVarData.getInstance().getAccount().autoLogin = AccountBean.LOGINSTATUS_AUTOLOGIN;
			GlobalVarData.getInstance().getAccount().save();
			mRememberPasswordSwitchButton.setChecked(true);
		}
	}
	
	/**
	 * 清除图片缓存
	 */
	private void clearImageCache(){
		// Nothing is cleared unless the user confirms in the dialog.
		Dialog dialog = new SimbaAlertDialog(this, getString(R.string.clear_image_cache), new SimbaAlertDialog.ClearBtnOnClickListener() {
			@Override
			public void onClick() {
				ImageLoader.getInstance().clearMemoryCache();//清除内存缓存
				ImageLoader.getInstance().clearDiscCache();  //清除磁盘缓存
				NewDataToast.makeText(AuxiliaryFunctionActivity.this, getString(R.string.clear_image_cache_success), false,60,17).show();
			}
		});
		dialog.show();
	}
	
	/**
	 * 清除所有聊天记录
	 */
	public void clearChatRecord(){
		Dialog dialog = new SimbaAlertDialog(this, getString(R.string.clear_all_chat_record), new SimbaAlertDialog.ClearBtnOnClickListener() {
			@Override
			public void onClick() {
				// Only this deletion result decides which toast is shown; the later steps run
				// regardless and their outcome is not reported.
				boolean isSuccess = DaoFactory.getInstance().getChatRecordDao().deleteAllChatRecords();
				//删除最近联系人
				DaoFactory.getInstance().getChatContactDao().deleteAllContact();
				//删除系统消息
				DaoFactory.getInstance().getSysMsgDao().deleteAll();
				// The in-memory last-message cache is emptied along with the stored tables, so it
				// does not keep entries for deleted chats.
				LastMsgCacheManager.getInstance().clear();
				//删除消息队列
				MsgQueue.getInstance().clear();
				//取消通知栏
				NotificationMsg.getInstance().cancelChatNotify();
				if(isSuccess){
					 NewDataToast.makeText(AuxiliaryFunctionActivity.this, getString(R.string.clear_all_chat_record_success), false,60,17).show();
				}else{
					NewDataToast.makeText(AuxiliaryFunctionActivity.this, getString(R.string.clear_all_chat_record_fail), false,60,17).show();
				}
			}
		});
		dialog.show();
	}
}
