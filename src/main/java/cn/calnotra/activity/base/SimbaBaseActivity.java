/*
 * Common base for swipe-back screens that listen for IM events. onCreate records the activity in
 * StackManager, turns on auto-login in preferences and creates an ActivityHelper. Each onStart
 * registers the IM broadcast receiver, and if GlobalVarData holds no user and isAutoLink is true,
 * it logs in again with the stored account that has the latest login time. The receiver is
 * released in onStop when receiverType is 0, or in onDestroy when it is 1, and the regist flag
 * stops it being released twice. Most event callbacks are empty hooks, but a few show toasts for
 * profile, avatar and memo results.
 */
package cn.calnotra.activity.base;

import android.app.Activity;
import android.os.Bundle;

import cn.calnotra.bean.AccountBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.lib.ActivityHelper;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.ToastUtils;

import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class SimbaBaseActivity extends SwipeBackActivity implements AotImCallReceiverHandle.AotImUserMsgCallStateBackHandle,AotImCallReceiverHandle.AotImCallStateBackHandle,ActivityProxy,OnSuccessListener,OnErrorListener
{
	//是否自动登录,true 自动登录（后台自动连接登录） false 手动登录
	protected boolean isAutoLink=true;
	/**
	 * Created lazily on the first onStart, so it is null during onCreate.
	 */
	protected AotImCallReceiverHandle mAotImCallReceiverHandle;
	protected ActivityHelper actHelper;
	public String TAG = SimbaBaseActivity.class.getSimpleName();
	
	/**
	 * Cached in onCreate; the swipe setters below assume onCreate has already run.
	 */
	private SwipeBackLayout mSwipeBackLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSwipeBackLayout = getSwipeBackLayout();
		
		StackManager.put(this);
		
		setIsAutoLogin();
		
		// Released through actHelper.onDestroy when the activity is destroyed.
		actHelper=new ActivityHelper(this);
	}
	
	/**
	 * 设置不可滑动关闭Activity
	 */
	protected void setNoSwipBackEnabled()
	{
		// Turns off only the swipe gesture; setSwipBack below changes the enabled state of the
		// whole layout instead.
		mSwipeBackLayout.setEnableGesture(false);
	}
	
	/**
	 * 设置是否可滑动关闭Activity
	 */
	protected void setSwipBackEnableGesture(boolean enable)
	{
		mSwipeBackLayout.setEnableGesture(enable);
	}
	
	protected AotImCallReceiverHandle.AotImUserMsgCallStateBackHandle mAotImUserMsgCallStateBackHandle;
	
	/**
	 * True while the receiver is registered; it lets onStop and onDestroy unregister at most once
	 * per registration.
	 */
	protected boolean regist = false;
	/**
	 * 广播注销的时机：为0时在onStop()里注销，为1时在onDestroy()里注销
	 */
	protected int receiverType = 0;
	
	/**
	 * 设置滑动返回布局是否可用
	 */
	protected void setSwipBack(boolean enable)
	{
		mSwipeBackLayout.setEnabled(enable);
	}
	
	
	//设置自动登录
	protected void setIsAutoLogin(){
		
		SharePrefs.setAutoLogin(this, true);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		//注册广播
		registReceiverBroad();
		
		// An auto-login is attempted only when no user is in memory and isAutoLink is true; if no
		// account is stored, nothing happens.
		if (GlobalVarData.getInstance().isEmptyUser() && isAutoLink)
		{
			AccountBean mAccount = DaoFactory.getInstance().getAccountDao().searchByLastLonginTime();
			if (mAccount != null)
			{
				AotImCom.getInstance().login(mAccount.username, mAccount.password);
			}

		}
		
	}
	
	//注册广播
	protected void registReceiverBroad(){
		// The first call creates the handle and routes both kinds of callback to this activity,
		// whatever receiverType is; the else branch re-registers only in the mode that unregisters
		// on stop.
		if (mAotImCallReceiverHandle == null) {
			mAotImCallReceiverHandle = new AotImCallReceiverHandle();
			mAotImCallReceiverHandle.setAotImCallStateBackHandle(this);
			mAotImCallReceiverHandle
					.setAotImUserMsgCallStateBackHandle(this);
			mAotImCallReceiverHandle.registerReceive(this);
			regist = true;
		}else if(receiverType == 0){
			mAotImCallReceiverHandle.registerReceive(this);
			regist = true;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the helper, then removes this activity from the stack that it joined in
		// onCreate.
		actHelper.onDestroy();
		StackManager.poll(this);
		if(receiverType == 1){
			if(regist){
				if (mAotImCallReceiverHandle != null) {
					mAotImCallReceiverHandle.unRegisterReceive(this);
				}
				regist = false;
			}
		}
	}
	
	protected void initComponent()
	{
		
	}
	
	protected void initComponentValue()
	{

	}

	protected void initEvent()
	{

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		//只允许从左边缘滑动返回
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onBackPressed() {
		// The back key slides the activity off the screen instead of finishing it directly.
		scrollToFinishActivity();
	};
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// In mode 0 the receiver is unregistered whenever the screen stops, so events are not
		// received until the next onStart.
		if(receiverType == 0){
			if(regist){
				if (mAotImCallReceiverHandle != null) {
					mAotImCallReceiverHandle.unRegisterReceive(this);
				}
				regist = false;
			}
		}
	}
	
	////////////////////////////////////////////////// Override Start//////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void loginFail()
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
	public void receiveChatMsg()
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
	
	/**
	 * Empty Ajax callbacks; subclasses that make requests with this activity as listener override
	 * them.
	 */
	@Override
	public void onError(Ajax ajax, Response response)
	{
		
	}
	
	@Override
	public void onSuccess(Object result, Response response)
	{
		
	}
	
	@Override
	public ActivityHelper getHelper()
	{
		return actHelper;
	}

	@Override
	public Activity getActivity()
	{
		return this;
	}

	@Override
	public void quitGroup(int gid)
	{
		
	}

	@Override
	public void modifyMyUserInfoOk()
	{
		// Shows a toast by default; subclasses that override this without calling super lose the
		// message.
		ToastUtils.display(this,"个人资料修改成功");
	}
	
	@Override
	public void receiveNoticeMsg()
	{
		
	}
	
	@Override
	public void modifyFriendFace(boolean success)
	{
		// Shows a toast only on failure; a successful avatar change is silent here.
		if(!success){
			ToastUtils.display(this,"修改头像失败");
		}
	}
	
	@Override
	public void modifyMyUserInfoFail()
	{
		ToastUtils.display(this,"个人资料修改失败");
	}
	@Override
	public void modifyFriendMemoOk()
	{
		ToastUtils.display(this,"好友备注修改成功");
	}
	
	@Override
	public void modifyFriendMemoFail()
	{
		ToastUtils.display(this,"好友备注修改失败");
	}
	
	@Override
	public void fileDownloadSuccee(String fid)
	{
		
	}

	@Override
	public void fileDownloadFail(String fid)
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

}
