/*
 * A search screen over phone contacts, the organization directory, or both, chosen by the region
 * extra of the launching intent. Each non-blank edit in the search bar starts a SearchTask that
 * fills one of three result lists in the background; its listener then hands the matching list to
 * SearchAdapter and switches between the list and the no-result text. Tapping a result either adds
 * the person to the TmCache chosen list or broadcasts an invite, then broadcasts a member change
 * and closes the screen. The region field and the three result lists are shared between the
 * background task and the UI thread.
 */
package cn.calnotra.activity.teleconference.search;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.teleconference.LocalAllContactsCache;
import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activity.teleconference.TmDataTool;
import cn.calnotra.activity.teleconference.addmember.AddMemberActivity;
import cn.calnotra.activity.teleconference.base.TmBaseActivity;
import cn.calnotra.activity.teleconference.receive.MembersForTmChangeReceiverHandle;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.SearchBarWidgetStyle4;
import cn.garvavan.activity.R;

import com.cn.rallalin.GenericTask;
import com.cn.rallalin.TaskAdapter;
import com.cn.rallalin.TaskListener;
import com.cn.rallalin.TaskParams;
import com.cn.rallalin.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends TmBaseActivity {

	protected SearchBarWidgetStyle4 mSearchBar;
	protected ListView mListView;
	protected TextView mNoResultText;
	protected LinearLayout mContainLayout;
	protected List<UserInfoBean> mList;
	protected SearchAdapter mAdapter;

	public static final String NAME_region = "region";
	public static final int VALUE_region_local = 0;
	public static final int VALUE_region_org = 1;
	public static final int VALUE_region_all = 2;

	private GenericTask mSearchListTask;
	/**
	 * Chooses the search source and how clicked items are cast; it stays at the value read in
	 * onCreate.
	 */
	int region = VALUE_region_local;

	private Dialog pdialog = null;

	/**
	 * 为true时搜索期间显示进度对话框
	 */
	private boolean displayDialogFalg = false;

	/**
	 * Result list for the local region; filled in the background, then copied into the adapter.
	 */
	List<ContactBean> mListContacts = new ArrayList<ContactBean>();
	/**
	 * Result list for the all region: String section headers mixed with ContactBean and
	 * UserInfoBean items.
	 */
	List<Object> mList_object = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tm_activity_search);

		// The region must be read before initEvent, which picks the listener and dialog flag from
		// it.
		getIntentData();

		initView();
		initEvent();
		// The 300 ms delay lets the layout settle before the handler opens the search bar's input.
		handler.sendEmptyMessageDelayed(0, 300);
	}

	private void getIntentData() {
		region = getIntent().getIntExtra(NAME_region, VALUE_region_local);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			mSearchBar.showInputStatus();
		};
	};

	@Override
	public void initEvent() {
		// With 501 or more directory users the dialog flag is set and the second registration
		// method is used; 500 or fewer take the first.
		if (region == VALUE_region_org) {

			int count = DaoFactory.getInstance().getUnitUserInfoDao()
					.getUserTotal();
			// 表示如果数据大于500条就不要实时查询了，以免卡顿
			if (count > 500) {
				displayDialogFalg = true;
				mSearchBar.setOnSearchListener2(mOnSearchListener);
			} else {
				displayDialogFalg = false;
				mSearchBar.setOnSearchListener(mOnSearchListener);
			}

		} else if (region == VALUE_region_local) {

			if (LocalAllContactsCache.getInstance().list_bean.size() > 500) {
				displayDialogFalg = true;
				mSearchBar.setOnSearchListener2(mOnSearchListener);
			} else {
				displayDialogFalg = false;
				mSearchBar.setOnSearchListener(mOnSearchListener);
			}
		} else if (region == VALUE_region_all) {
			displayDialogFalg = true;
			mSearchBar.setOnSearchListener2(mOnSearchListener);
		}

		// Touching the area outside the results closes the screen.
		mContainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mSearchBar.hideInputStatus();
				finish();
				return false;
			}
		});

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Object obj = mAdapter.getItem(arg2);
						if (obj != null) {
							// The cast follows the region, so the local region's list must hold
							// only ContactBean and the org region's only UserInfoBean.
							if (region == VALUE_region_local) {
								ContactBean searchResult = (ContactBean) obj;
								selecteContactBean(searchResult);
							} else if (region == VALUE_region_org) {
								UserInfoBean searchResult = (UserInfoBean) obj;
								selecteUserInfoBean(searchResult);
							} else if (region == VALUE_region_all) {
								// A section header String matches neither type, so tapping it
								// selects nobody but still runs the broadcast and closes the
								// screen below.
								if (obj instanceof UserInfoBean) {
									UserInfoBean searchResult = (UserInfoBean) obj;
									selecteUserInfoBean(searchResult);
								} else if (obj instanceof ContactBean) {
									ContactBean searchResult = (ContactBean) obj;
									selecteContactBean(searchResult);
								}
							}
							// Tells registered member-change receivers to refresh after a
							// selection.
							MembersForTmChangeReceiverHandle
									.sendBroad(getActivity());

							mSearchBar.hideInputStatus();
							finish();
						}

					}
				});
	}

	private void selecteContactBean(ContactBean searchResult) {
		// In invite mode the contact is broadcast as a new invitee only if it is not already
		// chosen; otherwise it is added straight to the chosen list.
		if (AddMemberActivity.isForInviteNew) {
			// 检查该成员是否已经在已选列表中
			if (!TmCache.isChooseTmPersonListContain(searchResult)) {
				MembersForTmChangeReceiverHandle.sendBroadForInviteNew(
						SearchActivity.this, searchResult);

				finish();
			} else {
				ToastUtils.display(SearchActivity.this,
						R.string.tm_toast_hadchoose);
			}
		} else {
			TmCache.addOneContactBeanToChooseTmPerson(searchResult);
		}
	}

	private void selecteUserInfoBean(UserInfoBean searchResult) {
		if (AddMemberActivity.isForInviteNew) {
			// Converted before the duplicate check so it is compared as a ContactBean, the type
			// the chosen list is checked against.
			ContactBean contactBean = TmDataTool
					.convertBeanToContactBean(searchResult);
			// 检查该成员是否已经在已选列表中
			if (!TmCache.isChooseTmPersonListContain(contactBean)) {
				MembersForTmChangeReceiverHandle.sendBroadForInviteNew(
						SearchActivity.this, contactBean);
				mSearchBar.hideInputStatus();
				finish();
			} else {
				ToastUtils.display(SearchActivity.this,
						R.string.tm_toast_hadchoose);
			}
		} else {
			TmCache.addOneContactBeanToChooseTmPerson(TmDataTool
					.convertBeanToContactBean(searchResult));
		}
	}

	SearchBarWidgetStyle4.OnSearchListener mOnSearchListener = new SearchBarWidgetStyle4.OnSearchListener() {
		@Override
		public void onSearchChange(String filter) {
			// Blank or whitespace-only text hides both the list and the no-result text instead of
			// searching.
			if (filter == null || "".equals(filter.trim())) {
				mListView.setVisibility(View.GONE);
				mNoResultText.setVisibility(View.GONE);
			} else {
				searchChange(filter);
			}
		}

		@Override
		public void onSearchCancel() {
			mSearchBar.hideInputStatus();
			finish();
		}
	};

	private void searchChange(String filter) {
		// A running search is cancelled, with its dialog, and a new one always starts, so the
		// newest text is searched.
		if (mSearchListTask != null
				&& mSearchListTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSearchListTask.cancel(false);
			if (pdialog != null && pdialog.isShowing()) {
				pdialog.dismiss();
			}
		}
		{
			mSearchListTask = new SearchTask();
			mSearchListTask.setListener(mSearchTaskListener);

			TaskParams params = new TaskParams();
			// The search text reaches the background task only through this params key.
			params.put("filter", filter);

			mSearchListTask.execute(params);
		}
	}

	@Override
	public void initView() {
		mSearchBar = (SearchBarWidgetStyle4) findViewById(R.id.search_bar);
		mListView = (ListView) findViewById(R.id.search_list);
		mNoResultText = (TextView) findViewById(R.id.search_text_prompt);
		mContainLayout = (LinearLayout) findViewById(R.id.search_layout_contain);

		// The adapter is created once; each search only swaps its data and notifies it.
		mAdapter = new SearchAdapter(this);
		mListView.setAdapter(mAdapter);

		mNoResultText.setVisibility(View.GONE);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onSuccess(Object v, Response response) {

	}

	@Override
	public void onError(Ajax ajax, Response response) {

	}

	/**
	 * 只搜索单位通讯录
	 * 
	 * @param filter
	 */
	private void searchOrg(String filter) {

		// Directory matches are appended to mList, which _doInBackground has already emptied.
		List<UserInfoBean> list = DaoFactory.getInstance().getUserInfoDao()
				.searchUserByKey(filter);

		if (null != list) {
			for (int i = 0; i < list.size(); i++) {
				UserInfoBean bean = list.get(i);
				mList.add(bean);
			}
		}
	}

	/**
	 * 只搜索手机通讯录
	 * 
	 * @param filter
	 */
	private void searchLocal(String filter) {
		// Matches on display name, phone number, or pinyin2 ignoring case; the list is cleared
		// first so each search starts empty.
		mListContacts.clear();
		if (LocalAllContactsCache.getInstance().list_bean != null) {
			for (ContactBean cb : LocalAllContactsCache.getInstance().list_bean) {
				if (TextUtil.isContain(cb.getDisplayName(), filter)
						|| TextUtil.isContain(cb.getPhoneNum(), filter)
						|| TextUtil.isContainIgnoreCase(cb.pinyin2, filter)) {
					mListContacts.add(cb);
				}
			}
		}
	}

	/**
	 * 搜索通讯录（手机通讯录和单位通讯录）
	 * 
	 * @param filter
	 */
	private void searchAll(String filter) {
		mList_object.clear();
		if (LocalAllContactsCache.getInstance().list_bean != null
				&& LocalAllContactsCache.getInstance().list_bean.size() > 0) {
			for (ContactBean cb : LocalAllContactsCache.getInstance().list_bean) {
				if (TextUtil.isContain(cb.getDisplayName(), filter)
						|| TextUtil.isContain(cb.getPhoneNum(), filter)
						|| TextUtil.isContainIgnoreCase(cb.pinyin2, filter)) {
					mList_object.add(cb);
					// When the first match is added the list becomes [cb]; inserting the header at
					// index 0 gives [header, cb], and from then on the size is above 1, so the
					// phone header is added once and only when there is a match.
					if (mList_object.size() == 1) {
						mList_object.add(0, "手机联系人");
					}
				}
			}
		}

		List<UserInfoBean> list = DaoFactory.getInstance().getUserInfoDao()
				.searchUserByKey(filter);

		// The directory header is added whenever the query returns a list, even an empty one, so
		// the combined result is never empty in that case.
		if (null != list) {
			mList_object.add("单位通讯录");
			for (int i = 0; i < list.size(); i++) {
				UserInfoBean bean = list.get(i);
				mList_object.add(bean);
			}
		}
	}

	public class SearchTask extends GenericTask {

		@Override
		protected void onPreExecute() {
			// Runs before the background work, so the dialog is up before the search starts.
			if (displayDialogFalg) {
				pdialog = DialogUtil.showCustomDialog(getActivity(),
						getString(R.string.searching));
			}
		}

		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			String filter = (String) params[0].get("filter");
			// mList is created lazily on the first search and emptied on later ones.
			if (mList == null) {
				mList = new ArrayList<UserInfoBean>();
			} else {
				mList.clear();
			}
			if (filter != null) {
				filter.replaceAll("%", "/%");
				filter.replaceAll("_", "/%");
			}

			// Exactly one of the three lists is filled, matching the region that onPostExecute
			// reads.
			if (region == VALUE_region_org) {
				searchOrg(filter);
			} else if (region == VALUE_region_local) {
				searchLocal(filter);
			} else if (region == VALUE_region_all) {
				searchAll(filter);
			}

			// Always reports OK, so onPostExecute always goes on to display results.
			return TaskResult.OK;
		}

	}

	public TaskListener mSearchTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Dismisses the dialog first, so it closes whether or not results are found.
			if (pdialog != null && pdialog.isShowing()) {
				pdialog.dismiss();
			}
			if (TaskResult.OK == result) {
				// Chooses the list by region; empty results end with the list hidden and the
				// no-result text shown, non-empty ones with the list shown.
				switch (region) {
				case VALUE_region_local:
					if (mListContacts == null || mListContacts.size() == 0) {
						mListView.setVisibility(View.VISIBLE);
						mNoResultText.setVisibility(View.GONE);

						mListView.setVisibility(View.GONE);
						mNoResultText.setVisibility(View.VISIBLE);
					} else {
						// The adapter copies the list, so the next search can clear mListContacts
						// without changing the rows on screen.
						mAdapter.setListContactBean(mListContacts);
						mAdapter.notifyDataSetChanged();

						mListView.setVisibility(View.VISIBLE);
						mNoResultText.setVisibility(View.GONE);
					}

					break;
				case VALUE_region_org:
					if (null == mList || mList.size() == 0) {
						mListView.setVisibility(View.VISIBLE);
						mNoResultText.setVisibility(View.GONE);

						mListView.setVisibility(View.GONE);
						mNoResultText.setVisibility(View.VISIBLE);
					} else {
						mAdapter.setList(mList);
						mAdapter.notifyDataSetChanged();

						mListView.setVisibility(View.VISIBLE);
						mNoResultText.setVisibility(View.GONE);
					}
					break;
				case VALUE_region_all:
					if (null == mList_object || mList_object.size() == 0) {
						mListView.setVisibility(View.VISIBLE);
						mNoResultText.setVisibility(View.GONE);

						mListView.setVisibility(View.GONE);
						mNoResultText.setVisibility(View.VISIBLE);
					} else {
						mAdapter.setListObject(mList_object);
						mAdapter.notifyDataSetChanged();

						mListView.setVisibility(View.VISIBLE);
						mNoResultText.setVisibility(View.GONE);
					}
					break;
				}

			}
		}
	};

}
