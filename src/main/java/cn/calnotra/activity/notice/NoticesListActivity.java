/*
 * Shows the user's received notices in a pull-to-refresh list backed by the shared NoticeData list
 * and the local notice table. On open it loads the stored notices. When the intent asks for a
 * refresh, it queues a handler message that fetches the next page with SearchTask. Pulling down
 * runs DownloadTask, which refetches from offset 0, replaces the stored notices and reloads the
 * list from the database; pulling up runs SearchTask, which appends the next page of PAGESIZE
 * items. Both tasks share start, isEnd, mRefreshList, mCode and descript, and their listeners
 * update the adapter and the empty layout on the UI thread.
 */
package cn.calnotra.activity.notice;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.adapter.NoticeAdapter;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.NoticeBean;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.com.NoticeCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.data.NoticeData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.notification.NotificationMsg;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.PackUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UIHelper;
import cn.garvavan.activity.R;

import com.cn.rallalin.GenericTask;
import com.cn.rallalin.TaskAdapter;
import com.cn.rallalin.TaskListener;
import com.cn.rallalin.TaskParams;
import com.cn.rallalin.TaskResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告列表
 */
public class NoticesListActivity extends SimbaHeaderActivity implements
		PullToRefreshBase.OnRefreshListener2
{

	public static final String		REFRESH		= "refresh";
	public static final String		NOTIFYMSG	= "nofityMsg";
	public static final int			PAGESIZE	= 10;
	/**
	 * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
	 */
	static final int				REFRESH_INTERVAL	= 10 * 60 * 1000;
	/**
	 * Static, so the time of the last fetch outlives each instance of this screen and throttles
	 * automatic refreshes off Wi-Fi; its initial 0 lets the first one through.
	 */
	public static long				preRefreshTime		= 0;

	protected PullToRefreshListView	mListView;
	private GenericTask				genericTask;
	private GenericTask				downloadTask;
	protected LinearLayout			mEmptyLayout;
	protected NoticeAdapter			mAdapter;

	/**
	 * Server offset for the next page; it starts at the number of stored notices and grows by each
	 * page's length.
	 */
	private int						start		= 0;
	/**
	 * Set once the server reports no more pages, after which SearchTask returns OK without a
	 * request.
	 */
	public boolean					isEnd		= false;
	public boolean					isRefresh	= false;
	public boolean					isFromNotify= false;
	/**
	 * Holds only the latest page fetched by either task; each task clears it before filling it,
	 * and the listeners read it afterwards.
	 */
	protected ArrayList<NoticeBean>	mRefreshList;
	private boolean isFirst = false;
	/**
	 * Last response code; 201 switches the empty layout to the guide text.
	 */
	private int						mCode		= 0;
	private String descript;
	private Dialog					pDialog		= null;
	private ImageView mNoDataGuideImg;
	private TextView  mEmptyText;

	/**
	 * Runs on the main thread; each message creates a loading dialog when none is showing, which
	 * dismissDialog closes later, and starts SearchTask.
	 */
	Handler					handler		= new Handler()
												{
													public void handleMessage(
															Message msg)
													{
														super.handleMessage(msg);
														if (pDialog == null
																|| !pDialog
																		.isShowing())
														{
															pDialog = new LoadingProgressDialogBuilder(
																	NoticesListActivity.this);
														}

														refreshNotices();
													}
												};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notices);
		
	    initComponent();
        initEvent();
        initComponentValue();
        // initData runs last, after the list view and adapter exist, because the fetch it may
        // trigger updates them.
        initData();
		
	}
	
	protected void initData()
	{
		isRefresh = getIntent().getBooleanExtra(REFRESH, false);
		if(isRefresh)
		{
			// On Wi-Fi a refresh always starts; otherwise it starts only if more than
			// REFRESH_INTERVAL has passed, so a fetch 5 minutes ago skips it while one 11 minutes
			// ago allows it.
			if (NetWorkUtils.isWifiNetWork(this))
			{
				handler.sendEmptyMessage(0);
				
			}
			else 
			{
				//大于10分钟刷新一次
				if (System.currentTimeMillis()-preRefreshTime > REFRESH_INTERVAL)
				{
					handler.sendEmptyMessage(0);
				}
			}
		}
		isFromNotify = getIntent().getBooleanExtra(NOTIFYMSG, false);
	}
	
	protected void onLeftBtnClick()
	{
	    super.onLeftBtnClick();
	    // Only a screen opened from a notification hands off to PackUtils.jumpActivity with the
	    // app's package name after closing; onBackPressed does the same.
	    if(isFromNotify)
        {
            PackUtils.jumpActivity(this,getApplicationContext().getPackageName());
        }
	}
	
	@Override
    public void onBackPressed()
    {
        super.onBackPressed();
        if(isFromNotify)
        {
            PackUtils.jumpActivity(this,getApplicationContext().getPackageName());
        }
    }

    @Override
    public void receiveNoticeMsg() 
    {
        super.receiveNoticeMsg();
        // A notice arrived while this screen is shown, so the unread count and the notification
        // are cleared and the list is redrawn from the shared list.
        MsgQueue.getInstance().clearNoticeMsgCount();
        NotificationMsg.getInstance().cancelNoticeMsgNotify();
        
        if ( this.mAdapter != null )
        {
            mAdapter.setList( NoticeData.getInstance().getNotices() );
            mAdapter.notifyDataSetChanged();
            displayEmptyLayout();
        }
    }
    
    protected void dismissDialog()
	{
		if (pDialog != null)
		{
			pDialog.dismiss();
		}
	}


	protected void initComponent()
	{
		super.initComponent();
		
		mTitleText.setText(R.string.notice);
		mListView = (PullToRefreshListView) findViewById(R.id.notices_listview);
		mEmptyLayout = (LinearLayout) findViewById(R.id.notices_layout_empty);
		mNoDataGuideImg = (ImageView) findViewById(R.id.notices_img_nodataprompt);
		mEmptyText = (TextView) findViewById(R.id.notices_text_empty_title);

		// The shared list is replaced with the notices stored in the database, and the adapter is
		// built on that same list object.
		NoticeData.getInstance().setNotices(DaoFactory.getInstance().getNoticeDao().search());
		mAdapter = new NoticeAdapter(this, NoticeData.getInstance().getNotices());
		mListView.setAdapter(mAdapter);
		mListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		mListView.getRefreshableView().setDivider(null);
		
		MsgQueue.getInstance().clearNoticeMsgCount();
		// BOTH enables pull-down, which does a full reload, and pull-up, which loads the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		if(NoticeData.getInstance().getNotices()!=null)
		{
			// Paging continues after what is already stored, so 20 stored notices make the next
			// SearchTask request offset 20.
			start = NoticeData.getInstance().getNotices().size();
		}
	}
	
	protected void initComponentValue()
    {
	    super.initComponentValue();
    }

    protected void initEvent()
	{
		super.initEvent();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// The detail screen receives arg2-1, so list position 1 opens notice index 0.
				if(NoticeData.getInstance().getNotices()!=null&&NoticeData.getInstance().getNotices().size()>=arg2)
				{					
					ActivityUtil.toNoticeDetailActivity(NoticesListActivity.this, arg2-1);
				}

			}
		});
		mListView.setOnRefreshListener(this);

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView)
	{
		// A running SearchTask blocks the full reload: the pull indicator closes at once and
		// nothing is fetched.
		if (genericTask != null && genericTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			mListView.onRefreshComplete();
			return;
		}
		// The offset and end flag are reset so that DownloadTask fetches the first page.
		start = 0;
		isEnd = false;
		downloadRefreshNotices();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView)
	{
		// Loading more goes through refreshNotices, which fetches from the current start offset.
		refreshNotices();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(mAdapter!=null)
		{
			// Redraws from the shared list in case it changed while this screen was in the
			// background.
			mAdapter.setList(NoticeData.getInstance().getNotices());
			mAdapter.notifyDataSetChanged();
			MsgQueue.getInstance().clearNoticeMsgCount();
		}
	}
	/**
	 * 刷新公告列表
	 */
	private void refreshNotices()
	{

		// Without an IM token no request is made; a toast is shown and auto-login starts instead.
		if (TextUtil.isEmpty(AotImCom.getInstance().getToken()))
		{
			ToastUtils.display(this, R.string.token_is_null);
			UIHelper.autoLogin(UIHelper.TagFrom_other);
		}
		else
		{
			// Only one SearchTask runs at a time; a second pull just closes the indicator.
			if (genericTask != null && genericTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				mListView.onRefreshComplete();
			}
			else
			{
				genericTask = new SearchTask();
				genericTask.setListener(mSearchTaskListener);
				TaskParams params = new TaskParams();
				genericTask.execute(params);
			}
		}
	}

	private void displayEmptyLayout()
	{
		if (mAdapter.getCount() == 0)
		{
			mEmptyLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			// Code 201 from the last fetch shows the guide text; any other empty case shows the
			// server's describe text or a built-in default line.
			if(mCode == 201)
			{
				mNoDataGuideImg.setImageResource(R.drawable.icon_no_notice_data);
				findViewById(R.id.notices_text_guid1).setVisibility(View.VISIBLE);
				mEmptyText.setVisibility(View.GONE);
			}
			else
			{
				mNoDataGuideImg.setImageResource(R.drawable.icon_no_notice_data);
				findViewById(R.id.notices_text_guid1).setVisibility(View.GONE);
				if(descript!=null&&!"".equals(descript))
	 			{
	 				mEmptyText.setText(descript);
	 			}
	 			else
	 			{
	 				mEmptyText.setText("暂无公告！");
	 			}
			}
		}
		else
		{
			mEmptyLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

		}
	}

	public class SearchTask extends GenericTask
	{

		@Override
		public TaskResult _doInBackground(TaskParams... params)
		{
			// After the last page, the task clears the previous page and reports OK without a
			// request, so the listener appends nothing.
			if(isEnd)
			{
				if(mRefreshList!=null)
				{
					mRefreshList.clear();
				}
				return TaskResult.OK;
			}
			JSONObject json;
			try
			{
				// The total count is fetched first so that the end can be detected when the offset
				// reaches it.
				int count = NoticeCom.getReceiveNoticeCount();
				json = NoticeCom.getNotices(start, PAGESIZE);
				if (json != null)
				{
					if (mRefreshList == null)
					{
						mRefreshList = new ArrayList<NoticeBean>();
					}
					else
					{
						mRefreshList.clear();
					}
					int code = JsonObjecthelper.getInt(json, "code");
					String des = JsonObjecthelper.getString(json, "describe");
					if (code == 200)
					{
						JSONArray notices = JsonObjecthelper.getJSONArray(json, "receiveNotices");
						if (notices != null)
						{
							int length = notices.length();
							// The offset grows before the end check: start 10 plus 10 items gives
							// 20, and with count 20 isEnd becomes true.
							start = start + length;
							if (length > 0)
							{
								for (int i = 0; i < length; i++)
								{
									JSONObject jsonTemp = JsonObjecthelper.getJSONObject(notices, i);
									NoticeBean notice = new NoticeBean(jsonTemp);
									mRefreshList.add(notice);
								}
								// Each fetched page is written to the database and also kept in
								// mRefreshList for the listener.
								DaoFactory.getInstance().getNoticeDao().inserts(mRefreshList);
							}
							if (start == count)
							{
								isEnd = true;
							}
							return TaskResult.OK;
						}
					}
					else
					{
					    // Code 201 marks the end and also stamps preRefreshTime, which throttles
					    // automatic refreshes as a success would, even though the task still
					    // returns FAILED.
					    if ( code == 201 )
					    {
					        isEnd = true;
	                        mCode = code;
	                        if (genericTask != null)
	                        {
	                            genericTask.message = des;
	                        }
	                        preRefreshTime = System.currentTimeMillis();
	                        
					    }
	                    else if (genericTask != null)
	                    {
	                        genericTask.message = des;
	                    }
					}
				}
			}
			catch (HttpException e)
			{
			}

			// A null response, code 200 without a receiveNotices array, any other code, or an
			// HttpException all end here.
			return TaskResult.FAILED;
		}

	}
	public TaskListener mSearchTaskListener = new TaskAdapter()
	{
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			dismissDialog();
			if (TaskResult.OK == result)
			{
				GlobalVarData.getInstance().setUpdate(true);
				preRefreshTime = System.currentTimeMillis();
				if (NoticeData.getInstance().getNotices() == null)
				{
					NoticeData.getInstance().setNotices(new ArrayList<NoticeBean>());
				}
				if (mRefreshList != null)
				{
					for (NoticeBean NoticeBean : mRefreshList)
					{
						if (NoticeData.getInstance().getNotices() == null)
						{
							NoticeData.getInstance().setNotices(new ArrayList<NoticeBean>());
						}
						// New items are appended only when the shared list has no equal
						// NoticeBean, so refetched items are not added twice; equality follows
						// NoticeBean.equals.
						if (!NoticeData.getInstance().getNotices().contains(NoticeBean))
						{
							NoticeData.getInstance().getNotices().add(NoticeBean);
						}
					}

				}
				mAdapter.setList(NoticeData.getInstance().getNotices());
				mAdapter.notifyDataSetChanged();
				
				LastMsgCacheManager.getInstance().clearMsg(ChatContactBean.getNoticeChatContact());
				
				LastMsgCacheManager.getInstance().getLastMsg(ChatContactBean.getNoticeChatContact(), null);
			}
			else
			{
				if (NoticeData.getInstance().getNotices() != null)
				{
					mAdapter.setList(NoticeData.getInstance().getNotices());
					mAdapter.notifyDataSetChanged();
					
				}
				
				// Errors are toasted only for loads the user started; isRefresh is true only for
				// the automatic load from the intent and is reset below.
				if (NoticesListActivity.this.genericTask != null
						&& !TextUtil.isEmpty(NoticesListActivity.this.genericTask.message)&&!isRefresh)
				{
					ToastUtils.display(NoticesListActivity.this
							, NoticesListActivity.this.genericTask.message);
				}
			}
			isRefresh = false;
			// The indicator is closed and the empty layout updated on both outcomes.
			mListView.onRefreshComplete();
			displayEmptyLayout();
		}

	};
	
	private void downloadRefreshNotices()
	{
		if (TextUtil.isEmpty(AotImCom.getInstance().getToken()))
		{
			UIHelper.autoLogin(UIHelper.TagFrom_other);
			dismissDialog();

		}
		else
		{
			if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				mListView.onRefreshComplete();
				dismissDialog();

			}
			else
			{
				downloadTask = new DownloadTask();
				downloadTask.setListener(mDownloadTaskListener);
				TaskParams params = new TaskParams();
				downloadTask.execute(params);
			}
		}
	}
	
	public class DownloadTask extends GenericTask
	{

		@Override
		public TaskResult _doInBackground(TaskParams... params)
		{
			JSONObject json;
			try
			{
				json = NoticeCom.getNotices(start, PAGESIZE);
				if (json != null)
				{
					if (mRefreshList == null)
					{
						mRefreshList = new ArrayList<NoticeBean>();
					}
					else
					{
						mRefreshList.clear();
					}
					int code = JsonObjecthelper.getInt(json, "code");
					mCode = code;
					descript = JsonObjecthelper.getString(json, "describe");
					if (code == 200)
					{
						JSONArray notices = JsonObjecthelper.getJSONArray(json, "receiveNotices");
						// Local data is deleted only when the response carries a notice array, so
						// a failed or 201 response keeps the stored notices.
						if (notices != null)
						{
							//下拉刷新删除本地数据
							DaoFactory.getInstance().getNoticeDao().delete();
							int length = notices.length();
							start = start + length;
							if (length > 0)
							{
								for (int i = 0; i < length; i++)
								{
									JSONObject jsonTemp = JsonObjecthelper.getJSONObject(notices, i);
									NoticeBean notice = new NoticeBean(jsonTemp);
									mRefreshList.add(notice);
								}
								DaoFactory.getInstance().getNoticeDao().inserts(mRefreshList);
							}
							// Unlike SearchTask, DownloadTask detects the end from a short page: 7
							// items with PAGESIZE 10 sets isEnd, while exactly 10 leaves more
							// pages to fetch.
							if (length != PAGESIZE)
							{
								isEnd = true;
							}
							return TaskResult.OK;
						}
					}
					else if (code == 201)
					{
						isEnd = true;
						if (downloadTask != null)
						{
							downloadTask.message = descript;
						}
					}
					else if (downloadTask != null)
					{
						// Messages go to downloadTask, which is where mDownloadTaskListener reads
						// them.
						downloadTask.message = descript;
					}
				}
			}
			catch (HttpException e)
			{
				e.printStackTrace();
			}

			return TaskResult.FAILED;
		}

	}
	public TaskListener mDownloadTaskListener = new TaskAdapter()
	{
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			dismissDialog();
			if (TaskResult.OK == result)
			{
				// The list is reloaded from the database rather than from mRefreshList, so it
				// shows exactly what DownloadTask stored.
				NoticeData.getInstance().setNotices(DaoFactory.getInstance().getNoticeDao().search());
				mAdapter.setList(NoticeData.getInstance().getNotices());
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
			}
			else
			{
				mListView.onRefreshComplete();
				
				if (downloadTask != null&&!TextUtil.isEmpty(downloadTask.message))
				{
				    if(!isFirst)
				    {
				        ToastUtils.display(NoticesListActivity.this, downloadTask.message);
				    }
					isFirst = false;
				}
			}
			displayEmptyLayout();
		}

	};
	
	@Override
    public void onStart()
    {
        super.onStart();
        // Any pending notice notification is cancelled whenever the screen becomes visible.
        NotificationMsg.getInstance().cancelNoticeMsgNotify();
    }

}
