/*
 * Base activity that connects its subclasses to the IM event broadcasts and to the app-wide
 * activity stack. onCreate builds an ActivityHelper and a receiver handle that reports both
 * call-state and user-message events back to this activity. It then records the activity in
 * StackManager, registers the receiver and turns on auto-login in shared preferences. onDestroy
 * reverses the registration and the stack entry, so the receiver stays registered from creation to
 * destruction. Each onStart asks UIHelper to auto-login, and onResume/onPause open and close
 * analytics sessions.
 */
package cn.calnotra.activity.base;

import android.app.Activity;
import android.os.Bundle;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.lib.ActivityHelper;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.UIHelper;

import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends BaseActivity implements AotImCallReceiverHandle.AotImCallStateBackHandle , AotImCallReceiverHandle.AotImUserMsgCallStateBackHandle ,ActivityProxy
{
	/**
	 * Created in onCreate and used again in onDestroy, so it is null only before onCreate has run.
	 */
	protected AotImCallReceiverHandle mAotImCallReceiverHandle;
	
	private String TAG = "BaseFragmentActivity";
	/**
	 * Returned by getHelper for ActivityProxy callers; it is null until onCreate has run.
	 */
	private ActivityHelper mHelper;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mHelper = new ActivityHelper(this);
		// Both setters point at this activity, so broadcast events reach the callback overrides
		// below, which subclasses replace as needed.
		mAotImCallReceiverHandle = new AotImCallReceiverHandle();
		mAotImCallReceiverHandle.setAotImCallStateBackHandle(this);
		mAotImCallReceiverHandle.setAotImUserMsgCallStateBackHandle(this);
		
		// Must be paired with StackManager.poll in onDestroy, or the stack keeps a reference to a
		// destroyed activity.
		StackManager.put(this);
		
		// Registered once here and removed only in onDestroy, so events are still delivered while
		// the screen is stopped.
		mAotImCallReceiverHandle.registerReceive(this);
		
		// Runs last in onCreate; subclasses can override setIsAuto to change what is written to
		// preferences.
		setIsAuto();
	}

	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		//自动登录
		UIHelper.autoLogin(UIHelper.TagFrom_other);
	}


	/**
	 * Writes true to the auto-login preference each time an activity of this type is created.
	 */
	protected void setIsAuto()
	{
		SharePrefs.setAutoLogin(this, true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Matches the single registerReceive call in onCreate.
		mAotImCallReceiverHandle.unRegisterReceive(this);
		
		StackManager.poll(this);
	}
	
	@Override
	public void initComponent()
	{
		super.initComponent();
	}
	
	/**
	 * Empty hook with no caller in this class; subclasses fill it with code that sets initial
	 * widget values.
	 */
	public void initComponentValue()
	{

	}

	@Override
	public void initEvent()
	{
		super.initEvent();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so each visible period is counted as one
		// analytics session.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	////////////////////////////////////////////////// Override Start//////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void loginFail()
	{
		
	}

	/**
	 * This and every other IM event callback in this class has an empty body, so an event that a
	 * subclass does not override is ignored.
	 */
	@Override
	public void receiveChatMsg()
	{
		
	}

	@Override
	public void loginSuccee()
	{
		
	}

	@Override
	public void loadCompanySuccee()
	{
		
	}

	@Override
	public void loadCompanyFail()
	{
		
	}

	@Override
	public void refreshFriendGroup()
	{
		
	}

	@Override
	public void refreshFriendGroupFail()
	{
		
	}

	@Override
	public void refreshUserData()
	{
		
	}

	@Override
	public void refreshUserDataFail()
	{
		
	}

	@Override
	public void refreshGroupMember()
	{
		
	}

	@Override
	public void refreshGroupMemberFail()
	{
		
	}

	@Override
	public void userStatusChange(int userid)
	{
		
	}
	@Override
	public void forceOut()
	{

	}

	@Override
	public void configFail()
	{
		
	}

	@Override
	public void authFail()
	{
		
	}

	@Override
	public void refreshUserInfoFail(int userkey)
	{
		
	}

	@Override
	public void refreshUserInfo(int userid, int userkey)
	{
		
	}

	@Override
	public void refreshGroupInfoFail()
	{
		
	}

	@Override
	public void refreshGroupInfo()
	{
		
	}

	@Override
	public void receiveSysMsg()
	{
		
	}

	@Override
	public void heart()
	{
		
	}

	@Override
	public void loadCompanyFinish()
	{
		
	}

	@Override
	public void loadCompanyStart()
	{
		
	}

	@Override
	public void deleteFriend(int userid)
	{
		
	}
	
	@Override
	public void addFriend(int userid)
	{
		
	}

	@Override
	public void createDiscussionSuccee(int gid, int userKey)
	{
		
	}
	

	@Override
	public void createDiscussionFail()
	{
		
	}
	

	@Override
	public void createGroupFail()
	{
		
	}
	

	@Override
	public void createGroupSuccee(int gid, int userKey)
	{
		
	}

	@Override
	public void deleteFriendGroupFail()
	{
		
	}

	@Override
	public void deleteFriendGroupSuccee(int fgid)
	{
		
	}
	
	@Override
	public void quitGroup(int gid)
	{
		
	}
	
	@Override
	public void modifyMyUserInfoOk()
	{
		
	}
	
	@Override
	public void receiveNoticeMsg()
	{
		
	}
	
	@Override
	public void modifyFriendFace(boolean success)
	{
		
	}
	
	@Override
	public void modifyMyUserInfoFail()
	{
		
	}
	
	@Override
	public void modifyFriendMemoOk()
	{
	}
	@Override
	public void modifyFriendMemoFail()
	{
		
	}
	@Override
	public void fileDownloadSuccee(String url)
	{
		
	}
	@Override
	public void fileDownloadFail(String url)
	{
		
	}
	@Override
	public void sendMsgFail(SimbaChatMessage msg)
	{
		
	}
	@Override
	public void sendMsgSuccee(SimbaChatMessage msg)
	{
		
	}
	@Override
	public void noNewOrgVersion()
	{
		
	}

	@Override
	public void loginDiscussion() {

	}

	@Override
	public void clientVersionUpdate()
	{
	}

	@Override
	public void getManagerRight() {
		
	}
	
	/**
	 * Gives ActivityProxy callers the helper created in onCreate.
	 */
	@Override
	public ActivityHelper getHelper()
	{
		return mHelper;
	}


	@Override
	public Activity getActivity()
	{
		// Returns the activity itself for code that works through the ActivityProxy interface.
		return this;
	}
}
