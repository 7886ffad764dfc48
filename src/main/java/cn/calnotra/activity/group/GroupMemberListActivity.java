/*
 * Lists the members of one group from the local relation table and lets the user open a chat with
 * a member or, as a manager, remove one by swiping. onCreate reads the gid and title, builds the
 * adapter, fills it from the database, wires events, then asks the IM server for the member list.
 * refreshGroupMember and refreshGroupInfo reload the adapter from the database when results
 * arrive. onResume reloads the list and leaves the screen when the gid is 0 or the group is
 * missing from the cache.
 */
package cn.calnotra.activity.group;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.adapter.GroupMemberListAdapter;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.aotimevent.AotImEventCallbackInterface;
import cn.calnotra.im.aotimevent.AotImEventCallbackManager;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.im.com.AotImFeatureCom;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.util.UIUtils;
import cn.garvavan.activity.R;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * 
 * 群成员列表界面,通过群ID和群名字 去显示  群成员
 *
 */
public class GroupMemberListActivity extends SimbaHeaderActivity {

	/**
	 * Intent extra keys for the group id and the title shown in the header.
	 */
	public static final String GROUPID = "gid";
	public static final String GROUPNAME = "title";
	protected GroupMemberListAdapter mAdapter;
	protected SwipeMenuListView mListView;

	//当前View的要显示的群成员所在群的ID
	private int mGid;

	/**
	 * Title from the intent; it is null when the caller passed no title.
	 */
	private String mTitleName;

	/**
	 * Set only by validateGroup on resume.
	 */
	private GroupBean mGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter must exist before initComponentValue fills it, and the server fetch is
		// started only after the list already shows local data.
		setContentView(R.layout.activity_groupmember);

		initIntentData();
		
		initComponent();
		
		initComponentValue();
		
		initEvent();

		// 从服务器下载群成员
		AotImCom.getInstance().getGroupMember(mGid);
	}

	/**
	 * 初始化组件
	 */
	@Override
	protected void initComponent() {
		super.initComponent();
		mListView = (SwipeMenuListView) findViewById(R.id.group_list);
		mAdapter = new GroupMemberListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setCacheColorHint(Color.TRANSPARENT);

		mRightBtn.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		initComponentValue();
		validateGroup();
	}

	/**
	 * Leaves the screen when the gid is 0 or when the cache has no usable entry for it, where a
	 * gid of 0 counts as unusable.
	 */
	protected void validateGroup() {
		
		if (mGid == 0) {
			onBackPressed();
		}
		mGroup = GroupCacheManager.getInstance().getGroup(mGid);
		if(mGroup == null || mGroup.gid==0){
			onBackPressed();
		}
	}

	@Override
	public void quitGroup(int gid) {
		super.quitGroup(gid);

		if (gid == mGid) {
			onBackPressed();
		}
	}

	/**
	 * 初始化事件
	 */
	@Override
	protected void initEvent() {
		super.initEvent();
		
		//初始化群成员列表的对每个Item的操作
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Rows whose adapter view type is 1 get a single delete item, 90 dp wide; all
				// other rows get an empty menu.
				switch (menu.getViewType()) {

				case 1:
					SwipeMenuItem warnDeleteItem = new SwipeMenuItem(GroupMemberListActivity.this);
					warnDeleteItem.setBackground(new ColorDrawable(Color.rgb(21, 125, 248)));
					// set item width
					warnDeleteItem.setWidth(UIUtils.dp2px(getActivity(),
							90));
					warnDeleteItem.setIcon(R.drawable.i_common_delete);
					// add to menu
					menu.addMenuItem(warnDeleteItem);
					break;
				default:
					break;
				}
			}
		};

		mListView.setMenuCreator(creator);
		
		//点击群成员，进入聊天界面
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Skips null adapter items, then reads the bean at the same position from the
				// backing list.
				if (mAdapter.getItem(position) != null) {
					GroupRelationBean grb = mAdapter.getList().get(position);

					if (grb == null)
						return;

					OpenChatActivityUtil.openChatActivityByUser(grb.userId, GroupMemberListActivity.this);
				}

			}
		});

		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

				GroupRelationBean grb = mAdapter.getList().get(position);
				
				// The group is looked up by the member's own gId, not by mGid, and manager rights
				// are checked on that cached group.
				final GroupBean group = GroupCacheManager.getInstance().getGroup(grb.gId);

				if (group == null || group.gid == 0 || !group.isManager()) {
					ToastUtils.display(GroupMemberListActivity.this, "非管理员没有权限删除成员");
					return false;
				}

					// Compares the member's nbr with the current user's simba id so that a manager
					// cannot remove themself.
					final int simbaid = grb.nbr;
					if(simbaid!=GlobalVarData.getInstance().getCurrentSimbaId()){
					int userKey = AotImEventCallbackManager.getInstance()
							.put(new AotImEventCallbackInterface<GroupBean>() {
								@Override
								public void callback(GroupBean g) {

									// After the server confirms, the callback refetches the member
									// list, which reaches the screen through refreshGroupMember,
									// and broadcasts the removal.
									AotImCom.getInstance().getGroupMember(group.gid);
									AotImCom.getInstance()
											.sendDelGroupMemberBroadcast(group.gid, group.groupName, simbaid);
								}
							});
					AotImFeatureCom.deleteGroupMember(group.gid, simbaid + "", userKey);
					}
					else {
						ToastUtils.display(GroupMemberListActivity.this, "不能删除自已");
					}
				// Every path returns false, so the swipe menu closes after each tap.
				return false;
			}
		});

	}

	private void initIntentData() {
		Intent intent = getIntent();
		mGid = intent.getIntExtra(GROUPID, 0);
		mTitleName = intent.getStringExtra(GROUPNAME);
	}
	
	@Override
	protected void initComponentValue() {
		// Sets the title before the base class runs its own initialization, then replaces the
		// adapter's list with the database rows for mGid.
		mTitleText.setText(mTitleName);
		super.initComponentValue();
		mAdapter.setList(DaoFactory.getInstance().getGroupRelarionDao().searchByGid(mGid));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshGroupMember() {
		// Reloads only from the local database, assuming the fetched members have already been
		// stored there.
		mAdapter.setList(DaoFactory.getInstance().getGroupRelarionDao().searchByGid(mGid));
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A failed member fetch leaves the current list unchanged.
	 */
	@Override
	public void refreshGroupMemberFail() {

	}

	@Override
	public void refreshGroupInfo() {
		super.refreshGroupInfo();

		// A group-info refresh also reloads the member rows from the database.
		mAdapter.setList(DaoFactory.getInstance().getGroupRelarionDao().searchByGid(mGid));
		mAdapter.notifyDataSetChanged();
	}

}
