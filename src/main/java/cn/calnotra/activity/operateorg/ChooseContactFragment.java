/*
 * Lets the user pick phone contacts from the system address book, with text search and an
 * alphabetic fast-scroll bar. The first view creation starts an asynchronous contacts query.
 * MyAsyncQueryHandler converts the cursor into ContactBean objects on a worker thread, fills
 * resultList and allContacts, then messages handler, which builds the adapter. Search text goes
 * through searchChange, which runs a SearchTask that filters allContacts into resultList and then
 * rebinds the list. Tapping a row toggles that contact's selected flag in place.
 */
package cn.calnotra.activity.operateorg;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.bean.ContactBean;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.database.SystemContactDBHelper;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.util.TextUtil;
import cn.calnotra.view.SearchBarWidgetStyle3;
import cn.garvavan.activity.R;

import com.cn.rallalin.GenericTask;
import com.cn.rallalin.TaskAdapter;
import com.cn.rallalin.TaskListener;
import com.cn.rallalin.TaskParams;
import com.cn.rallalin.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class ChooseContactFragment extends Fragment {
	private SearchBarWidgetStyle3 searchBarWidget;
	private ListView mListView;
	private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象
	private AdderssBookChooseAdapter addressBookAdapter;
	/**
	 * Shared working list: the query thread and SearchTask's background step both clear and refill
	 * it, and resetAdapter hands it to the adapter.
	 */
	private List<ContactBean> resultList = new ArrayList<ContactBean>();
	/**
	 * Master list, filled only on the first successful load. Once it is non-null, initData reuses
	 * the existing adapter instead of querying again.
	 */
	public List<ContactBean> allContacts = null;
	private QuickAlphabeticBar alpha;
	private TextView tv_fastposition;
	private boolean hasMeasured = false;
	private GenericTask mSearchListTask;
	/**
	 * Newest filter asked for while a search was running; later requests overwrite it, so only the
	 * last one runs.
	 */
	private String mPendingFilter;

	String tag = "PhoneContactFragment";
	Dialog pDialog;
	Context ctx;
	private static ChooseContactFragment instance;

	protected View view_frag;

	/**
	 * Returns one cached instance on every call, so loaded contacts and selections persist for as
	 * long as the static field holds it.
	 */
	public static ChooseContactFragment newInstance() {
		if (instance == null) {
			instance = new ChooseContactFragment();
		}
		return instance;
	}

	public ChooseContactFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view_frag = inflater.inflate(R.layout.frag_choose_contact, container,
				false);
		initComponent(view_frag);
		initComponentValue();
		initEvent();
		return view_frag;
	}

	protected void initComponent(View view) {
		searchBarWidget = (SearchBarWidgetStyle3) view
				.findViewById(R.id.chooseContact_searchbar);
		// The search bar opens directly in its editing state.
		searchBarWidget.setSearchBarState(SearchBarWidgetStyle3.LAYOUT_STATE_EDIT);
		mListView = (ListView) view.findViewById(R.id.chooseContact_lv);
		alpha = (QuickAlphabeticBar) view.findViewById(R.id.fast_scroller);
		tv_fastposition = (TextView) view.findViewById(R.id.fast_position);
	}

	protected void initComponentValue() {
		initData();

	}

	protected void initEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactBean cb = (ContactBean) addressBookAdapter
						.getItem(position);
				// Toggles between 0 and 1. After a search, resultList holds the same ContactBean
				// objects as allContacts, so a selection survives filtering.
				if (cb.selected == 0) {
					cb.selected = 1;
				} else {
					cb.selected = 0;
				}
				addressBookAdapter.notifyDataSetChanged();

			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state hides the search input.
				searchBarWidget.hideInputStatus();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		searchBarWidget.setOnSearchListener(new SearchBarWidgetStyle3.OnSearchListener() {
			@Override
			public void prepareSearch() {
			}

			@Override
			public void onSearchChange(String search) {
				String str = null;
				if (search != null) {
					str = search.trim();
				}

				if (addressBookAdapter != null) {
					// A search starts only for null text or trimmed text that differs from the
					// adapter's current filter. Null and empty text both become "", which
					// SearchTask treats as "show every contact".
					if (str == null
							|| !addressBookAdapter.filterStr.equals(str)) {
						addressBookAdapter.filterStr = str;
						if (str != null && !"".equals(str)) {
							searchChange(str);
						} else {
							searchChange("");
						}
					}
				}
			}

			@Override
			public void onSearchCancel() {
				searchBarWidget.hideInputStatus();
			}
		});
	}

	/**
	 * Receives the query thread's message so that the adapter and fast-scroll setup run on the
	 * handler's thread. The adapter is built over allContacts, not resultList.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pDialog.dismiss();
			pDialog = null;
			addressBookAdapter = new AdderssBookChooseAdapter(ctx, allContacts,
					alpha);
			mListView.setAdapter(addressBookAdapter);
			addressBookAdapter.notifyDataSetChanged();
			alpha.initFastposition(tv_fastposition);
			alpha.setListView(mListView);
			alpha.setVisibility(View.VISIBLE);
		};
	};

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * A null cursor does nothing, so the list stays without an adapter. Otherwise the cursor
		 * is converted on a new thread, and the handler message follows the list updates.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie,
				final Cursor cursor) {
			// 判断cursor是否可用
			if (cursor == null) {
			} else {
				pDialog = new LoadingProgressDialogBuilder(getActivity());
				new Thread() {
					public void run() {
						List<ContactBean> list_result = new ArrayList<ContactBean>();
						list_result = SystemContactDBHelper.getContactBeanByCursor(
								cursor, true, true, true);
						resultList.clear();
						if (list_result != null) {
							resultList.addAll(list_result);

							// Set only on the first load, so later query results do not replace
							// the master list.
							if (allContacts == null) {
								allContacts = new ArrayList<ContactBean>();
								allContacts.addAll(list_result);
							}
						}
						handler.sendEmptyMessage(0);
					}
				}.start();
			}
		}
	}

	/**
	 * After each search: rebind on OK, clear the running task, then run any pending filter.
	 * Example: typing "a", "ab", "abc" quickly runs "a"; "ab" becomes pending and is replaced by
	 * "abc"; "abc" runs when "a" ends, and "ab" never runs.
	 */
	public TaskListener mSearchTaskListener = new TaskAdapter() {
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (TaskResult.OK == result) {
				resetAdapter();
			}
			mSearchListTask = null;
			if (mPendingFilter != null) {
				String pending = mPendingFilter;
				mPendingFilter = null;
				searchChange(pending);
			}
		}
	};

	/**
	 * Reuses the existing adapter by swapping in resultList. Setting the adapter again makes the
	 * list redraw, and the alpha bar is re-linked to it.
	 */
	private void resetAdapter() {
		if (addressBookAdapter == null) {
			addressBookAdapter = new AdderssBookChooseAdapter(getActivity(),
					resultList, alpha);
		} else {
			addressBookAdapter.setList(resultList);
		}
		mListView.setAdapter(addressBookAdapter);
		alpha.initFastposition(tv_fastposition);
		alpha.setListView(mListView);
		alpha.setVisibility(View.VISIBLE);
	}

	public class SearchTask extends GenericTask {

		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			String filter = (String) params[0].get("filter");
			if (resultList == null) {
				resultList = new ArrayList<ContactBean>();
			} else {
				resultList.clear();
			}
			if (allContacts != null) {
				if (filter.equals("")) {
					resultList.addAll(allContacts);
				} else {
					for (ContactBean cb : allContacts) {
						if (TextUtil.isContain(cb.getDisplayName(), filter)
								|| TextUtil.isContain(cb.getPhoneNum(), filter)
								|| TextUtil.isContainIgnoreCase(cb.pinyin1,
										filter)
								|| TextUtil.isContainIgnoreCase(cb.pinyin2,
										filter)) {
							resultList.add(cb);
						}
					}
				}
			}
			return TaskResult.OK;
		}
	}

	/**
	 * A reused instance already holding allContacts reattaches its adapter to the new ListView.
	 * Otherwise it starts the asynchronous query, passing null as the number argument.
	 */
	private void initData() {
		if (allContacts != null) {
			hasMeasured = false;
			mListView.setAdapter(addressBookAdapter);
			addressBookAdapter.setAlpha(alpha);
			alpha.initFastposition(tv_fastposition);
			alpha.setListView(mListView);
			alpha.setVisibility(View.VISIBLE);
		} else {
			asyncQueryHandler = new MyAsyncQueryHandler(getActivity()
					.getContentResolver());
			SystemContactDBHelper.searchContactByNumber(asyncQueryHandler,
					null);
		}
	}

	private void searchChange(String filter) {
		// While a search task is running, the newest filter is kept and run when it finishes.
		if (mSearchListTask == null
				|| mSearchListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mSearchListTask = new SearchTask();
			mSearchListTask.setListener(mSearchTaskListener);
			TaskParams params = new TaskParams();
			params.put("filter", filter);
			mSearchListTask.execute(params);
		} else {
			mPendingFilter = filter;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1008 calls initData again. Once allContacts is loaded, this rebinds the
		// existing adapter rather than querying again.
		if (1008 == requestCode) {
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
