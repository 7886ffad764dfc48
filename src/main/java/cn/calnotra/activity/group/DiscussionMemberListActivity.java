/*
 * Lists the members of one discussion from the group-relation table, and tapping a member opens a
 * one-to-one chat with that user. The group id and title come from the "gid" and "title" intent
 * extras, which are read before the views are built. onCreate fills the list, then asks the IM
 * layer for fresh members, and the reply lands in refreshGroupMember, which reloads from the
 * database. The screen closes when the group is missing from the cache or when quitGroup reports
 * this id.
 */
package cn.calnotra.activity.group;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.adapter.DiscussionMemberListAdapter;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.OpenChatActivityUtil;
import cn.garvavan.activity.R;

public class DiscussionMemberListActivity extends SimbaHeaderActivity {
	public static final String GROUPID = "gid";
	public static final String GROUPNAME = "title";

	protected ListView mListView;
	protected DiscussionMemberListAdapter mAdapter;
	private int gid;
	private GroupBean group = null;
	private String mTitleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussionmember);
		initIntent();
		initComponent();
		initComponentValue();
		initEvent();

		// The member request's result comes back through refreshGroupMember, not as a return
		// value.
		AotImCom.getInstance().getGroupMember(gid);
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mListView = (ListView) findViewById(R.id.discussionmember_list);
		mAdapter = new DiscussionMemberListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mRightBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initComponentValue();
		// Runs after the list is refilled, so a missing group still paints once before the screen
		// closes.
		validateGroup();
	}

	/**
	 * Closes the screen when gid is 0 or the cache holds no group with a non-zero id for it.
	 */
	protected void validateGroup() {
		if (gid == 0) {
			onBackPressed();
		}
		group = GroupCacheManager.getInstance().getGroup(gid);
		if (group == null || group.gid == 0) {
			onBackPressed();
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards the index before getList() is read, and a null entry opens nothing.
				if (position < mAdapter.getCount()) {
					GroupRelationBean bean = mAdapter.getList().get(position);
					if (bean != null) {
						OpenChatActivityUtil.openChatActivityByUser(bean.userId,
								DiscussionMemberListActivity.this);
					}
				}
			}

		});
	}

	private void initIntent() {
		Intent intent = getIntent();
		gid = intent.getIntExtra(GROUPID, 0);
		mTitleName = intent.getStringExtra(GROUPNAME);
	}

	@Override
	protected void initComponentValue() {
		// The title comes from the intent extra, not from the cached group name.
		mTitleText.setText(mTitleName);
		super.initComponentValue();
		mAdapter.setList(DaoFactory.getInstance().getGroupRelarionDao().searchByGid(gid));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshGroupMember() {
		mAdapter.setList(DaoFactory.getInstance().getGroupRelarionDao().searchByGid(gid));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void quitGroup(int gidTemp) {
		super.quitGroup(gidTemp);
		// The quit notice may be for any group, so the screen closes only when the id matches this
		// one.
		if (gidTemp == gid) {
			onBackPressed();
		}
	}

	@Override
	public void refreshGroupInfo() {
		super.refreshGroupInfo();
		mAdapter.setList(DaoFactory.getInstance().getGroupRelarionDao().searchByGid(gid));
		mAdapter.notifyDataSetChanged();
	}
}
