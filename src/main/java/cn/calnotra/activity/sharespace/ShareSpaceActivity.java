/*
 * Shows a paged list of shared-space entries for one clan and folder, with pull-to-refresh,
 * page-by-page loading, a search overlay and batch download of selected entries. onCreate reads
 * the clan id, folder id and folder name from the intent and wires the views, then a delayed
 * handler message starts the first page request. List requests go through ShareSpaceControl with
 * this activity as both success and error listener. onSuccess appends each page to mlist_Clanroom,
 * takes the page number from the Ajax id and switches the pull modes. Search sends its own request
 * with separate listeners and list data, and tapping a folder opens this screen again for that
 * folder.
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
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.file.loader.FileLoader;
import cn.calnotra.file.loader.listener.FileLoadStatusListener;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.sharespace.Clanroom;
import cn.calnotra.lib.httpinterface.sharespace.ShareSpaceControl;
import cn.calnotra.lib.httpinterface.sharespace.ShareSpaceParser;
import cn.calnotra.lib.httpinterface.sharespace.ShareSpaceResponeModel;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.view.SearchBarWidgetStyle3;
import cn.garvavan.activity.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSMListView;

import java.util.ArrayList;
import java.util.List;

public class ShareSpaceActivity extends SimbaBaseActivity implements PullToRefreshBase.OnRefreshListener2{


	private PullToRefreshSMListView mSmlv = null;
	private ShareSpaceAdapter mAdapter;
	private LinearLayout mPLinearlayout = null;
	private TextView tv_noteBig;
	private TextView tv_noteSmall;
	private TextView tv_back;
	private TextView tv_title;
	private TextView mHeaderRightText;
	boolean isFirstGetData = true;
	
	private List<Clanroom> mlist_Clanroom = new ArrayList<Clanroom>();
	
	private ShareSpaceResponeModel model;
	int totalPage = 0;
	/**
	 * Paging state: -1 means no page has loaded yet, so the next request asks for page currentPage
	 * + 1 = 0. The error paths use currentPage >= 0 to choose between keeping the list visible and
	 * showing the error panel.
	 */
	int currentPage = -1;
	private ShareSpaceControl control;
	
	private SearchBarWidgetStyle3 mSearchBar;
	private LinearLayout mSearchContentLayout;
	private LinearLayout mSearchEmptyLayout;
	private TextView mEmptyResultText;
	private ListView mSearchListView;
	private ShareSpaceAdapter mSearchShareSpaceAdapter;
	private ShareSpaceParser parser;
	
	int clan_id = 0;
	long fold_id = 0;
	String fold_name = "";
	public static final String NAME_CLANID = "clan_id";
	public static final String NAME_FID = "f_id";
	public static String NAME_FNAME = "F_NAME";
	/**
	 * Holds the latest list request; onSuccess drops any response whose Ajax is not this one, so a
	 * late page answer arriving after a refresh is ignored.
	 */
	Ajax ajax = null;
	Dialog pDialog = null;
	
	/**
	 * Runs 400 ms after onCreate: it starts the first load and only then builds the loading
	 * dialog, which is why dismissDialog checks for null.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			refreshData();
			pDialog = new LoadingProgressDialogBuilder(ShareSpaceActivity.this);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharespace);
		initIntentData();
		initComponent();
		initComponentValue();
		initEvent();
		handler.sendEmptyMessageDelayed(0, 400);
	}
	private void initIntentData()
	{
		Intent i = getIntent();
		// Missing extras give 0 for both ids; getStringExtra gives null for a missing folder name.
		clan_id = i.getIntExtra(ShareSpaceActivity.NAME_CLANID, 0);
		fold_id = i.getLongExtra(ShareSpaceActivity.NAME_FID, 0);
		fold_name = i.getStringExtra(ShareSpaceActivity.NAME_FNAME);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Redraws the list when the screen returns to the front, for example after leaving a
		// subfolder screen.
		mAdapter.notifyDataSetChanged();
	}
		
	/**
	 * Clears the list and paging state, then requests page 0. A fresh parser is stored in the
	 * field because onSuccess reads the parser of the latest request.
	 */
	private void refreshData()
	{
		mlist_Clanroom.clear();
		mAdapter.notifyDataSetChanged();
		currentPage = -1;
		totalPage = 0;
		control = new ShareSpaceControl(this);
		parser = new ShareSpaceParser();
		ajax = control.getRequestShareSpaceFile(clan_id + "", currentPage + 1, fold_id, "", this, this, parser);
	}
	
	/**
	 * Requests the next page without clearing anything. For example, after page 1 has loaded
	 * currentPage is 1, so page 2 is requested and appended.
	 */
	private void requestData()
	{
		control = new ShareSpaceControl(this);
		parser = new ShareSpaceParser();
		ajax = control.getRequestShareSpaceFile(clan_id + "", currentPage + 1, fold_id, "", this, this, parser);
	}
	
	/**
	 * 隐藏列表，显示无数据或错误提示
	 * @param describe 错误描述
	 * @param isNullData 是否为空数据
	 */
	private void showNoDataUI(String describe,boolean isNullData)
	{
		mSmlv.setVisibility(View.INVISIBLE);
		mPLinearlayout.setVisibility(View.VISIBLE);
		// When isNullData is true, describe is ignored and the fixed resource texts are shown
		// instead.
		if(isNullData)
		{
			tv_noteBig.setText(getResources().getString(R.string.note_for_sharespaceNoData_big));
			tv_noteSmall.setText(getResources().getString(R.string.note_for_sharespaceNoData_small));
		}else {
			tv_noteBig.setText(describe);
			tv_noteSmall.setText("");
		}
	
	}
	private void showDataUI()
	{
		mSmlv.setVisibility(View.VISIBLE);
		mPLinearlayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onError(Ajax ajax, Response response)
	{
		super.onError(ajax, response);
		// A failure after at least one page keeps the loaded rows on screen; a failure on the
		// first load shows the error panel. Both paths stop the refresh indicator and close the
		// dialog.
		if( currentPage >= 0 ){
			showDataUI();
		}else{
			showNoDataUI("获取失败",false);
		}
		mSmlv.onRefreshComplete();
		dismissDialog();
	}

	private void dismissDialog()
	{
		if( pDialog != null )
			pDialog.dismiss();
	}

	@Override
	public void onSuccess(Object v, Response response)
	{
		if (response.getAjax() != ajax)
			return;
		if (parser != null && parser.isSuccess())
		{		
			model = (ShareSpaceResponeModel)v;
			// A pageCount below 1 shows the empty panel, but the returned rows are still appended
			// and handed to the adapter.
			totalPage = model.pageCount;
			if(totalPage < 1)
			{
				showNoDataUI("",true);
			}else {
				showDataUI();
			}
			mlist_Clanroom.addAll(model.list_Clanroom);
			mAdapter.resetData(mlist_Clanroom);
			
			// The Ajax id is taken as the page just loaded, so the next pull-up asks for id + 1.
			currentPage = response.getAjax().getId();
			
			// The download button stays disabled until the first successful page.
			mHeaderRightText.setEnabled(true);
			//如果是最后一页了，不能再上拉了
			if(currentPage + 1 >= totalPage)
				mSmlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			else
				mSmlv.setMode(PullToRefreshBase.Mode.BOTH);
		}
		else
		{
			if( currentPage >= 0 ){
				showDataUI();
			}else{
				// Before any page has loaded, the parser's own error message fills the error
				// panel.
				showNoDataUI(parser.getErrMsg(),false);
			}
		}
		mSmlv.onRefreshComplete();
		dismissDialog();
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();
		mSmlv = (PullToRefreshSMListView)findViewById(R.id.sharespace_lv);
		mPLinearlayout = (LinearLayout)findViewById(R.id.sharespace_lineraLayout);
		// The error panel stays hidden until a response decides which view to show.
		mPLinearlayout.setVisibility(View.INVISIBLE);
		tv_back = (TextView)findViewById(R.id.sharespace_tv_back);
		tv_title = (TextView)findViewById(R.id.sharespace_tv_title);
		tv_noteBig = (TextView)findViewById(R.id.sharespace_tv_noteBig);
		tv_noteSmall = (TextView)findViewById(R.id.sharespace_tv_noteSmall);
		mHeaderRightText = (TextView)findViewById(R.id.sharespace_tv_right);
		
		mSearchContentLayout = (LinearLayout)findViewById(R.id.search_contain);
		mSearchBar = (SearchBarWidgetStyle3)findViewById(R.id.search_bar);
		mSearchEmptyLayout = (LinearLayout) findViewById(R.id.search_layout_empty);
		mEmptyResultText = (TextView) findViewById(R.id.search_text_emptyresult);
		mSearchListView = (ListView)findViewById(R.id.search_listview);
		// The search overlay and bar start hidden; prepareSearch shows the overlay.
		mSearchContentLayout.setVisibility(View.GONE);
		mSearchBar.setVisibility(View.GONE);
		mSearchBar.setSearchBarState(SearchBarWidgetStyle3.LAYOUT_STATE_EDIT);
        mSearchBar.setToggleCancelBtnStatusEnable(true);
        
        mHeaderRightText.setVisibility(View.VISIBLE);
        mHeaderRightText.setEnabled(false);
        mHeaderRightText.setText("下载");
	}

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
		
		mAdapter = new ShareSpaceAdapter(mlist_Clanroom,this);
		// The search adapter starts on the same list object as the main adapter; search results
		// are later given to it as a separate new list.
		mSearchShareSpaceAdapter = new ShareSpaceAdapter(mlist_Clanroom,this);
		mSmlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mSmlv.setAdapter(mAdapter);
		mSearchListView.setAdapter(mSearchShareSpaceAdapter);
		// Only subfolders (nonzero fold_id) get a title built from the folder name.
		if( fold_id != 0){
			tv_title.setText("文件夹"+fold_name);
		}
	}

	@Override
	protected void initEvent()
	{
		super.initEvent();
		
		mSmlv.setOnRefreshListener(this);
		
		mSmlv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The pull-to-refresh list reports positions shifted by one for its header row, so
				// position 1 maps to index 0. Only directory entries open a new screen; taps on
				// files are ignored.
				Clanroom bean = mlist_Clanroom.get(position - 1);
				if (bean != null && bean.isDir())
					ActivityUtil.toShareSpaceActitivty(getActivity(), bean.clan_id, bean.f_id,bean.objRealName);
			}
		});
		
		mSearchBar.setOnSearchListener2(new SearchBarWidgetStyle3.OnSearchListener() {
			
			@Override
			public void prepareSearch()
			{
				mSearchContentLayout.setVisibility(View.VISIBLE);
				mEmptyResultText.setVisibility(View.GONE);
				
				mSearchListView.setVisibility(View.GONE);
			}
			
			@Override
			public void onSearchChange(String search)
			{
				if( search != null )
				{
					// The text is trimmed first, so input of only spaces shows the empty layout
					// without sending a request.
					search = search.trim();
					if( search.length() > 0 ){
						control = new ShareSpaceControl(ShareSpaceActivity.this);
						final ShareSpaceParser searchParser = new ShareSpaceParser();
						// Search always asks for page 0 with the search text. It uses its own
						// parser and listeners and never touches the ajax field, so the main
						// list's stale-response check is unaffected.
						control.getRequestShareSpaceFile(clan_id + "", 0, fold_id, search, 
								new OnSuccessListener<ShareSpaceResponeModel>() {
									
									@Override
									public void onSuccess(ShareSpaceResponeModel v,
											Response response) {
										// On success the results are copied into a fresh list, so
										// the paged main list is never changed by a search.
										if (searchParser != null && searchParser.isSuccess()) {
											model = v;
											List<Clanroom> mList = new ArrayList<Clanroom>();
											mList.addAll(model.list_Clanroom);
											mSearchShareSpaceAdapter.resetData(mList);
											//更新UI
											mSearchShareSpaceAdapter.notifyDataSetChanged();
											if( mSearchShareSpaceAdapter.getCount() > 0 ){
												mSearchListView.setVisibility(View.VISIBLE);
												mSearchEmptyLayout.setVisibility(View.GONE);
											}else{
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
								}, 
								new OnErrorListener() {
									@Override
									public void onError(Ajax ajax, Response response) {
										mSearchListView.setVisibility(View.GONE);
										mSearchEmptyLayout.setVisibility(View.VISIBLE);
										mEmptyResultText.setVisibility(View.VISIBLE);
									}
							}, searchParser);
					}else{
						mSearchListView.setVisibility(View.GONE);
						mSearchEmptyLayout.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void onSearchCancel() {
				// Cancelling only hides the search overlay; the main list and its paging state
				// stay as they were.
				dismissSearchLayout();
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		// Tapping the empty-result area also closes the search.
		mSearchEmptyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismissSearchLayout();
			}
		});
		mHeaderRightText.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// For each selected entry, FileLoader first reports its status; a download starts
				// only when the file has not been started, and the other statuses do nothing. The
				// selection is cleared afterwards.
				Clanroom[] urls = mAdapter.getSelect();
				if( urls != null && urls.length > 0)
				{
					for( final Clanroom clanroom : urls ){
						FileLoader.getInstance().fileLoadStatusCallBack(SimbaApplication.shareSpaceOptions, clanroom.downUrl, clanroom.objRealName, new FileLoadStatusListener() {
							
							@Override
							public void onUnStart() {
								FileLoader.getInstance().loadFile(clanroom.downUrl, clanroom.objRealName, SimbaApplication.shareSpaceOptions);
							}
							
							@Override
							public void onSdCardIsNotExist() {
								
							}
							
							@Override
							public void onFileWaitLoading() {
								
							}
							
							@Override
							public void onFileLoading() {
								
							}
							
							@Override
							public void onAlreadyExists(String filepath) {
								
							}
						});
					}
					mAdapter.clearSelect();
					mAdapter.notifyDataSetChanged();
				}
				
					
			}
		});
	}
	
	/**
	 * Hides the overlay and the search input state without changing any list data.
	 */
	protected void dismissSearchLayout(){
		mSearchContentLayout.setVisibility(View.GONE);
		mEmptyResultText.setVisibility(View.GONE);
		mSearchBar.hideInputStatus();
	}

	/**
	 * 下拉刷新
	 * @param refreshView
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView)
	{
		// Throws away all loaded pages and starts again from page 0.
		refreshData();
	}

	/**
	 * 上拉加载
	 * @param refreshView
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView)
	{
		// Available only while the mode is BOTH, which onSuccess sets when more pages remain.
		requestData();
	}
	
	
	
}
