/*
 * Builds a base fragment that listens for instant-messaging events while it is resumed. onCreate
 * creates an AotImCallReceiverHandle and registers this fragment as both of its callback handlers.
 * onResume registers that handle's receiver with the host activity and onPause unregisters it, so
 * events are delivered only between those two calls. The same two lifecycle methods report resume
 * and pause to MobclickAgent analytics. Every callback method has an empty body, so a subclass
 * overrides only the events it cares about, and the three init hooks give subclasses a fixed place
 * to bind views and listeners.
 */
package cn.calnotra.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.receiver.AotImCallReceiverHandle;

import com.umeng.analytics.MobclickAgent;

public class SimbaBaseFragment extends Fragment implements AotImCallReceiverHandle.AotImCallStateBackHandle,AotImCallReceiverHandle.AotImUserMsgCallStateBackHandle{
	/**
	 * Protected and non-final, so a subclass can replace it with its own log tag.
	 */
	protected String TAG = "SimbaBaseFragment";
	public Context mContext;
	protected AotImCallReceiverHandle mAotImCallReceiverHandle;
	protected AotImCallReceiverHandle.AotImUserMsgCallStateBackHandle mAotImUserMsgCallStateBackHandle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here rather than in a constructor because getActivity() returns the host only once
		// the fragment is attached, which is the case by onCreate.
		mContext=getActivity();
		
		// Created in onCreate so the handle exists before onResume and onPause use it without a
		// null check; every later lifecycle step depends on this order.
		mAotImCallReceiverHandle = new AotImCallReceiverHandle();
		mAotImCallReceiverHandle.setAotImCallStateBackHandle(this);
		mAotImCallReceiverHandle.setAotImUserMsgCallStateBackHandle(this);
	}
	
	protected void initComponent(View view){}
	protected void initEvent(){}
	protected void initComponentValue(){}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		// Paired with the unregister in onPause, so a fragment in the back stack or behind another
		// screen receives no events.
		mAotImCallReceiverHandle.registerReceive(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
		mAotImCallReceiverHandle.unRegisterReceive(getActivity());
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// getView() is null before onCreateView and after the view is destroyed, so the visibility
		// change is skipped in those states.
		if(getView()!=null)
		getView().setVisibility(menuVisible?View.VISIBLE:View.GONE);
	}

	/**
	 * All callbacks from here to the end are empty defaults; an override replaces them, and
	 * nothing in this class calls super on them.
	 */
	@Override
	public void heart() {
		
	}

	@Override
	public void userStatusChange(int userid) {
		
	}

	@Override
	public void loginSuccee() {
		
	}

	@Override
	public void loginFail() {
		
	}

	@Override
	public void refreshFriendGroup() {
		
	}

	@Override
	public void refreshFriendGroupFail() {
		
	}

	@Override
	public void refreshGroupMember() {
		
	}

	@Override
	public void refreshGroupMemberFail() {
		
	}

	@Override
	public void refreshUserData() {
		
	}

	@Override
	public void refreshUserDataFail() {
		
	}

	@Override
	public void forceOut() {
		
	}

	@Override
	public void configFail() {
		
	}

	@Override
	public void authFail() {
		
	}

	@Override
	public void receiveChatMsg() {
		
	}

	@Override
	public void refreshUserInfo(int userid, int userkey) {
		
	}

	@Override
	public void refreshUserInfoFail(int userkey) {
		
	}

	@Override
	public void refreshGroupInfo() {
		
	}

	@Override
	public void refreshGroupInfoFail() {
		
	}

	@Override
	public void receiveSysMsg() {
		
	}

	@Override
	public void loadCompanyStart() {
		
	}

	@Override
	public void loadCompanySuccee() {
		
	}

	@Override
	public void loadCompanyFinish() {
		
	}

	@Override
	public void loadCompanyFail() {
		
	}

	@Override
	public void addFriend(int userid) {
		
	}

	@Override
	public void deleteFriend(int userid) {
		
	}

	@Override
	public void createDiscussionSuccee(int gid, int gkey) {
		
	}

	@Override
	public void createDiscussionFail() {
		
	}

	@Override
	public void createGroupFail() {
		
	}

	@Override
	public void createGroupSuccee(int gid, int gkey) {
		
	}

	@Override
	public void deleteFriendGroupFail() {
		
	}

	@Override
	public void deleteFriendGroupSuccee(int fgid) {
		
	}

	@Override
	public void quitGroup(int gid) {
		
	}

	@Override
	public void modifyMyUserInfoOk() {
		
	}

	@Override
	public void receiveNoticeMsg() {
		
	}

	@Override
	public void modifyFriendFace(boolean isSelectAll) {
		
	}

	@Override
	public void modifyMyUserInfoFail() {
		
	}

	@Override
	public void modifyFriendMemoOk() {
		
	}

	@Override
	public void modifyFriendMemoFail() {
		
	}

	@Override
	public void fileDownloadSuccee(String msgId) {
		
	}

	@Override
	public void fileDownloadFail(String msgId) {
		
	}

	@Override
	public void noNewOrgVersion() {
		
	}

	@Override
	public void sendMsgFail(SimbaChatMessage msg) {
		
	}

	@Override
	public void sendMsgSuccee(SimbaChatMessage msg) {
		
	}

	@Override
	public void loginDiscussion() {
		
	}

	@Override
	public void clientVersionUpdate() {
		
	}

	@Override
	public void getManagerRight() {
		
	}
}
