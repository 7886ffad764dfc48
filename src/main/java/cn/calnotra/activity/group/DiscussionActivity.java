/*
 * Shows the settings screen for one discussion, whose integer id comes from the launching intent.
 * From it the user can rename the discussion, browse or add members, switch message receipt and
 * prompts, clear the local chat history or leave. Every view value is re-read from the group cache
 * and the group-relation table each time initComponentValue runs, which happens on resume and in
 * the group-refresh callbacks inherited from the base activity. Pull-to-refresh asks the IM layer
 * for group info and members, and those same callbacks later stop the refresh animation.
 */
package cn.calnotra.activity.group;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.adapter.GroupMemberGridAdapter;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.SimbaAlertDialog;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.image.DiscussionImageHelper;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.StackManager;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.MyGridView;
import cn.calnotra.view.NewDataToast;
import cn.calnotra.view.SwitchButton;
import cn.garvavan.activity.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class DiscussionActivity extends SimbaHeaderActivity implements CompoundButton.OnCheckedChangeListener,PullToRefreshBase.OnRefreshListener,View.OnClickListener{
	
	public static final String GROUPID = "groupId";
	
	private int gid;
	private GroupMemberGridAdapter mAdapter;
	private MyGridView mGridView;
	private TextView mDiscussionNameText;	
	private Button mExitBtn;	
	private PullToRefreshScrollView mScrollView;
	private Dialog mDialog;
	private GroupBean group;
	private TextView mMemberCountText;
	private View mMemberLayout;
	private SwitchButton mNoticeSwitchBtn;
	private SwitchButton mReceiveSwitchBtn;
	protected Button mRoamingMessageBtn;

	/**
	 * Message 1 only ends the pull-to-refresh animation; onRefresh posts it with a 100 ms delay
	 * when the network is down.
	 */
	Handler mHandler = new Handler()
	{
		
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussion);
		
		// initData runs first so gid is set before any listener, onResume or refresh callback
		// reads it.
		initData();
		initComponent();
		initEvent();
	}
	
	
	@Override
	protected void initComponent() {
		super.initComponent();
		mDiscussionNameText = (TextView) findViewById(R.id.discussion_text_name);
		mGridView = (MyGridView) findViewById(R.id.discussion_gridview);
		mMemberCountText = (TextView) findViewById(R.id.discussion_text_member);
		mMemberLayout = findViewById(R.id.discussion_layout_member);
		mExitBtn = (Button) findViewById(R.id.discussion_btn_exit);
		mNoticeSwitchBtn = (SwitchButton) findViewById(R.id.discussion_checkbox_msgprompt);
		mReceiveSwitchBtn = (SwitchButton) findViewById(R.id.discussion_checkbox_receive);
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.discussion_scrollview);
		mRoamingMessageBtn = (Button) findViewById(R.id.discussion_btn_roamingmsg);
		mAdapter = new GroupMemberGridAdapter(this);
		mGridView.setAdapter(mAdapter);
		mExitBtn.setText(getString(R.string.quit_discussion));
		mRightBtn.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears any refresh still showing, redraws from the cache, then asks for members. The
		// reply reaches refreshGroupMember, which redraws again.
		mScrollView.onRefreshComplete();
		// 更换数据
		initComponentValue();		
		AotImCom.getInstance().getGroupMember(gid);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		findViewById(R.id.discussion_layout_clear_msgreocrd).setOnClickListener(this);
		mMemberLayout.setOnClickListener(this);		
		findViewById(R.id.discussion_layout_receive).setOnClickListener(this);		
		findViewById(R.id.discussion_layout_msgprompt).setOnClickListener(this);
		mReceiveSwitchBtn.setOnCheckedChangeListener(this);
		mNoticeSwitchBtn.setOnCheckedChangeListener(this);
		findViewById(R.id.discussion_layout_groupname).setOnClickListener(this);
		mRoamingMessageBtn.setOnClickListener(this);
		mScrollView.setOnRefreshListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// 最后一项为添加成员
            	if(position == mAdapter.getCount() -1)
            	{
					ActivityUtil.toCreateGroupActForAdd(DiscussionActivity.this, false, group.gid);
            	}else if (position < mAdapter.getCount() -1)
            	{
            		GroupRelationBean bean = mAdapter.getList().get(position);	            
	            	ActivityUtil.toUserInfoActivity(DiscussionActivity.this, bean);
            	}
            	
            }
        });
        mExitBtn.setOnClickListener(this);
	}
	
	private void initData() {
		// Falls back to 0 when the launching intent carries no groupId extra.
		gid = getIntent().getIntExtra(GROUPID, 0);
		
		DiscussionImageHelper.clearDiscussionImage(gid);
	}
	
	@Override
	protected void initComponentValue() {
		group = GroupCacheManager.getInstance().getGroup(gid);
		// With no cached group the screen closes and no view is filled. The else branch is the
		// only place group is known to be non-null, and onClick and onCheckedChanged dereference
		// it.
		if(group==null){
			onBackPressed();
		}
		else{
			// initMemberCount is called before getMemberCount is read below.
			group.initMemberCount();
			
			int count = group.getMemberCount();
			// For a group named X with 5 members the title reads "X(5个)" and the member row "5个".
			// With 0 the title shows only the name and the member row keeps its old text.
			if(count>0){
				mMemberCountText.setText(count+"个");
				mTitleText.setText(TextUtil.getFliteStr(group.groupName)+"("+count+"个)");
			}else{
				mTitleText.setText(TextUtil.getFliteStr(group.groupName));
			}
			mDiscussionNameText.setText(TextUtil.getFliteStr(group.groupName));
			mReceiveSwitchBtn.setVisibility(View.VISIBLE);
			mNoticeSwitchBtn.setVisibility(View.VISIBLE);
			mReceiveSwitchBtn.setChecked(group.isReceiveMsg());
			mNoticeSwitchBtn.setChecked(group.isPromptMsg());
			// The member grid is replaced wholesale from the database on every redraw, not merged.
			mAdapter.setList(DaoFactory.getInstance().getGroupRelarionDao().searchByGid(gid));		
			mAdapter.notifyDataSetChanged();	
		}
		
	
	}
	
	public void clearChatRecord()
	{
		// On confirm it deletes the stored discussion records and clears queued messages for a
		// session bean keyed by gid and discussion type. It then flags the conversation list for
		// refresh, deletes the contact row and empties the whole last-message cache, not just this
		// session.
		mDialog = new SimbaAlertDialog(this, getString(R.string.clear_msg_record), new SimbaAlertDialog.ClearBtnOnClickListener() {
			
			@Override
			public void onClick() {
				DaoFactory.getInstance().getChatRecordDao().delete(gid, ChatContactBean.DISCUSSIONTYPE);
				ChatContactBean bean = new ChatContactBean();
				bean.sessionId = gid;
				bean.type = ChatContactBean.DISCUSSIONTYPE;
				MsgQueue.getInstance().clear(bean);
				//更新会话列表
				CurrentChatData.getInstance().setRefreshChatRecord(true);
				DaoFactory.getInstance().getChatContactDao().deleteContact(bean);
				LastMsgCacheManager.getInstance().clear();
				NewDataToast.makeText(DiscussionActivity.this, getString(R.string.clear_msg_record_success), false, 60,
		                 Gravity.CENTER).show();
			}
		});
		mDialog.show();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The prompt switch is saved through the static GroupBean.setPromptMsg by gid. The receive
		// switch writes the preference, updates the cached group bean, then registers or
		// unregisters the group with the IM layer.
		switch (buttonView.getId()) {
		case R.id.discussion_checkbox_msgprompt:
			GroupBean.setPromptMsg(gid, isChecked);
			break;
		case R.id.discussion_checkbox_receive:
			SharePrefs.setIsNeedReceiveGroupMSG(this, group.gid, isChecked);
			if (isChecked) {
				group.setReceiveMsg(true);
				AotImCom.getInstance().registGroupMsg(group.gid);
			} else {
				group.setReceiveMsg(false);
				AotImCom.getInstance().unReightGroup(group.gid);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// When offline it shows a toast, lets the handler stop the animation and sends nothing.
		// When online it sends two requests, and the refresh ends in one of the callbacks below.
		if(!NetWorkUtils.isAvailable(this))
		{
			ToastUtils.display(this, R.string.network_disconnect);
			mHandler.sendEmptyMessageDelayed(1, 100);
			return;
		}
		
		AotImFeatureCom.getGroupInfo(gid);		
		AotImCom.getInstance().getGroupMember(gid);		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discussion_btn_roamingmsg:
			ActivityUtil.toGroupRoamingMessageActivity(this, gid);
			break;
		case R.id.discussion_layout_groupname:
	        ActivityUtil.toAlertGroupDataActivity(DiscussionActivity.this, group.gid, AlertGroupDataValueActivity.VALUE_CHANGE_DISCUSSIONNAME);
			break;
		case R.id.discussion_layout_member:
                ActivityUtil.toDiscussionMemberListActivity(DiscussionActivity.this,group.gid,group.groupName);
			break;
		case R.id.discussion_layout_receive://设置是否接受讨论组消息
			// Tapping the row toggles the switch, so the change reaches onCheckedChanged exactly
			// as a direct tap would.
			mReceiveSwitchBtn.setChecked(!mReceiveSwitchBtn.isChecked());
			break;
		case R.id.discussion_layout_msgprompt://设置是否接收消息提示
			mNoticeSwitchBtn.setChecked(!mNoticeSwitchBtn.isChecked());
			break;
		case R.id.discussion_layout_clear_msgreocrd://清空聊天记录
			clearChatRecord();
			break;
		case R.id.discussion_btn_exit://退出讨论组
			exitDiscussion();
			break;

		default:
			break;
		}
	}
	
	public void exitDiscussion()
	{
		// On confirm, if the IM connection is offline it shows a toast and sends nothing.
		// Otherwise it sends the quit request, tells the user's other devices, pops the chat
		// activity off the stack and closes this screen.
		mDialog = new SimbaAlertDialog(this, getString(R.string.quit_discussion), new SimbaAlertDialog.ClearBtnOnClickListener() {
			
			@Override
			public void onClick() {
				if(!AotImCom.getInstance().isOnLine()){
					ToastUtils.display(DiscussionActivity.this, R.string.network_disconnect);
					return;
				}
				AotImFeatureCom.quitDiscussion(group.gid);
				AotImCom.getInstance().sendQuitDiscussionToDeviceMsg(group.gid);
                StackManager.pollChatActivity();
				DiscussionActivity.this.onBackPressed();
			}
		});
		mDialog.show();
	}
	
	@Override
	public void refreshGroupMember() {
		// Success of either refresh, and failure of the info refresh, redraw from the cache. A
		// member-refresh failure only stops the animation.
		super.refreshGroupMember();
		initComponentValue();
		mScrollView.onRefreshComplete();
	}
	
	@Override
	public void refreshGroupMemberFail() {
		super.refreshGroupMemberFail();
		mScrollView.onRefreshComplete();
	}
	
	@Override
	public void refreshGroupInfoFail() {
		super.refreshGroupInfoFail();
		initComponentValue();
		mScrollView.onRefreshComplete();
	}
	
	@Override
	public void refreshGroupInfo() {
		super.refreshGroupInfo();
		initComponentValue();
		mScrollView.onRefreshComplete();
	}
}
