/*
 * Edits one text attribute of a cached group, namely its broadcast, synopsis or discussion name,
 * chosen by the "type" intent extra. onCreate must read the intent before validateLength and
 * initComponentValue, because both switch on type and the latter reads the group looked up by id.
 * On the finish button, unchanged text just closes the screen. Otherwise, when online, the new
 * text is written into the cached group object and a callback is registered with
 * AotImEventCallbackManager; when invoked, it saves the group, sends GETGROUPINFO and notifies
 * members. The server request then goes out carrying the key that registration returned.
 */
package cn.calnotra.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.calnotra.activity.base.AlertValueBaseActivity;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.manager.GroupManager;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

/**
 * 修改群基本值
 */
public class AlertGroupDataValueActivity extends AlertValueBaseActivity{

	/**
	 * VALUE_BROADCAST 广播
	 * VALUE_SYNOPSIS 简介
	 */
	public static final int VALUE_BROADCAST = 0;
	public static final int VALUE_SYNOPSIS = 1;
	public static final int VALUE_CHANGE_DISCUSSIONNAME = 2;
	
	/**
	 * 当前操作的类型
	 */
	public static String GROUPTYPE = "type";
	public static String GROUPID = "id";
	
	/**
	 * Cached group object taken from GroupCacheManager by groupId; both initComponentValue and
	 * onRightBtnClick read and write its fields directly.
	 */
	GroupBean group;
	int groupId = 0;	//组id
	int type = VALUE_BROADCAST;		//组类型 默认0-广播
	String value = "";	//属性值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponent();
		initEvent();
		// Must precede validateLength: until the extras are read, type still holds its default
		// VALUE_BROADCAST.
		getIntentData();
		validateLength();
		initComponentValue();
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		mRightBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Caps input at 50 characters for broadcast and synopsis and 30 for a discussion name;
	 * setFilters replaces the whole filter array, and an unknown type leaves the filters as they
	 * were.
	 */
	protected void validateLength(){
		switch (type) {
		case VALUE_BROADCAST:
			mAlertEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					50) });
			break;
		case VALUE_SYNOPSIS:
			mAlertEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					50) });
			break;
		case VALUE_CHANGE_DISCUSSIONNAME:
			mAlertEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					30) });
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initEvent(){
		super.initEvent();
		mAlertEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
		});
	}
	
	private void getIntentData()
	{
		Intent intent = getIntent();
		groupId = intent.getIntExtra(GROUPID, 0);
		// A missing extra gives 0, so the screen falls back to editing the broadcast.
		type = intent.getIntExtra(GROUPTYPE, 0);
		group = GroupCacheManager.getInstance().getGroup(groupId);
	}
	
	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
		mRightBtn.setText(R.string.finish);
		// Broadcast and synopsis become multi-line editors of up to six visible lines; the
		// discussion name keeps the base layout's line settings.
		switch (type) {
		case VALUE_BROADCAST:
			value = group.broadcast;
			mAlertEdit.setSingleLine(false);
			mAlertEdit.setMaxLines(6);
			mTitleText.setText(R.string.group_broadcast);
			break;
		case VALUE_SYNOPSIS:
			value = group.synopsis;
			mAlertEdit.setSingleLine(false);
			mAlertEdit.setMaxLines(6);
			mTitleText.setText(R.string.group_synopsis);
			break;
		case VALUE_CHANGE_DISCUSSIONNAME:
			value = group.groupName;
			mTitleText.setText(R.string.discussion_name);
			break;
		default:
			break;
		}
		// A discussion name is cut to its 30-character limit; broadcast and synopsis keep their
		// text. value keeps the cut text, so the unchanged check in onRightBtnClick compares
		// against that.
		if(value != null && type == VALUE_CHANGE_DISCUSSIONNAME && value.length() > 30){
			value = value.substring(0 , 30);
		}
		mAlertEdit.setText(value);
	}

	@Override
	protected void onRightBtnClick() {
		// Example: value "abc" and edited text "abc" closes without a request; a null value skips
		// this check and always sends.
		if(value != null && value.equals(mAlertEdit.getText().toString()) ){
			onBackPressed();
			return;
		}
		
		int userKey = 0;
		// Offline: a toast is shown and the screen stays open with the group object not yet
		// modified.
		if(!AotImCom.getInstance().isOnLine())
		{
			ToastUtils.display(getActivity(), R.string.network_disconnect);
			return;
		}
		
		switch (type) {
		case VALUE_BROADCAST:
			// The cached object is changed before the server answers; the callback then saves this
			// same object, which is why it uses the outer this.group rather than its own shadowing
			// parameter.
			group.broadcast = mAlertEdit.getText().toString();
			userKey = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface<Object>() {
				@Override
				public void callback(Object group) 
				{
					//保存群组信息
					GroupManager.saveGroupInfo(AlertGroupDataValueActivity.this.group);
					//提示有新数据
					AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.GETGROUPINFO);
					//广播通知其他成员
					AotImCom.getInstance().sendUpdaeGroupBroadcast(AlertGroupDataValueActivity.this.group, GlobalVarData.getInstance().getCurrentSimbaId());								
				}
			});
			AotImFeatureCom.changeGroupInfo(group, userKey);
			break;
		case VALUE_SYNOPSIS:
			group.synopsis = mAlertEdit.getText().toString();
			userKey = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface<Object>() {
				@Override
				public void callback(Object group) 
				{
					//保存群组信息
					GroupManager.saveGroupInfo(AlertGroupDataValueActivity.this.group);
					//提示有新数据
					AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.GETGROUPINFO);
					//广播通知其他成员
					AotImCom.getInstance().sendUpdaeGroupBroadcast(AlertGroupDataValueActivity.this.group, GlobalVarData.getInstance().getCurrentSimbaId());								
				}
			});
			AotImFeatureCom.changeGroupInfo(group, userKey);
			break;
		case VALUE_CHANGE_DISCUSSIONNAME:
			// TextUtils.isEmpty checks only length, so a name of spaces is accepted here.
			if(TextUtils.isEmpty(mAlertEdit.getText().toString()))
			{
				ToastUtils.display(this, R.string.discussion_name_not_null);
				return;
			}
			group.groupName = mAlertEdit.getText().toString();
			userKey = AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface<Object>() {
				@Override
				public void callback(Object group) 
				{
					//保存群组信息
					GroupManager.saveGroupInfo(AlertGroupDataValueActivity.this.group);
					//提示有新数据
					AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.GETGROUPINFO);
					//广播通知其他成员
					AotImCom.getInstance().sendUpdaeGroupBroadcast(AlertGroupDataValueActivity.this.group, GlobalVarData.getInstance().getCurrentSimbaId());								
				}
			});
			// Discussion names use their own request, keyed by gid, instead of changeGroupInfo.
			AotImFeatureCom.modifyDiscussionName(group.gid, mAlertEdit.getText().toString(), userKey);
			break;
		default:
			break;
		}
		// The screen closes as soon as the request is sent, without waiting for the callback; an
		// unknown type also just closes.
		onBackPressed();
	}
}
