/*
 * Shows the device's contacts in a list with an alphabetic fast-scroll bar and a search bar. On
 * creation it finds the views, wires the listeners, then loads data, either from the static
 * allContacts cache or through an asynchronous contacts query. When the query completes, a
 * background thread turns the cursor into beans, fills resultList and, if it is still empty, the
 * cache, then messages the handler to rebuild the adapter. Typed text starts a SearchTask that
 * filters the cache, and resetAdapter shows its matches. Returning from the system insert-contact
 * screen clears the cache and reloads.
 */
package cn.calnotra.activity;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaHeaderActivity;
import cn.calnotra.adapter.AdderssBookAdapter;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.database.SystemContactDBHelper;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.view.SearchBarWidgetStyle4;
import cn.garvavan.activity.R;

import com.cn.rallalin.GenericTask;
import com.cn.rallalin.TaskAdapter;
import com.cn.rallalin.TaskListener;
import com.cn.rallalin.TaskParams;
import com.cn.rallalin.TaskResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机联系人页面
 */
public class PhoneContactActivity extends SimbaHeaderActivity{
	/**
	 * Static cache shared by every instance. It is filled only from the first completed query,
	 * searches read it, and null means the next initData queries again.
	 */
	public static List<ContactBean> allContacts = null;
	
	private AdderssBookAdapter addressBookAdapter;
	private AsyncQueryHandler asyncQueryHandler;
	private ListView mListView;
	private QuickAlphabeticBar alpha;
	private TextView tv_fastposition;
	private SearchBarWidgetStyle4 searchBarWidget;
	/**
	 * List behind the adapter after a query or search; a finished search replaces the reference
	 * with its own found list.
	 */
	private List<ContactBean> resultList = new ArrayList<ContactBean>();
	private boolean hasMeasured = false;
	Context ctx;
	Dialog pDialog;
	/**
	 * Views must be found before initEvent attaches listeners to them, and initComponentValue
	 * loads data last.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this.getActivity();
		
		setContentView(R.layout.activity_phonecontact);
		
		initComponent();
		this.initEvent();
		initComponentValue();
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		searchBarWidget = (SearchBarWidgetStyle4) findViewById(R.id.addressBook_searchbar);
		searchBarWidget.setSearchBarState(SearchBarWidgetStyle4.LAYOUT_STATE_EDIT_NO_CANCEL);
		mListView = (ListView) findViewById(R.id.lv_adderss_book);
		alpha = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		tv_fastposition = (TextView) findViewById(R.id.fast_position);
		mTitleText.setText(R.string.addressbook);
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		initData();
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		
		//listview项点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactBean cb = (ContactBean) addressBookAdapter.getItem(position);
				ActivityUtil.toNewContactDeatailActivity(getActivity(), "contact", cb.getDisplayName(), cb.getPhoneNum(), cb.getContactId()+"");
				
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				searchBarWidget.hideInputStatus();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}

		});

		//查询内容变动
		SearchBarWidgetStyle4.OnSearchListener searchLst = new SearchBarWidgetStyle4.OnSearchListener() {

			@Override
			public void onSearchChange(String search) {
                String str = null;
                if(search!=null) str = search.trim();
				// Acts only once an adapter exists and the trimmed text differs from the adapter's
				// last filter, so " ab " after "ab" does nothing. A null search re-queries every
				// contact instead of filtering.
				if(addressBookAdapter!=null && (str==null || !str.equals(addressBookAdapter.filterStr))){
                    addressBookAdapter.filterStr = str;
					if(str==null){
						if(asyncQueryHandler==null) asyncQueryHandler = new MyAsyncQueryHandler(getActivity().getContentResolver());
						SystemContactDBHelper.searchContactByNumber(asyncQueryHandler,null);
					}else{
						searchChange(str);
					}

				}
			}

			@Override
			public void onSearchCancel() {
				searchBarWidget.hideInputStatus();
			}
		};
		// With more than 500 cached contacts the second listener method is used, so 501 picks
		// setOnSearchListener2 and 500 the other. On a first launch the cache is null here, but
		// the handler calls initEvent again after loading and makes the choice with the real
		// count.
		if(allContacts != null && allContacts.size() > maxChangeSearchNum){
			searchBarWidget.setOnSearchListener2(searchLst);
		}else{
			searchBarWidget.setOnSearchListener(searchLst);
		}
	}
	
	@Override
	protected void onRightBtnClick() {
		Uri insertUri = ContactsContract.Contacts.CONTENT_URI;  
		Intent intent = new Intent(Intent.ACTION_INSERT, insertUri);  
		// Request code 1008 is matched in onActivityResult to trigger a reload.
		startActivityForResult(intent, 1008);
	}
	
	/**
	 * 重置适配器
	 */
	private void resetAdapter(){
		// Reuses an existing adapter by swapping its list, so no second adapter is built per
		// search.
		if(addressBookAdapter == null){
			addressBookAdapter = new AdderssBookAdapter(getActivity(), resultList, alpha);
		}else{
			addressBookAdapter.setList(resultList);
		}
		mListView.setAdapter(addressBookAdapter);
		alpha.initFastposition(tv_fastposition);
		alpha.setListView(mListView);
		alpha.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// A cached list is shown at once with no query; the adapter is only created if none exists
		// yet.
		if(allContacts != null){
			hasMeasured = false;
			if(addressBookAdapter == null){
				addressBookAdapter = new AdderssBookAdapter(ctx, allContacts,alpha);
			}
			mListView.setAdapter(addressBookAdapter);
			addressBookAdapter.setAlpha(alpha);
			alpha.initFastposition(tv_fastposition);
			alpha.setListView(mListView);
			alpha.setVisibility(View.VISIBLE);
		}else{
			// Results arrive asynchronously in MyAsyncQueryHandler.onQueryComplete.
			asyncQueryHandler = new MyAsyncQueryHandler(getActivity().getContentResolver());
			SystemContactDBHelper.searchContactByNumber(asyncQueryHandler,null);
		}
		
	}
	
	private Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			// The refresh runs only while pDialog is non-null and showing, and nulling it makes a
			// repeated message do nothing. The adapter is rebuilt over allContacts, not
			// resultList, and initEvent reruns so listeners bind to the new adapter.
			if(pDialog!=null && pDialog.isShowing()){
				pDialog.dismiss();
				pDialog =null;
				addressBookAdapter = new AdderssBookAdapter(ctx, allContacts,alpha);
				mListView.setAdapter(addressBookAdapter);
				addressBookAdapter.notifyDataSetChanged();
				alpha.initFastposition(tv_fastposition);
				alpha.setListView(mListView);
				alpha.setVisibility(View.VISIBLE);
				initEvent();
			}
		};
	};
	
	private class MyAsyncQueryHandler extends AsyncQueryHandler{

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, final Cursor cursor) {
			// A null cursor ends here, so no message is sent and the list stays as it was.
			if (cursor != null) {
				pDialog = new LoadingProgressDialogBuilder(ctx);
				// Cursor conversion runs off the main thread, and the empty message hands the
				// result back to the handler.
				new Thread(){
					public void run() {
						List<ContactBean> list_result = new ArrayList<ContactBean>();
						list_result = SystemContactDBHelper.getContactBeanByCursor(cursor, true,false,false);
						resultList.clear();
						if(list_result!=null){
							resultList.addAll(list_result);
							// Only the first load seeds the cache, so a later null-search reload
							// refills resultList but leaves allContacts unchanged.
							if(allContacts==null){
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
	 * Contact count above which the search bar uses its second listener registration.
	 */
	private final int maxChangeSearchNum = 500;
	/**
	 *@see SearchTask
	 * @param filter
	 */
	private void searchChange(String filter){
        // A still-running search is cancelled before the next one starts, so its results do not
        // replace those for the newer text.
        if(mSearchListTask != null && mSearchListTask.getStatus() == AsyncTask.Status.RUNNING){
            mSearchListTask.cancel(true);
        }
        {
            mSearchListTask = new SearchTask();
            mSearchListTask.setListener(mSearchTaskListener);
            TaskParams params = new TaskParams();
            params.put("filter",filter);
            mSearchListTask.execute(params);
        }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so the cache is dropped and reloaded even when the
        // insert screen was cancelled.
        if(1008 == requestCode){
            // the cached list predates the new contact: read the contacts again
            allContacts = null;
            this.initData();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	private GenericTask mSearchListTask;
	public TaskListener mSearchTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // Only an OK result replaces the shown list with the task's matches.
            if(TaskResult.OK==result){
                resultList = ((SearchTask) task).found;
                resetAdapter();
            }
        }
    };


    protected View view_frag;
    private String tag = "PhoneContactFragment";
    public class SearchTask extends GenericTask{
        private List<ContactBean> found = new ArrayList<ContactBean>();
        @Override
        public TaskResult _doInBackground(TaskParams... params) {
            String filter = (String)params[0].get("filter");
            List<ContactBean> list = new ArrayList<ContactBean>();
            if(allContacts!=null)for(ContactBean cb : allContacts){
                if(TextUtil.isContain(cb.getDisplayName(), filter)
                        || TextUtil.isContain(cb.getPhoneNum(), filter)
                        || TextUtil.isContainIgnoreCase(cb.pinyin2, filter)
                        ) list.add(cb);
            }
            found = list;
            return TaskResult.OK;
        }
    }
}
