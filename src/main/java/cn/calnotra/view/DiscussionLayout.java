/*
 * Shows the user's discussion groups in a pull-to-refresh list, or a pull-to-refresh empty view
 * when there are none. Both constructors inflate the layout, load discussions and wire listeners
 * in the same order. initData shows the current data at once, then reloads on the shared thread
 * pool and posts message 0, so refreshMsg runs on the handler's thread. Pulling either view asks
 * for user data, and onRefreshComplete stops both spinners and reloads. Tapping a group opens its
 * chat, a long press offers to quit it, and the button opens the create screen.
 */
package cn.calnotra.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.calnotra.activity.fragment.ContactFragment;
import cn.calnotra.adapter.GroupAdapter;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.data.GroupData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class DiscussionLayout extends FrameLayout implements View.OnClickListener,PullToRefreshBase.OnRefreshListener,AdapterView.OnItemLongClickListener{
	
	protected PullToRefreshListView groupView;
	protected PullToRefreshScrollView nodataLayout;
	protected Button createBtn;
	protected GroupAdapter groupAdapter;
	private Context mContext;
	/**
	 * Written by both the UI thread and the background load in initData; refreshMsg shows
	 * whichever list was assigned last.
	 */
	protected List<GroupBean> list;

	public DiscussionLayout(Context context) {
		super(context);
		mContext = context;
		getView();
		initData();
		initEvent();
	}
	
	public DiscussionLayout(Context context, AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		getView();
		initData();
		initEvent();
	}
	
	private void getView(){
		LayoutInflater.from(mContext).inflate(R.layout.layout_discussion, this, true);
		groupView = (PullToRefreshListView) findViewById(R.id.group_pulltorefresh);
		nodataLayout = (PullToRefreshScrollView) findViewById(R.id.group_layout_nodata);
		createBtn = (Button) findViewById(R.id.group_btn_create);
		groupAdapter = new GroupAdapter(mContext, 1);
		groupView.setAdapter(groupAdapter);
		
		createBtn.setOnClickListener(this);
		groupView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		groupView.getRefreshableView().setOnItemLongClickListener(this);
	}
	
	private void initEvent(){
		groupView.setOnRefreshListener(this);
		nodataLayout.setOnRefreshListener(this);
		groupView.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true, true));
        groupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 - 1 maps the list position to an adapter index, skipping the one leading
				// row the pull-to-refresh list places before the groups.
				Object obj = groupAdapter. getItem(arg2 - 1);
			    if (obj != null) {
			    	GroupBean group = (GroupBean) obj;
			    	OpenChatActivityUtil.openChatActivityByDiscussion(group.gid,group.groupName,mContext);
			    }
			}
		});
	}
	
	/**
	 * A null list hides both views, so nothing shows until the background reload posts message 0;
	 * an empty list shows the no-data view.
	 */
	public void initData(){
		list = GroupData.getInstance().getDiscussions();
		if(list == null){
			nodataLayout.setVisibility(View.GONE);
			groupView.setVisibility(View.GONE);
		}else{
			refreshMsg();
		}
		
		// The reload runs off the UI thread and only posts message 0, so every view change happens
		// on the handler's thread.
		SimbaApplication.simbaThreadpool.execute(new Runnable(){

			@Override
			public void run() {
				list = GroupData.getInstance().getDiscussions();
				handler.sendEmptyMessage(0);
			}
		});
	}
	
	public void refreshMsg(){
		if (list == null || list.size() == 0) {
			nodataLayout.setVisibility(View.VISIBLE);
			groupView.setVisibility(View.GONE);
		} else {
			groupView.setVisibility(View.VISIBLE);
			nodataLayout.setVisibility(View.GONE);
			groupAdapter.setList(list);
			groupAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Without network, the spinner is stopped 100 ms later via message 1. Both views are
		// stopped this way.
		if (!NetWorkUtils.isAvailable(mContext)) {
			ToastUtils.display(mContext, R.string.network_disconnect);
			handler.sendEmptyMessageDelayed(1, 100);
		} else {
			// If the request cannot be sent the spinner stops at once; if it is sent, the spinner
			// keeps running until onRefreshComplete and the last-updated label gets the current
			// date and time.
			boolean requestSent = AotImCom.getInstance().getUserData();
			if (!requestSent) {
				refreshView.onRefreshComplete();
			} else {
				ContactFragment.isShowPrompt = true;
				// 更新时间标示
				String label = DateUtils.formatDateTime(
						mContext.getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		}
	}
	
	/**
	 * Stops both spinners and reloads the discussions, which shows them again once the background
	 * read posts message 0.
	 */
	public void onRefreshComplete(){
		groupView.onRefreshComplete();
		nodataLayout.onRefreshComplete();
		initData();
	}
	
	// 0: refresh the list, 1: finish the pull-to-refresh animation
	Handler handler = new Handler() {

		// The handler is bound to the looper of the thread that built this layout, so refreshMsg
		// and spinner stops run there.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshMsg();
				break;
			case 1:
				groupView.onRefreshComplete();
				nodataLayout.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Casts the context to Activity, so this layout must be created with an Activity context.
		ActivityUtil.toCreateDisGroup((Activity)mContext,0,false);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Uses the same position shift as item clicks; groups with gid 0 get no dialog. Confirming
		// quits the discussion and then sends the quit-to-device message for the same gid.
		if(groupAdapter.getItem(arg2 - 1) != null){
			final GroupBean group = (GroupBean) groupAdapter.getItem(arg2 - 1);
			if(group != null && group.gid != 0)
				DialogUtil.showCancelOrOkDialog(mContext, "\u9000\u51fa\u8ba8\u8bba\u7ec4", String.format("\u60a8\u786e\u8ba4\u9000\u51fa\u8ba8\u8bba\u7ec4[%s]?", group.groupName), new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						AotImFeatureCom.quitDiscussion(group.gid);
						AotImCom.getInstance().sendQuitDiscussionToDeviceMsg(group.gid);
					}
				});
		}
		// The long click is always reported as handled.
		return true;
	}
}
