/*
 * A frame layout that shows the friend tree as a pull-to-refresh list, or a pull-to-refresh empty
 * panel when there is nothing to show, and a button that opens friend search. Both constructors
 * build the views, load the node list from the FriendGroupData singleton, then wire the listeners.
 * Node data is read into the list field twice: on the calling thread, and again on the shared
 * thread pool, after which the handler redraws through refreshMsg. Pulling either view asks
 * AotImCom for the friend list, and onRefreshComplete stops both animations and reloads. Taps
 * expand or collapse groups or open a chat, and long taps open the group editor.
 */
package cn.calnotra.view;

import android.content.Context;
import android.content.Intent;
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
import cn.calnotra.activity.friendgroup.ModifyFriendGroupActivity;
import cn.calnotra.activity.friendgroup.SearchFriendActivity;
import cn.calnotra.adapter.FriendNodeAdapter;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.FriendNodeBean;
import cn.calnotra.data.FriendGroupData;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.manager.FriendNodeManager;
import cn.calnotra.util.ActivityUtil;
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

public class FriendGroupLayout extends FrameLayout implements PullToRefreshBase.OnRefreshListener,View.OnClickListener{
	private Context mContext;
	
	protected PullToRefreshListView friendGroupView;
	
	protected PullToRefreshScrollView nodataLayout;
	
	protected FriendNodeAdapter friendGroupAdapter;
	
	protected Button addFriendBtn;
	
	/**
	 * The latest node list from FriendGroupData. The pool thread in initData writes it, and
	 * refreshMsg reads it on the handler's thread.
	 */
	private List<FriendNodeBean> list;
	
	
	
	public FriendGroupLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		// getView must run first, because initData and initEvent use the views and the adapter it
		// creates.
		getView();
		
		initData();
		
		initEvent();
	}
	
	
	public FriendGroupLayout(Context context) {
		super(context);
		mContext = context;
		getView();
		
		initData();
		
		initEvent();
	}
	
	
	public void initEvent(){
		friendGroupView.setOnRefreshListener(this);
		nodataLayout.setOnRefreshListener(this);
		addFriendBtn.setOnClickListener(this);
		// With both flags true, image loading pauses while the list scrolls and while it flings.
		friendGroupView.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
		friendGroupView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The code treats position as one past the adapter index, because the
				// pull-to-refresh list puts one row before the adapter items. For example, the
				// first node arrives as position 1 and is read as item 0.
				Object object = friendGroupAdapter.getItem(position - 1);
				if (object!= null) {
	                FriendNodeBean friendNode = (FriendNodeBean) object;
	                switch (friendNode.mType) {
						case FriendNodeBean.GROUP_NODE:
						case FriendNodeBean.MYDEVICEGROUP_NODE:
		                        // An expanded group is collapsed and a closed one is expanded.
		                        // Either way the manager edits the shared node list in place.
		                        if (friendNode.isExpanded()) {
		                        	FriendNodeManager.setCollNode(friendNode,
		                    				FriendGroupData.getInstance().getFriendNodes(),
		                    				position);
		                        } else {
		                        	FriendNodeManager.addChildNode(friendNode, FriendGroupData.getInstance().getFriendNodes(), position - 1);
		                        }
		                        // The adapter gets the edited shared list again, then is notified
		                        // so the rows redraw with the children added or removed.
		                        friendGroupAdapter.setList(FriendGroupData.getInstance().getFriendNodes());
		                        friendGroupAdapter.notifyDataSetChanged();
	                        break;
						case FriendNodeBean.USER_NODE:
							 OpenChatActivityUtil.openChatActivityByUser(friendNode.getUserId(), mContext);
							break;
						case FriendNodeBean.MYDEVICE_NODE:
							 OpenChatActivityUtil.openChatActivityByMyDevice(mContext);
							 break;
					}
				}
			}
		});
		
		friendGroupView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				Object object = friendGroupAdapter.getItem(position - 1);
				if (object!= null) {
	                FriendNodeBean friendNode = (FriendNodeBean) object;
	                switch (friendNode.mType) {
						case FriendNodeBean.GROUP_NODE:
							// Groups with id 0 or -1 get no editor. Any other GROUP_NODE opens
							// ModifyFriendGroupActivity with its id and name.
							if (friendNode.getGroupid()== 0 || friendNode.getGroupid()==-1) {
								break;
							}
							Intent intent = new Intent();
							intent.setClass(mContext, ModifyFriendGroupActivity.class);
							intent.putExtra("fgid", friendNode.getGroupid());
							intent.putExtra("groupname", friendNode.getNodeName());
							mContext.startActivity(intent);
							break;
					}
				}
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
	}
	
	private void getView(){
		// attachToRoot true puts the inflated layout inside this FrameLayout, so the findViewById
		// calls below search it.
		LayoutInflater.from(mContext).inflate(R.layout.layout_friendgroup, this,true);
		friendGroupView= (PullToRefreshListView) findViewById(R.id.friendgroup_pulltorefresh);
		nodataLayout = (PullToRefreshScrollView) findViewById(R.id.friendgroup_layout_nodata);
		friendGroupAdapter = new FriendNodeAdapter(mContext);
		friendGroupView.setAdapter(friendGroupAdapter);
		addFriendBtn = (Button) findViewById(R.id.friendgroup_btn_add);
		friendGroupView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
	}
	
	/**
	 * A null list hides both views until the pool read finishes. A non-null list is drawn right
	 * away. Message 0 then redraws from the fresh read on the handler's thread.
	 */
	public void initData(){
		list = FriendGroupData.getInstance().getFriendNodes();
		if(list== null){
			nodataLayout.setVisibility(View.GONE);
			friendGroupView.setVisibility(View.GONE);
		}else{
			refreshMsg();
		}
		SimbaApplication.simbaThreadpool.execute(new Runnable(){

			@Override
			public void run() {
				list = FriendGroupData.getInstance().getFriendNodes();
				handler.sendEmptyMessage(0);
			}
		});
	}
	
	/**
	 * The list is shown when it has two or more nodes, or one node whose count is nonzero. A null
	 * list, an empty list, or a single node with count 0 shows the empty panel instead. Showing
	 * the list sets the adapter on the view again and hands it the list.
	 */
	public void refreshMsg() {
		if(list != null && list.size()!= 0 ){
			if (!(list.size() == 1 && list.get(0).getCount()==0) ) {
				friendGroupView.setVisibility(View.VISIBLE);
				nodataLayout.setVisibility(View.GONE);
				friendGroupView.setAdapter(friendGroupAdapter);
				friendGroupAdapter.setList(list);
				friendGroupAdapter.notifyDataSetChanged();
			}else{
				nodataLayout.setVisibility(View.VISIBLE);
				friendGroupView.setVisibility(View.GONE);
			}
		}else{
			nodataLayout.setVisibility(View.VISIBLE);
			friendGroupView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Message 0 redraws from the list field. Message 1 ends both pull animations.
	 */
	Handler handler = new Handler(){
		// The handler is created with the view, so it runs on that thread's looper. Pool results
		// therefore touch the views from there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshMsg();
				break;
			case 1:
				friendGroupView.onRefreshComplete();
				nodataLayout.onRefreshComplete();
				break;
			}
		};
	};


	/**
	 * Stops both pull animations, then runs initData again so the views show what FriendGroupData
	 * holds now.
	 */
	public void onRefreshComplete() {
		friendGroupView.onRefreshComplete();
		nodataLayout.onRefreshComplete();
		initData();
	}


	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if (!NetWorkUtils.isAvailable(mContext)) {
			ToastUtils.display(mContext, R.string.network_disconnect);
			handler.sendEmptyMessageDelayed(1, 100);
			return;
		}
		boolean requestSent = AotImCom.getInstance().getFriendList();
		if (!requestSent) {
			refreshView.onRefreshComplete();
			return;
		} else {
			String label = DateUtils.formatDateTime(mContext.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			ContactFragment.isShowPrompt = true;
	
	     }
	}


	@Override
	public void onClick(View v) {
		// Only addFriendBtn registers this listener, so every click opens friend search.
		ActivityUtil.toActivity(mContext, SearchFriendActivity.class);
	}

	/**
	 * The module value is forwarded to the adapter, and the redraw applies it to visible rows.
	 */
	public void setModule(int module){
		friendGroupAdapter.setModule(module);
		friendGroupAdapter.notifyDataSetChanged();
	}

}
