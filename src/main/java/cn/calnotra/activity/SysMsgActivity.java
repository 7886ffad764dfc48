/*
 * Shows stored system messages in a list that loads older pages when pulled from the end, with
 * paging done through the system-message DAO. onCreate builds the views, wires the listeners and
 * then calls initData, which loads the first window. receiveSysMsg puts newly queued messages at
 * the top. Each pull runs ObtainMessageTask in the background, and its listener appends the page
 * the task left in listTemp. The fields start, length and dbMsgCount track the loaded window
 * against the stored row count and are read and written by both the UI thread and the task.
 * Tapping a row opens a request screen, a chat or feedback, depending on the message kind.
 */
package cn.calnotra.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.activity.friendgroup.AddFriendActivity;
import cn.calnotra.activity.group.JoinGroupActivity;
import cn.calnotra.adapter.SysMsgAdapter;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.FriendSysMsg;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupSysMsg;
import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.data.ChatContactData;
import cn.calnotra.data.CurrentChatData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.SimbaAlertDialog;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.PackUtils;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.NewDataToast;
import cn.garvavan.activity.R;

import com.cn.rallalin.GenericTask;
import com.cn.rallalin.TaskAdapter;
import com.cn.rallalin.TaskListener;
import com.cn.rallalin.TaskParams;
import com.cn.rallalin.TaskResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SysMsgActivity extends SimbaHeaderActivity implements PullToRefreshBase.OnRefreshListener
{
	private PullToRefreshListView mListView;

	private SysMsgAdapter mAdapter;

	private List<SysMsgBean> mList;

	private GenericTask msgTask;

	/**
	 * Page size for each pull, and also the smallest size of the first window.
	 */
	private static final int DEFAULTLENGTH = 5;

	/**
	 * Size of the most recently loaded window; the first window may be larger than DEFAULTLENGTH
	 * when many messages are queued.
	 */
	private int length = DEFAULTLENGTH;

	/**
	 * Offset of the current window among stored rows; it also moves forward when queued messages
	 * are prepended, so later pages skip rows already shown.
	 */
	private int start = 0;
	
	/**
	 * Set from the launching intent; the value 1 makes the left button relaunch the app instead of
	 * going back.
	 */
	private int notifyMsg = 0;
	
	/**
	 * Total stored rows used to stop paging; it grows as messages arrive while the screen is open.
	 */
	private int dbMsgCount = 0;
	
	/**
	 * Page read on the task's background thread and consumed by msgTaskListener on the UI thread.
	 */
	private List<SysMsgBean> listTemp;
 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysmsg);

		// The order matters because initEvent and initData use mListView and mAdapter, which are
		// created in initComponent.
		initComponent();
		initEvent();
		initData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		receiveSysMsg();
		
		ChatContactBean contact = new ChatContactBean();
		// system message contact type
		contact.type = ChatContactBean.SYSTEMMSGTYPE;
		CurrentChatData.getInstance().setCurrentChatContact(contact);
	}

	@Override
	public void receiveSysMsg() 
	{
		super.receiveSysMsg();
		List<SysMsgBean> receiveList = MsgQueue.getInstance().getSysMsgList();

		DaoFactory.getInstance().getSysMsgDao().updeateShow();
		
		if(receiveList != null)
		{
			if (mList == null) 
			{
				mList = new ArrayList<SysMsgBean>();
			}
			
			// New messages are inserted at index 0, and start and dbMsgCount move by the same
			// count, so the DAO offsets used for later pages stay aligned with the rows already
			// loaded.
			mList.addAll(0, receiveList);
			start += receiveList.size();
			dbMsgCount += receiveList.size();
			mAdapter.setList(mList);
			mListView.getRefreshableView().setSelection(0);
		}
		
		// Runs even when nothing was queued, so the adapter still refreshes after updeateShow.
		mAdapter.notifyDataSetChanged();
	}

	public void initData()
	{
		notifyMsg = getIntent().getIntExtra("notifyMsg", 0);
		
		dbMsgCount = DaoFactory.getInstance().getSysMsgDao().searchCount();
		int queuedMsgCount = MsgQueue.getInstance().getSysMsgCount();
		MsgQueue.getInstance().getSysMsgList();
		
		DaoFactory.getInstance().getSysMsgDao().updeateShow();
		
		NotificationMsg.getInstance().cancelChatNotify();
		
		// Widens the first window so every queued message fits; for example, 8 queued messages
		// load rows 0 to 8 instead of 0 to 5.
		if (queuedMsgCount > DEFAULTLENGTH) 
		{
			length = queuedMsgCount;
		}
		mList = DaoFactory.getInstance().getSysMsgDao().search(0, length);
		mAdapter.setList(mList);
		
		// If the first window already covers every stored row (for example, length 8 with 8 rows),
		// pulling is turned off entirely.
		if(length >= dbMsgCount)
		{
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	@Override
	protected void initComponent() 
	{
		super.initComponent();
		mListView = (PullToRefreshListView) findViewById(R.id.sysmsg_list);
		
		mAdapter = new SysMsgAdapter(this);
		// Pulling from the end is what triggers onRefresh and loads the next older page.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setAdapter(mAdapter);
		
		DaoFactory.getInstance().getSysMsgDao().search(0, 20);
		
		mTitleText.setText(R.string.system_message);
		mRightBtn.setText(R.string.empty);
		mRightBtn.setVisibility(View.VISIBLE);

		mListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setSelector(R.drawable.selector);

		mListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
		mListView.getLoadingLayoutProxy().setPullLabel("下拉获取系统消息记录");
		mListView.getLoadingLayoutProxy().setRefreshingLabel("正在获取系统消息记录");
		mListView.getLoadingLayoutProxy().setReleaseLabel("放开已获取系统消息记录");
	}

	@Override
	protected void initEvent() 
	{
		super.initEvent();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				if (mList != null && mList.size() > 0)
				{
					// The clicked position counts one leading header row of the pull-to-refresh
					// list, so position 1 maps to mList index 0.
					SysMsgBean sm = mList.get(position - 1);
					if (sm != null) 
					{
						//跳转到详情页面
						Intent intent = new Intent();
						switch(sm.type)
						{
						case 1:

							FriendSysMsg fsm = sm.getFriendSysMsg();
							switch(fsm.type)
							{
							case 240:
								//好友请求信息，未处理
								if(fsm.result == 0)
								{
									// 259200000 ms is 72 hours; an unanswered request older than
									// that is marked with result 3 and stored instead of being
									// opened.
									if(System.currentTimeMillis() - sm.time > 259200000)
									{
										ToastUtils.display(SysMsgActivity.this, "消息无效");
										fsm.result = 3;
										DaoFactory.getInstance().getFriendSysMsgDao().insert(fsm);
										mAdapter.notifyDataSetChanged();
										return;
									}
									intent.setClass(SysMsgActivity.this, AddFriendActivity.class);
									intent.putExtra("msg", sm.getFriendSysMsg());
									startActivity(intent);
									return;
								}
								// Breaking out of the inner switch falls through to the chat
								// lookup below, so answered requests and every other friend
								// message type open a chat with the sender.
								break;
							}
							
							//其他情况，点击进入聊天
							UserInfoBean user = UserCacheManager.getInstance().getUserInfoByUserId(fsm.senderid);
							// The chat opens only when the user cache returns an entry whose id
							// matches the sender.
							if(user != null && user.userid == fsm.senderid)
							{
								//跳转代码
								OpenChatActivityUtil.openChatActivityByUser(fsm.senderid, SysMsgActivity.this);
							}
							break;
							
						case 2:
							GroupSysMsg gsm = sm.getGroupSysMsg();
							if(gsm != null)
							{
								if(gsm.result == 0)
								{
									// Uses the same 72-hour limit as friend requests, so an
									// unanswered group request is stored with result 3.
									if(System.currentTimeMillis() - sm.time > 259200000)
									{
										ToastUtils.display(SysMsgActivity.this, "消息无效");
										gsm.result = 3;
										DaoFactory.getInstance().getGroupSysMsgDao().insert(gsm);
										mAdapter.notifyDataSetChanged();
										return;
									}
									intent.setClass(SysMsgActivity.this, JoinGroupActivity.class);
									intent.putExtra("msg", sm.getGroupSysMsg());
									startActivity(intent);
									return;
								}
							}
							else
							{
								return;
							}
							
							// Reached only for answered group messages; the chat opens only if the
							// cached group's id matches.
							GroupBean group = GroupCacheManager.getInstance().getGroup(gsm.groupid);
							if(group != null && group.gid == gsm.groupid)
							{
								OpenChatActivityUtil.openChatActivityByGroup(group.gid, group.groupName, SysMsgActivity.this);
							}
							break;
							
						// Type 3 opens feedback whatever its payload holds.
						case 3:
							ActivityUtil.toActivity(SysMsgActivity.this, FeedbackActivity.class);
						}
					}
				}
			}
		});
		mListView.setOnRefreshListener(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onRightBtnClick()
	{
		super.onRightBtnClick();
		// The confirm dialog is shown only when the list has rows.
		if (mAdapter.getCount() != 0)
		{
			Dialog dialog = new SimbaAlertDialog(SysMsgActivity.this,
					"清空所有系统消息",
					new SimbaAlertDialog.ClearBtnOnClickListener()
					{
						@Override
						public void onClick() 
						{
							DaoFactory.getInstance().getSysMsgDao().deleteAll();
							// After the rows are deleted, the list is dropped and the contact
							// list's system entry is removed, then the screen closes.
							mList = null;
							mAdapter.setList(mList);
							mAdapter.notifyDataSetChanged();
							
							//删除列表中的系统消息
							ChatContactData.getInstance().deleteSysContact();
							
							NewDataToast.makeText(SysMsgActivity.this,
									"系统消息已清空", true, 60, Gravity.CENTER).show();
							
							finish();
						}
					});
			dialog.show();
		}
	}

	@Override
	protected void onLeftBtnClick() 
	{
		super.onLeftBtnClick();
		// When launched with notifyMsg 1, this screen closes and the app is started again by its
		// package name instead of returning to a previous screen.
		if(notifyMsg == 1)
		{
			//重新启动应用主界面
			SysMsgActivity.this.finish();
			PackUtils.jumpActivity(SysMsgActivity.this, getApplicationContext()
					.getPackageName());
		}
		else
		{
			onBackPressed();
		}
	}

	@Override
	public void onRefresh(
			PullToRefreshBase refreshView)
	{
		doObtainSysMsg();
	}

	public void doObtainSysMsg() 
	{
		// Only one load runs at a time; a pull while a task is running ends the refresh animation
		// right away.
		if (msgTask != null
				&& msgTask.getStatus() == AsyncTask.Status.RUNNING) 
		{
			mListView.onRefreshComplete();
			return;
		}
		else 
		{
			msgTask = new ObtainMessageTask();
			msgTask.setListener(msgTaskListener);
			TaskParams params = new TaskParams();
			msgTask.execute(params);
		}
	}

	public TaskListener msgTaskListener = new TaskAdapter() 
	{
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) 
		{
			if (TaskResult.OK == result && listTemp != null) 
			{
				if(listTemp.size() > 0)
				{
					mList.addAll(listTemp);
					mAdapter.setList(mList);
					mAdapter.notifyDataSetChanged();
					// Scrolls so the first newly appended rows are in view.
					mListView.getRefreshableView().setSelection(start);
				}
			}
			
			// Once the window reaches the stored row count, the pull labels are blanked, so
			// further pulls show no text.
			if(start + length >= dbMsgCount)
			{
				/*
				 * 加载完数据库个数时设置label
				 */
				mListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
			    mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
			    mListView.getLoadingLayoutProxy().setPullLabel("");
			    mListView.getLoadingLayoutProxy().setRefreshingLabel("");
			    mListView.getLoadingLayoutProxy().setReleaseLabel("");
			}
			
			mListView.onRefreshComplete();
			if (msgTask != null && msgTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				msgTask.cancel(true);
			}
		}
	};

	public class ObtainMessageTask extends GenericTask 
	{
		@Override
		public TaskResult _doInBackground(TaskParams... params) 
		{
			TaskResult result = TaskResult.OK;
			// start moves past the window shown last; once it reaches dbMsgCount the task reports
			// FAILED and loads nothing.
			start = start + length;
			if (start >= dbMsgCount) 
			{
				result = TaskResult.FAILED;
			}
			else
			{
				length = DEFAULTLENGTH;
				// Clamps the last page; for example, with 12 rows and start 10, length becomes 2
				// and rows 10 to 12 load.
				if(start + length>dbMsgCount)
				{
					length = dbMsgCount - start;
				}
				listTemp = DaoFactory.getInstance().getSysMsgDao().search(start, length);
			}
			return result;
		}
	}
}
