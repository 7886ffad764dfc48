/*
 * Shows a paged list of share-space files, either at the top level or inside the folder given by
 * the f_id intent extra. Loading runs as follows: refreshData empties the list, getAllFilePage
 * asks for the page count (id 0), and onSuccess routes by Ajax id. handlerFilePage stores the
 * count and requests page 1 (id 1), then handlerFiles appends each page and advances mcurrentPage.
 * Pulling up loads the next page, and pulling down reloads from scratch when PullRefreshTimeCache
 * allows it. A search bar sends its own queries through a separate listener and adapter, and
 * shares the main adapter's selection set so the header button downloads every selected item.
 */
package cn.calnotra.activity.sharespace;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.base.SimbaBaseActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.PullRefreshTimeCache;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.file.loader.FileLoader;
import cn.calnotra.file.loader.listener.SimpleFileLoadStatusListener;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.ajax.SimpleHttpListener;
import cn.calnotra.lib.httpinterface.sharespace.Clanroom;
import cn.calnotra.lib.httpinterface.sharespace.allsharefilepage.AllSpaceFilePageControl;
import cn.calnotra.lib.httpinterface.sharespace.allsharefilepage.AllSpaceFilePageParser;
import cn.calnotra.lib.httpinterface.sharespace.allsharefilepage.AllSpaceFilePageResponeModel;
import cn.calnotra.lib.httpinterface.sharespace.allsharefiles.AllSpaceFileControl;
import cn.calnotra.lib.httpinterface.sharespace.allsharefiles.AllSpaceFileParser;
import cn.calnotra.lib.httpinterface.sharespace.allsharefiles.AllSpaceFileResponeModel;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.view.SearchBarWidgetStyle3;
import cn.garvavan.activity.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSMListView;

import java.util.ArrayList;
import java.util.List;

public class AllShareSpaceActivity extends SimbaBaseActivity implements PullToRefreshBase.OnRefreshListener2{
	/**
	 * Request ids that onSuccess reads back from the response to tell the page-count reply from a
	 * file-page reply.
	 */
	public static final int AJAX_PAGE_ID = 0;
	public static final int AJAX_FILE_ID = 1;
	public static final  String  NAME_FID = "f_id";
	public static final String   NAME_FNAME = "folderName";
	
	PullToRefreshSMListView mSmlv = null;
	LinearLayout mPLinearlayout = null;
	
	boolean misFirstGetData = true;
	ShareSpaceAdapter mAdapter;
	
	List<Clanroom> mlist_Clanroom = new ArrayList<Clanroom>();
	
	/**
	 * True when a nonzero folder id arrived in the intent, which switches every request to its
	 * folder variant.
	 */
	boolean misFolder = false;
	/**
	 * Total pages reported by the server; 0 until the page-count reply arrives.
	 */
	int  mtotalPage = 0;
	/**
	 * Number of pages already loaded; the next request asks for mcurrentPage + 1, so pages are
	 * numbered from 1.
	 */
	int  mcurrentPage = 0;
	
	long mfold_id = 0;
	String mfold_name = "";
	
	//headerView
	TextView mtv_back;
	TextView mtv_title;
	
	TextView tv_noteBig;
	TextView tv_noteSmall; 
	TextView mHeaderRightText;
	
	Ajax majax = null;
	
	Dialog pDialog = null;
	
	/**
	 * Message 0 is the delayed first load and is skipped if a pull refresh is already running;
	 * message 1 only stops the refresh animation when a pull-down is refused.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(!mSmlv.isRefreshing()){
					// The dialog built here is the one dismissDialog closes once loading ends or
					// fails.
					pDialog = new LoadingProgressDialogBuilder(AllShareSpaceActivity.this);
					refreshData();
				}
				break;
			case 1:
				mSmlv.onRefreshComplete();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharespace);
		
		initIntentData();
		initComponent();
		initComponentValue();
		initEvent();
		
		// Resets the stored last-update time to 0 before the first load is posted 100 ms later.
		PullRefreshTimeCache.getInstance().setLastUpdateTime(getApplicationContext(), 0);
		handler.sendEmptyMessageDelayed(0, 100);
	}
	
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Leaving the screen cancels any search and hides the search panel.
		mSearchBar.cancel();
		dismissSearchLayout();
	}
	
	private void initIntentData() {
		Intent i = getIntent();
		// A missing extra yields 0, which means the top-level space.
		mfold_id = i.getLongExtra(NAME_FID, 0);
		if(mfold_id == 0){
			misFolder = false;
		}else{
			misFolder = true;
		}
		// May be null when the extra is absent; it is shown only when mfold_id is nonzero.
		mfold_name = i.getStringExtra(NAME_FNAME);
	}



	/**
	 * Clears the shown list and both counters, so a reload always restarts from page 1 after a
	 * fresh page count.
	 */
	private void refreshData() {
		mlist_Clanroom.clear();
		mAdapter.notifyDataSetChanged();
		
		mcurrentPage = 0;
		mtotalPage = 0;
		//获取总页数
		getAllFilePage();
	}
	
	AllSpaceFilePageResponeModel pageModel;
	AllSpaceFilePageControl pageControl;
	AllSpaceFilePageParser pageParser;
	private void getAllFilePage(){
		pageControl = new AllSpaceFilePageControl(this);
		pageParser = new AllSpaceFilePageParser();
		// The empty string is the search text; the search bar passes real text through the same
		// kind of call.
		if(misFolder){
			//文件夹页数
			majax = pageControl.getRequestAllSpaceFolderPage(AJAX_PAGE_ID, (int)mfold_id,"",this,this,pageParser);
		}else{
			majax = pageControl.getRequestAllSpaceFilePage(AJAX_PAGE_ID,"",this,this,pageParser);
		}
	}
	
	AllSpaceFileControl control;
	AllSpaceFileResponeModel model;
	AllSpaceFileParser parser;
	AllSpaceFileParser searchParser;
	/**
	 * A new parser replaces the field on each call, and handlerFiles checks that parser to judge
	 * the reply.
	 */
	private void getNextPageFiles(){
		control = new AllSpaceFileControl(this);
		parser = new AllSpaceFileParser();
		
		if(misFolder){
			majax = control.getRequestAllFolderFiles(AJAX_FILE_ID, mcurrentPage + 1, (int)mfold_id,"", this, this, parser);
		}else{
			majax = control.getRequestAllSpaceFile(AJAX_FILE_ID,mcurrentPage + 1,"",this,this,parser);
		}
	}
	
	//downUrl\objRealName
	protected void downLoadFiles()
	{
		// Items selected in the search results also appear here, because the search adapter shares
		// this adapter's selection set.
		Clanroom[] urls = mAdapter.getSelect();
		// A null or empty selection returns without clearing anything.
		if(urls == null) return;
		if(urls.length > 0){
			for(Clanroom clanroom : urls){
				// loadFile is called only when the loader reports the file as not yet started, so
				// files it already tracks are not fetched again.
				FileLoader.getInstance().fileLoadStatusCallBack(SimbaApplication.shareSpaceOptions, clanroom.downUrl, clanroom.objRealName, new SimpleFileLoadStatusListener(){
					@Override
					public void onUnStart()
					{
						//开始下载
						FileLoader.getInstance().loadFile(clanroom.downUrl, clanroom.objRealName, SimbaApplication.shareSpaceOptions);
					} 
				});
			}
			// Both adapters are refreshed because clearing the shared selection changes the rows
			// in each list.
			mAdapter.clearSelect();
			mAdapter.notifyDataSetChanged();
			mSearchShareSpaceAdapter.notifyDataSetChanged();
		}
	}
	
	private void requestData(){
		//获取文件
		getNextPageFiles();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
	};
	
	/**
	 * 显示无数据的布局
	 * @param describe 没数据时要显示的文字
	 * @param isNullData 是否是没数据
	 */
	private void showNoDataUI(String describe, boolean isNullData){
		mSmlv.setVisibility(View.INVISIBLE);
		mPLinearlayout.setVisibility(View.VISIBLE);
		mSmlv.setVisibility(View.INVISIBLE);
		mPLinearlayout.setVisibility(View.VISIBLE);
		
		// An empty result shows the fixed resource texts; any other case shows describe as the
		// large text and blanks the small one.
		if(isNullData) {
			tv_noteBig.setText(getResources().getString(R.string.note_for_sharespaceNoData_big));
			tv_noteSmall.setText(getResources().getString(R.string.note_for_sharespaceNoData_small));
		} else {
			tv_noteBig.setText(describe);
			tv_noteSmall.setText("");
		}
	}
	
	/**
	 * 显示有数据的布局
	 */
	private void showDataUI(){
		mSmlv.setVisibility(View.VISIBLE);
		mPLinearlayout.setVisibility(View.INVISIBLE);
	}
	
	private void dismissDialog(){
		if(pDialog != null){
			pDialog.dismiss();
		}
	}

	/**
	 * Handles failures of both requests: if at least one page is loaded the list stays visible,
	 * otherwise a failure note replaces it.
	 */
	@Override
	public void onError(Ajax ajax, Response response) {
		super.onError(ajax, response);
		if(mcurrentPage >= 1){
			showDataUI();
		}else{
			showNoDataUI("获取失败", false);
		}
		onRefreshCompleteAndUpdateTime();
		dismissDialog();
	}

	private void onRefreshCompleteAndUpdateTime(){
		mSmlv.onRefreshComplete();
		// Records the current time as the last refresh, which PullRefreshTimeCache later consults
		// in onPullDownToRefresh.
		PullRefreshTimeCache.getInstance().setLastUpdateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),mSmlv);
	}
	
	/**
	 * On success the dialog stays open when mtotalPage > 0, because the file request follows and
	 * handlerFiles' caller closes it.
	 */
	private void handlerFilePage(Object v, Response response){
		if(pageParser!= null && pageParser.isSuccess()){
			pageModel = (AllSpaceFilePageResponeModel) v;
			mtotalPage = pageModel.pages;
			//请求文件
			if(mtotalPage > 0){
				requestData();
			}else{//无数据
				// A page count of 0 ends the load here with the no-data layout.
				showNoDataUI("", true);
				onRefreshCompleteAndUpdateTime();
				dismissDialog();
			}
		}else{//显示无数据UI
			showNoDataUI(pageParser.getErrMsg(), false);
			onRefreshCompleteAndUpdateTime();
			dismissDialog();
		}
	}
	
	/**
	 * The refresh animation ends first, whatever the outcome of the reply.
	 */
	private void handlerFiles(Object v, Response response){
		onRefreshCompleteAndUpdateTime();
		if(parser != null && parser.isSuccess()){
			model = (AllSpaceFileResponeModel) v;
			mlist_Clanroom.addAll(model.list_Clanroom);
			mAdapter.resetData(mlist_Clanroom);
			
			// Example: with mtotalPage 3, the second reply makes mcurrentPage 2, so the mode is
			// BOTH and pull-up stays on; the third makes it 3, 3 <= 3 holds, and only pull-down
			// remains.
			mcurrentPage ++;
			if(mtotalPage <= mcurrentPage){//没有更多数据
				mSmlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{//有更多数据
				mSmlv.setMode(PullToRefreshBase.Mode.BOTH);
			}
			showDataUI();
		}else if(mcurrentPage >= 1){
			showDataUI();
		}else{
			showNoDataUI(parser.getErrMsg(), false);
		}
	}
	
	/**
	 * File-page replies close the dialog here; page-count replies close it inside handlerFilePage
	 * only when no file request follows.
	 */
	@Override
	public void onSuccess(Object v, Response response) {
		Ajax a = response.getAjax();
		int id = a.getId();
		if (id == AJAX_FILE_ID) {
			handlerFiles(v,response);
			dismissDialog();
		} else {
			handlerFilePage(v,response);
		}
		// The download button is enabled once any item is listed and is not disabled again in this
		// class.
		if(mAdapter.getCount() > 0){//有数据可以编辑
			mHeaderRightText.setEnabled(true);
		}
		if(!mHeaderRightText.isShown()){
			mHeaderRightText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		mSmlv = (PullToRefreshSMListView) findViewById(R.id.sharespace_lv);
		mPLinearlayout = (LinearLayout) findViewById(R.id.sharespace_lineraLayout);
		mPLinearlayout.setVisibility(View.INVISIBLE);
		
		mtv_back = (TextView) findViewById(R.id.sharespace_tv_back);
		mtv_title = (TextView) findViewById(R.id.sharespace_tv_title);
		tv_noteBig = (TextView) findViewById(R.id.sharespace_tv_noteBig);
		tv_noteSmall = (TextView) findViewById(R.id.sharespace_tv_noteSmall);
		
		mHeaderRightText = (TextView) findViewById(R.id.sharespace_tv_right);
		
		mSearchContentLayout = (LinearLayout) findViewById(R.id.search_contain);
		mSearchBar = (SearchBarWidgetStyle3) findViewById(R.id.search_bar);
		mSearchEmptyLayout = (LinearLayout) findViewById(R.id.search_layout_empty);
		mEmptyResultText = (TextView) findViewById(R.id.search_text_emptyresult);
		mSearchListView = (ListView) findViewById(R.id.search_listview);
		
		mSearchContentLayout.setVisibility(View.GONE);
		mSearchBar.setSearchBarState(SearchBarWidgetStyle3.LAYOUT_STATE_VIEW);
		mSearchBar.setToggleCancelBtnStatusEnable(true);
		
		// The download button stays disabled and hidden until the first successful reply.
		mHeaderRightText.setEnabled(false);
		mHeaderRightText.setText("下载");
		mHeaderRightText.setVisibility(View.INVISIBLE);
	}

	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		// The adapter holds mlist_Clanroom, which handlerFiles appends to before calling
		// resetData.
		mAdapter =  new ShareSpaceAdapter(mlist_Clanroom,this);
		mSmlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mSmlv.setAdapter(mAdapter);
		if(mfold_id != 0){
			mtv_title.setText("文件夹" + mfold_name);
		}
		// The search adapter starts with no data and gets rows only from search replies.
		mSearchShareSpaceAdapter = new ShareSpaceAdapter(null,this);
		mSearchListView.setAdapter(mSearchShareSpaceAdapter);
		mSearchShareSpaceAdapter.setAdapterSelectSet(mAdapter.getAdapterSelectSet());
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		mSmlv.setOnRefreshListener(this);
		mSmlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//判断是否是文件夹 是则进去
				//所点击的是第几个
				Clanroom bean = mlist_Clanroom.get(position-1);
				if(bean!= null && bean.isDir()){
					// Opens another instance of this activity scoped to the clicked folder's id
					// and name.
					ActivityUtil.toAllShareSpaceActivity(getActivity(),bean.f_id,bean.objRealName);
				}
			}
		});
		mtv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mHeaderRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				downLoadFiles();
			}
		});
		mSearchBar.setOnSearchListener2(new SearchBarWidgetStyle3.OnSearchListener() {
			
			@Override
			public void prepareSearch() {
				mSearchContentLayout.setVisibility(View.VISIBLE);
				mEmptyResultText.setVisibility(View.GONE);
				mSearchListView.setVisibility(View.GONE);
			}
			
			@Override
			public void onSearchChange(String search) {
				// A null search text is ignored, and text that is blank after trimming shows the
				// empty layout without a request.
				if (search!=null)
				{
					search = search.trim();
					if(search.length() > 0){//开始搜索
						control = new AllSpaceFileControl(AllShareSpaceActivity.this);
						searchParser = new AllSpaceFileParser();
						// The search always queries the whole share space, page 0, even inside a
						// folder. It reuses the control field that paging uses, with its own parser.
						majax = control.getRequestAllSpaceFile(1,0,search,searchSimpleHttpListener,searchSimpleHttpListener,searchParser);
					}else{//显示空布局
						mSearchListView.setVisibility(View.GONE);
						mSearchEmptyLayout.setVisibility(View.VISIBLE);

					}
				}
				
			}
			
			@Override
			public void onSearchCancel() {
				dismissSearchLayout();
			}
		});
		
		mSearchEmptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				dismissSearchLayout();
				mSearchBar.cancel();
			}
		});
	}
	
	private TextView mEmptyResultText;
	private LinearLayout mSearchContentLayout;
	private LinearLayout mSearchEmptyLayout;
	private SearchBarWidgetStyle3 mSearchBar;
	private ListView mSearchListView;
	private ShareSpaceAdapter mSearchShareSpaceAdapter;
	
	protected void dismissSearchLayout()
	{
		mSearchContentLayout.setVisibility(View.GONE);
		mEmptyResultText.setVisibility(View.GONE);
		mSearchBar.hideInputStatus();
	}

	/**
	 * Search replies arrive here instead of in onSuccess, so the literal id 1 in the search
	 * request never reaches handlerFiles.
	 */
	SimpleHttpListener<AllSpaceFileResponeModel> searchSimpleHttpListener = new SimpleHttpListener<AllSpaceFileResponeModel>(){

		@Override
		public void onError(Ajax ajax, Response response)
		{
			mSearchListView.setVisibility(View.GONE);
			mSearchEmptyLayout.setVisibility(View.VISIBLE);
			mEmptyResultText.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(AllSpaceFileResponeModel v, Response response)
		{
			// Results are copied into a new list, so searching never changes mlist_Clanroom.
			if(searchParser!= null && searchParser.isSuccess()){
				List<Clanroom>  mList = new ArrayList<Clanroom>();
				mList.addAll(v.list_Clanroom);
				mSearchShareSpaceAdapter.resetData(mList);
				mSearchShareSpaceAdapter.notifyDataSetChanged();
				// An empty but successful result shows the same empty-result view as a failure.
				if (mSearchShareSpaceAdapter.getCount()>0)
				{
					mSearchListView.setVisibility(View.VISIBLE);
					mSearchEmptyLayout.setVisibility(View.GONE);
				}
				else
				{
					mSearchListView.setVisibility(View.GONE);
					mSearchEmptyLayout.setVisibility(View.VISIBLE);
					mEmptyResultText.setVisibility(View.VISIBLE);
				}
			}else{
				mSearchListView.setVisibility(View.GONE);
				mSearchEmptyLayout.setVisibility(View.VISIBLE);
				mEmptyResultText.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * When the cache refuses a refresh, the list is left as it is and message 1 stops the spinner
	 * after 450 ms.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		if(!PullRefreshTimeCache.getInstance().isCanRefresh()){
			handler.sendEmptyMessageDelayed(1, 450);
		}else{
			refreshData();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Loads page mcurrentPage + 1; the list offers pull-up only while the mode is BOTH.
		requestData();
	}

}
