/*
 * Lists the user's groups from the GroupData singleton in a pull-to-refresh list, and switches to
 * a pull-to-refresh empty view when there are none. Pulling either view asks AotImCom for fresh
 * user data; the spinners keep going until onRefreshComplete() is called, which also reloads the
 * list. Tapping a group opens its chat, the button opens group creation, and a long press offers
 * to dissolve or leave the group. The context must be an Activity, since it is cast when opening
 * the create-group screen.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.calnotra.activity.fragment.ContactFragment;
import cn.calnotra.adapter.GroupAdapter;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.data.GroupData;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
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

//群组Layout
public class GroupLayout extends FrameLayout implements OnClickListener,PullToRefreshBase.OnRefreshListener,AdapterView.OnItemLongClickListener{
	private Context mContext;
	protected PullToRefreshListView groupView;
	protected PullToRefreshScrollView nodataLayout;
	protected Button createBtn;
	protected GroupAdapter groupAdapter;
	protected List<GroupBean>list;
	
	public GroupLayout(Context context) {
		super(context);
		mContext = context;
		getView();
		initData();
		initEvent();
	}
	
	public GroupLayout(Context context,AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		getView();
		initData();
		initEvent();
	}

	private void initEvent() {
		groupView.setOnRefreshListener(this);
		nodataLayout.setOnRefreshListener(this);
		groupView.getRefreshableView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));
		groupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions from the refreshable list are one ahead of the adapter's indexes,
				// hence the minus one.
				Object obj = groupAdapter.getItem(arg2-1);
				if(obj != null){
					GroupBean group = (GroupBean) obj;
					OpenChatActivityUtil.openChatActivityByGroup(group.gid, group.groupName, mContext);
				}
				
			}
			
		});
		groupView.getRefreshableView().setOnItemLongClickListener(this);

	};
	
	 /**
	  * Message 0 redraws the list from the last loaded data; message 1 ends the refresh animation
	  * on both views.
	  */
	 Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				refreshMsg();
				break;
			case 1:
				groupView.onRefreshComplete();
				nodataLayout.onRefreshComplete();
			}
		};
		 
	  };

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		
		if(!NetWorkUtils.isAvailable(mContext)){
			ToastUtils.display(mContext, R.string.network_disconnect);
			// When offline, the refresh is ended through message 1 after 100 ms instead of being
			// stopped directly.
			handler.sendEmptyMessageDelayed(1, 100);
		}else{
			boolean requestSent = AotImCom.getInstance().getUserData();
			// If no request went out, only the pulled view is stopped. Otherwise it keeps
			// spinning, ContactFragment's static flag marks the load as user-triggered, and the
			// last-updated label shows the current date and time.
			if(!requestSent){
				refreshView.onRefreshComplete();
			}else{
				//标识为手动刷新
				ContactFragment.isShowPrompt=true;
				String label = DateUtils.formatDateTime(
						mContext.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 显示更新时间
				refreshView.getLoadingLayoutProxy() .setLastUpdatedLabel(label);
			}
		}
	}
	
	public void onRefreshComplete(){
		groupView.onRefreshComplete();
		nodataLayout.onRefreshComplete();
		initData();
	}

	private void getView(){
		LayoutInflater.from(mContext).inflate(R.layout.layout_group, this, true);
		groupView = (PullToRefreshListView) findViewById(R.id.group_pulltorefresh);
		nodataLayout = (PullToRefreshScrollView) findViewById(R.id.group_layout_nodata);
		createBtn = (Button) findViewById(R.id.group_btn_create);
		groupAdapter = new GroupAdapter(mContext,0);
		groupView.setAdapter(groupAdapter);
		createBtn.setOnClickListener(this);
		groupView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
	}

	public void initData() {
		list = GroupData.getInstance().getGroups();
		// A null list hides both views. An empty list shows only the empty view, and a non-empty
		// one shows only the group list, via refreshMsg.
		if(list == null){
			nodataLayout.setVisibility(View.GONE);
			groupView.setVisibility(View.GONE);
		}else{
			refreshMsg();
		}
	}	
	
	public void refreshMsg(){
		// The two views are toggled together so that exactly one of them is visible.
		if(list == null || list.size() == 0){
			nodataLayout.setVisibility(View.VISIBLE);
			groupView.setVisibility(View.GONE);
		}else{
			groupView.setVisibility(View.VISIBLE);
			nodataLayout.setVisibility(View.GONE);
			groupAdapter.setList(list);
			groupAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		ActivityUtil.toCreateGroupActivity((Activity) mContext,true);
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Uses the same one-position shift as the click handler; if no item is found, the press is
		// still consumed and no dialog appears.
		if(groupAdapter.getItem(arg2-1)!=null){
			final GroupBean group=(GroupBean)groupAdapter.getItem(arg2-1);
			if(group!=null){
				final SimpleDailogBuilder builder=new SimpleDailogBuilder(mContext);
				builder.withTitle("解散/退出群组");
				builder.withMessageText(String.format("您确认要解散/退出群组[%s]?", group.groupName));
				builder.withButton1Text(R.string.cancel);
				builder.withButton2Text(R.string.ok);
				builder.setButton1Click(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						builder.dismiss();
					}
				});
				builder.setButton2Click(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// Confirming registers a callback and sends its key with the delete
						// request. When the callback fires, a dissolve broadcast and a device
						// delete message are sent for that group. The dialog closes right away
						// without waiting for the reply.
						int userKey=AotImEventCallbackManager.getInstance().put(new AotImEventCallbackInterface<GroupBean>() {

							@Override
							public void callback(GroupBean t) {
								if(group!=null){
									AotImCom.getInstance().sendDissolveGroupBroadcast(group.gid, group.groupName);
									AotImCom.getInstance().sendDeleteGroupToDeviceMsg(group.gid);
								}
							}
							
						});
						AotImFeatureCom.deleteGroup(group.gid,userKey);
						builder.dismiss();
					}
				});
				builder.show();
			}
		}
		// Returning true consumes the long press, so the item click does not also fire.
		return true;
	}

}
