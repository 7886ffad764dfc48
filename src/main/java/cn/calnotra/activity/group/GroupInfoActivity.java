/*
 * Shows one group's details and lets the user change its message settings, clear its chat history,
 * open related screens, and quit or dissolve it. onCreate reads the group id from the intent,
 * binds the views, then wires the listeners. onResume and the overridden refresh callbacks reload
 * the group from GroupCacheManager through initComponentValue, which also sets the group and
 * isAdmin fields that the click handlers read. Pull-to-refresh requests fresh group info from the
 * server, and the refresh callbacks close the spinner. Quitting and dissolving send nothing unless
 * the IM connection is online.
 */
package cn.calnotra.activity.group;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.GroupData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.SimbaAlertDialog;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.NewDataToast;
import cn.calnotra.view.SwitchButton;
import cn.garvavan.activity.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class GroupInfoActivity extends SimbaHeaderActivity implements
		CompoundButton.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener,
		View.OnClickListener {

	/**
	 * Intent extra key for the group id; initData reads it with 0 as the default.
	 */
	public static final String GROUPID = "groupId";
	
	//view初始化
	View layour_member, layout_broadcast, layout_brief;

	private ImageView iv_face, postIcon, briefIcon;
	private TextView tv_groupName, tv_bossName, tv_postContent,
			tv_briefContent, tv_member_content, gidText;

	private Button btn_exitOrDisband; // 退出群或解散群

	/**
	 * Each switch can be toggled directly or by tapping its row, which flips it in onClick; both
	 * paths end in onCheckedChanged.
	 */
	private SwitchButton cBox_receive, cBox_notice; // 接收消息//消息提示

	/**
	 * Holds the most recently built confirmation dialog; each quit, dissolve or clear request
	 * replaces it.
	 */
	private Dialog dialog;//弹窗

	protected Button mRoamingMessageBtn; // 漫游消息

	protected Button mOfflineFileBtn; // 离线文件

	protected Button mSharedSpaceBtn; // 共享空间

	private PullToRefreshScrollView mScrollView;

	private int gid;

	/**
	 * Reloaded from the cache on every initComponentValue, so it reflects the cache as of the last
	 * resume or refresh callback.
	 */
	private GroupBean group;

	/**
	 * Chooses whether the bottom button dissolves or quits the group; recomputed from
	 * group.isAdmin() each time the values are loaded.
	 */
	private boolean isAdmin = false;

	private View addMemberLayout;//新增成员菜单

	// 消息1：结束下拉刷新
	Handler mHandler = new Handler() {
		// onRefresh posts what 1 with a 100 ms delay when the network is unavailable, so the
		// pull-to-refresh indicator closes instead of staying open; any other code is ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mScrollView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * initComponent must run before initEvent because initEvent attaches listeners to the views it
	 * binds; the view contents are filled later, in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_groupinfo);

		initData();
		initComponent();
		initEvent();
	}

	@Override
	protected void initComponent() {
		// Lets the header base class bind its own views first; mTitleText and mRightBtn used below
		// come from there.
		super.initComponent();

		iv_face = (ImageView) findViewById(R.id.groupinfo_iv_face);
		tv_groupName = (TextView) findViewById(R.id.groupinfo_tv_groupname);
		tv_bossName = (TextView) findViewById(R.id.groupinfo_tv_boss_name);
		tv_postContent = (TextView) findViewById(R.id.groupinfo_tv_post_content);
		tv_briefContent = (TextView) findViewById(R.id.groupinfo_tv_brief_content);
		tv_member_content = (TextView) findViewById(R.id.groupinfo_tv_member_content);
		layour_member = findViewById(R.id.groupinfo_layout_member);
		layout_broadcast = findViewById(R.id.groupinfo_layout_post);
		layout_brief = findViewById(R.id.groupinfo_layout_brief);

		btn_exitOrDisband = (Button) findViewById(R.id.groupinfo_btn_exitOrDisband);

		cBox_notice = (SwitchButton) findViewById(R.id.groupinfo_checkbox_msgprompt);
		cBox_receive = (SwitchButton) findViewById(R.id.groupinfo_checkbox_receive);
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.groupinfo_scrollview);

		gidText = (TextView) findViewById(R.id.groupinfo_tv_gid);

		addMemberLayout = findViewById(R.id.groupinfo_layout_addmember);

		mTitleText.setText(getString(R.string.group_info));
		mRightBtn.setVisibility(View.INVISIBLE);
		
		postIcon = (ImageView) findViewById(R.id.groupinfo_img_post_icon);
		briefIcon = (ImageView) findViewById(R.id.groupinfo_img_brief_icon);
		
		mRoamingMessageBtn = (Button) findViewById(R.id.groupinfo_btn_roamingmsg);
		mOfflineFileBtn = (Button) findViewById(R.id.groupinfo_btn_offlinefile);
		mSharedSpaceBtn = (Button) findViewById(R.id.groupinfo_btn_sharedspace);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes any refresh indicator left open, then reloads the group from the cache so that
		// values changed while another screen was in front are shown on return.
		mScrollView.onRefreshComplete();
		initComponentValue();
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		// Every row and button below shares this activity's onClick, and both switches share
		// onCheckedChanged; only the quit/dissolve button gets its own listener.
		findViewById(R.id.groupinfo_layout_clear_msgreocrd)
				.setOnClickListener(this);
		addMemberLayout.setOnClickListener(this);
		layour_member.setOnClickListener(this);
		layout_broadcast.setOnClickListener(this);
		layout_brief.setOnClickListener(this);
		
		mRoamingMessageBtn.setOnClickListener(this);
		mOfflineFileBtn.setOnClickListener(this);
		mSharedSpaceBtn.setOnClickListener(this);
		findViewById(R.id.groupinfo_layout_receive).setOnClickListener(this);
		findViewById(R.id.groupinfo_layout_msgprompt).setOnClickListener(this);

		cBox_receive.setOnCheckedChangeListener(this);
		cBox_notice.setOnCheckedChangeListener(this);

		mScrollView.setOnRefreshListener(this);
		btn_exitOrDisband.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads isAdmin at click time, as set by the last initComponentValue.
				if (isAdmin) {
					dialog = new SimbaAlertDialog(GroupInfoActivity.this,
							getString(R.string.dissolution_group),
							new SimbaAlertDialog.ClearBtnOnClickListener() {
								@Override
								public void onClick() {
									// 解散群
									if (AotImCom.getInstance().isOnLine()) {

										// Registers a callback and gets back a key, which is
										// passed to deleteGroup below and ties this callback to
										// that request.
										int userKey = AotImEventCallbackManager
												.getInstance()
												.put(new AotImEventCallbackInterface<GroupBean>() {
													@Override
													public void callback(
															GroupBean g) {

														// Runs only when the callback fires: it announces
														// the dissolution, resets GroupData, tells other
														// devices to drop the group, and sends local
														// broadcast code 30 with the gid as a string.
														AotImCom.getInstance()
																.sendDissolveGroupBroadcast(
																		group.gid,
																		group.groupName);

														GroupData.getInstance()
																.initGroupData();
														AotImCom.getInstance()
																.sendDeleteGroupToDeviceMsg(
																		group.gid);

														AotImCallReceiverHandle
																.sendBroadcast(
																		30,
																		group.gid
																				+ "");
													}
												});
										AotImFeatureCom.deleteGroup(group.gid,
												userKey);

										// Runs right after the request is sent, without waiting
										// for the callback above.
										StackManager.pollChatActivity();
									} else {
										// While offline the confirm button only shows this toast;
										// nothing is deleted or sent.
										ToastUtils
												.display(
														GroupInfoActivity.this,
														getString(R.string.im_connection_has_been_disconnected));
										return;
									}

								}
							});
					dialog.show();

				} else {
					// 退出群
					dialog = new SimbaAlertDialog(GroupInfoActivity.this,
							getString(R.string.quit_group),
							new SimbaAlertDialog.ClearBtnOnClickListener() {

								@Override
								public void onClick() {
									if (AotImCom.getInstance().isOnLine()) {
										// With no current user the action stops silently, with no
										// toast and no local cleanup.
										if (GlobalVarData.getInstance()
												.getCurrentUser() == null) {
											return;
										}

										// Sends the user's own simbaId as a string with key 0, so
										// no callback is registered; the local cleanup below runs
										// without waiting for a server reply.
										AotImFeatureCom
												.deleteGroupMember(
														group.gid,
														GlobalVarData
																.getInstance()
																.getCurrentUser().simbaId
																+ "", 0);

										// 删除群要删除群关系表，成员表
										DaoFactory.getInstance().getGroupDao()
												.deleteByGid(group.gid);
										//退出该群不需要接收该群的消息了
										AotImCom.getInstance().unReightGroup(
												group.gid);

										AotImCom.getInstance()
												.sendQuitGroupBroadcast(
														group.gid,
														group.groupName);

										// Removes the group's relation rows and its chat-list
										// entry from the local database, using the gid field read
										// from the intent.
										DaoFactory
												.getInstance()
												.getGroupRelarionDao()
												.deleteByGid(gid);
										DaoFactory
												.getInstance()
												.getChatContactDao()
												.deleteContact(gid, 0,
														ChatContactBean.GROUPTYPE);

										// Called only after the rows above have been deleted.
										GroupData.getInstance()
												.initGroupData();

										// Leaves this screen, then pops a chat activity from
										// StackManager.
										onBackPressed();
										StackManager.pollChatActivity();
									} else {
										ToastUtils
												.display(
														GroupInfoActivity.this,
														getString(R.string.im_connection_has_been_disconnected));
										return;
									}
								}

							});
					dialog.show();
				}
			}
		});

	}

	private void initData() {
		// If the extra is missing, gid stays 0.
		gid = getIntent().getIntExtra(GROUPID, 0);
	}

	@Override
	protected void initComponentValue() {

		group = GroupCacheManager.getInstance().getGroup(gid);

		// If the cache has no entry for gid, the screen closes instead of showing empty fields.
		if(group == null) {
			onBackPressed();
		} else {

			if (group != null) {
				isAdmin = group.isAdmin();
			}

			tv_groupName.setText(group.groupName);
			tv_bossName.setText(group.getCreatorName());
			tv_postContent.setText(group.broadcast);
			tv_briefContent.setText(group.synopsis);

		// Shows the id in parentheses; for example, gid 1024 is shown as "(1024)".
		gidText.setText("(" + gid + ")");
		if (isAdmin) {
			btn_exitOrDisband.setText(R.string.dissolution_of_the_group);
		} else {
			btn_exitOrDisband.setText(R.string.quit_of_the_group);
		}


		cBox_receive.setChecked(group.isReceiveMsg());
		cBox_notice.setChecked(group.isPromptMsg());
		
		//群头像赋值
		SimbaImageLoader.displayGroupSystemIcon(iv_face, group.pic);

		// Manager status is checked separately from isAdmin. It shows the edit icons and the
		// add-member row, and onClick checks it again before opening the announcement or
		// introduction editors.
		boolean flag = group.isManager();
		if (flag) {
			postIcon.setVisibility(View.VISIBLE);
			briefIcon.setVisibility(View.VISIBLE);
			addMemberLayout.setVisibility(View.VISIBLE);
		} else {
			postIcon.setVisibility(View.GONE);
			briefIcon.setVisibility(View.GONE);
			addMemberLayout.setVisibility(View.GONE);
		}
		}
	}

	/**
	 * 清空群聊记录
	 */
	public void clearChatRecord() {

		// On confirm, the step order is: delete stored records, drop queued messages for a contact
		// built from gid and GROUPTYPE, flag the open chat for a reload, remove the chat-list
		// entry, then clear the whole last-message cache rather than only this group's entry.
		dialog = new SimbaAlertDialog(this,
				getString(R.string.clear_msg_record),
				new SimbaAlertDialog.ClearBtnOnClickListener() {
					@Override
					public void onClick() {
						DaoFactory.getInstance().getChatRecordDao()
								.delete(gid, ChatContactBean.GROUPTYPE);

						ChatContactBean contact = new ChatContactBean();
						contact.sessionId = gid;
						contact.type = ChatContactBean.GROUPTYPE;
						// MsgQueue.clear needs only sessionId and type here, so a new bean with
						// just those two fields is enough.
						MsgQueue.getInstance().clear(contact);

						CurrentChatData.getInstance().setRefreshChatRecord(true);
						DaoFactory.getInstance().getChatContactDao()
								.deleteContact(contact);
						LastMsgCacheManager.getInstance().clear();

						NewDataToast.makeText(
								GroupInfoActivity.this,
								getString(R.string.clear_msg_record_success),
								false, 60,
								Gravity.CENTER).show();
					}
				});
		dialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The prompt setting is stored through the static GroupBean.setPromptMsg by gid. The
		// receive setting is saved in shared preferences, written to the cached bean, and
		// registers or unregisters the group's messages with the IM connection.
		switch (buttonView.getId()) {
		case R.id.groupinfo_checkbox_msgprompt:
			GroupBean.setPromptMsg(gid, isChecked);
			break;
		case R.id.groupinfo_checkbox_receive:
			SharePrefs.setIsNeedReceiveGroupMSG(this, group.gid, isChecked);
			if (isChecked) {
				group.setReceiveMsg(true);
				AotImCom.getInstance().registGroupMsg(group.gid);
			} else {
				group.setReceiveMsg(false);
				AotImCom.getInstance().unReightGroup(group.gid);
			}
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {

		// While offline, shows a toast and ends the spinner 100 ms later through mHandler.
		// Otherwise it requests the group info, and refreshGroupInfo or refreshGroupInfoFail
		// closes the spinner.
		if (!NetWorkUtils.isAvailable(GroupInfoActivity.this)) {
			ToastUtils.display(GroupInfoActivity.this, R.string.network_disconnect);
			mHandler.sendEmptyMessageDelayed(1, 100);
			return;
		}
		AotImFeatureCom.getGroupInfo(gid);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.groupinfo_btn_sharedspace:
			//共享空间
			ActivityUtil.toShareSpaceActitivty(GroupInfoActivity.this, gid);
			break;
		case R.id.groupinfo_btn_roamingmsg:
			//漫游消息
			ActivityUtil.toGroupRoamingMessageActivity(GroupInfoActivity.this, gid);

			break;
		case R.id.groupinfo_layout_member:
			//群成员列表
			ActivityUtil.toGroupMemberListActivity(GroupInfoActivity.this, group.gid, 0, group.groupName);

			break;
		case R.id.groupinfo_layout_addmember:
			//加人
			ActivityUtil.toCreateGroupActForAdd(GroupInfoActivity.this,
					true, group.gid);
			break;
		case R.id.groupinfo_layout_post:
			//本群公告
			if (group != null && group.isManager()) {
				ActivityUtil.toAlertGroupDataActivity(GroupInfoActivity.this,
						group.gid, AlertGroupDataValueActivity.VALUE_BROADCAST);
			}
			break;
			
		case R.id.groupinfo_layout_brief:
			//群介绍
			if (group != null && group.isManager()) {
				ActivityUtil.toAlertGroupDataActivity(GroupInfoActivity.this,
						group.gid, AlertGroupDataValueActivity.VALUE_SYNOPSIS);
			}

			break;
		case R.id.groupinfo_layout_receive:
			//接收消息菜单
			cBox_receive.setChecked(cBox_receive.isChecked() ? false : true);

			break;
		case R.id.groupinfo_layout_msgprompt:
			//消息提示
			cBox_notice.setChecked(cBox_notice.isChecked() ? false : true);

			break;
		case R.id.groupinfo_layout_clear_msgreocrd:
			//清除聊天记录
			clearChatRecord();
			break;
		}
	}

	@Override
	public void quitGroup(int gid) {
		// Reacts only when the event is about the group shown on this screen.
		if (gid == this.gid) {
			StackManager.pollChatActivity();
			onBackPressed();
		}
	}

	@Override
	public void refreshGroupInfoFail() {
		super.refreshGroupInfoFail();
		// Even on failure, the screen is redrawn from whatever the cache holds before the spinner
		// is closed.
		initComponentValue();
		mScrollView.onRefreshComplete();
	}

	@Override
	public void refreshGroupInfo() {
		super.refreshGroupInfo();
		// Reloads from the cache, which may now hold the server's group data, then closes the
		// spinner.
		initComponentValue();
		mScrollView.onRefreshComplete();
	}

	@Override
	public void refreshGroupMember() {
		super.refreshGroupMember();
		// Member changes do not affect any field shown here, so only the spinner is closed.
		mScrollView.onRefreshComplete();
	}

	@Override
	public void refreshGroupMemberFail() {
		super.refreshGroupMemberFail();
		mScrollView.onRefreshComplete();
	}

}
