/*
 * Shows a paged, pull-to-refresh list of offline files, fetched either for one peer (when
 * initDataAndEvent gets a non-empty simba) or for the company. Users can select files to download,
 * forward, or return as a picked result. Callers build the layout, give it an ActivityProxy, then
 * call initDataAndEvent, which finds the views, creates the adapter, posts the first load to the
 * handler and wires the clicks. Each request goes through a control object that calls back
 * onSuccess or onError here, and those update the shared file list, the page counters, the pull
 * mode and the visible panels. Selection changes flow through setBtnEnable, which toggles the
 * bottom buttons and notifies the FileOperationListener.
 */
package cn.calnotra.activity.offlinefile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.PullRefreshTimeCache;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.file.loader.FileLoader;
import cn.calnotra.file.loader.listener.FileLoadStatusListener;
import cn.calnotra.lib.ActivityProxy;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.lib.httpinterface.offlinefile.ImOfflineFilesToJson;
import cn.calnotra.lib.httpinterface.offlinefile.companyofflinefile.CompanyOffLineFileControl;
import cn.calnotra.lib.httpinterface.offlinefile.companyofflinefile.CompanyOffLineFileParser;
import cn.calnotra.lib.httpinterface.offlinefile.companyofflinefile.CompanyOffLineFileResponeModel;
import cn.calnotra.lib.httpinterface.offlinefile.friendofflinefile.FriendOffLineFileControl;
import cn.calnotra.lib.httpinterface.offlinefile.friendofflinefile.FriendOffLineFileParser;
import cn.calnotra.lib.httpinterface.offlinefile.friendofflinefile.FriendOffLineFileResponeModel;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CloudLayout extends FrameLayout implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener, OnSuccessListener, OnErrorListener {

	OfflineFileAdapter mAdapter = null;

	protected PullToRefreshListView mOfflinefilesLayout;

	/**
	 * Backing list shared with the adapter; successful pages are appended here, and refreshData
	 * clears it.
	 */
	List<ImOfflineFilesToJson> mlist_offlineFiles = new ArrayList<ImOfflineFilesToJson>();
	/**
	 * -1 means no page has been loaded yet. Requests ask for mCurrentPage + 1, so the first
	 * request asks for page 0, and error text replaces the list only while this is still -1.
	 */
	int mCurrentPage = -1;// 当前分页
	/**
	 * Page count from the last response, compared with mCurrentPage to decide whether pull-up
	 * loading stays available.
	 */
	int totalPage = 0;// 总的分页数量
	private LinearLayout mOperatorLayout;

	protected LinearLayout mNodataLayout;

	FileOperationListener fileOperationListener;

	private ViewGroup mSendFileLayout;// 选择layout自动变为选择发送按钮
	View mDownLoadLayout, mTranSpondLayout;
	TextView mDownLoadText, mTranSpondText;
	private TextView mSelectedNumText, mSendFilesBtn;
	CompanyOffLineFileControl offlineFileControl;
	CompanyOffLineFileParser parser;
	CompanyOffLineFileResponeModel offlinefileModel;

	FriendOffLineFileControl friendOffLineFileControl;
	FriendOffLineFileParser friendOffLineFileParser;
	FriendOffLineFileResponeModel friendOffLineFileModel;

	/**** 当前显示的界面模式 ****/
	int mCurrentMode = ModeValue.MODE_NORMAL_MYFILE;
	/**
	 * Set only by initDataAndEvent when simba is non-empty; it picks the peer request and model
	 * instead of the company one.
	 */
	boolean isFriendOfflineFiles=false;
	String simba="";
	private Context mContext;
	/**
	 * Request in flight, kept so setEditModle can abort it; onSuccess clears it.
	 */
	Ajax ajax = null;
	ActivityProxy activityproxy;

	/**
	 * Inflation constructor; it leaves the mode at MODE_NORMAL_MYFILE and the proxy unset, so
	 * setActivityproxy must be called before data loads.
	 */
	public CloudLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.layout_cloud, this);
	}

	public CloudLayout(Context context,ActivityProxy activityproxy, int modevalue)
	{
		super(context);
		mContext = context;
		this.activityproxy = activityproxy;
		this.mCurrentMode = modevalue;
		LayoutInflater.from(mContext).inflate(R.layout.layout_cloud, this, true);
	}

	/**
	 * Returns 0 for an empty list, 1 when every item is selected and 2 otherwise; for example, 5
	 * files with 3 selected gives 2.
	 */
	public int getSelectStatus() {
		return mAdapter.getCount() == 0 ?
				0 : mAdapter.getCount() == mAdapter.getSelectedSize() ? 1 : 2;
	}

	/**
	 * Must be called after initDataAndEvent, because the adapter is only created in
	 * initComponetView.
	 */
	public void setFileOperationListener(FileOperationListener fileOperationListener)
	{
		this.fileOperationListener = fileOperationListener;
		mAdapter.setListener(this.fileOperationListener);
	}

	public void initDataAndEvent(int from,String simba)
	{
		// A null or empty simba keeps the company file list; any other value switches this layout
		// to the peer list for that simba.
		if(simba!=null&&simba.length()>=1){
			isFriendOfflineFiles=true;
			this.simba=simba;
		}
		// Views and adapter must exist before initData posts the load and initEvent attaches the
		// listeners.
		initComponetView();
		initData();
		initEvent();
	}

	/**
	 * description:切换当前编辑模式
	 * @param modevalue
	 */
	public void setEditModle(int modevalue){
		// Switching back to MODE_NORMAL_MYFILE aborts any unfinished request and forgets it.
		if(modevalue==ModeValue.MODE_NORMAL_MYFILE&&ajax!=null){//当前还有未完成的请求  取消
			ajax.abort();
			ajax=null;
		}
		mAdapter.currentMode=modevalue;
		mSelectedNumText.setText("已选:");
		mAdapter.notifyDataSetChanged();
		mCurrentMode=modevalue;
	}

	public void showPanel(){

		// Send-file mode always shows the list with the send bar; other modes show the no-data
		// view when the adapter is empty, and otherwise the list with the download and forward
		// bar.
		if(mCurrentMode==ModeValue.MODE_NORMAL_SENDFILE){
			showDataUI();
			mSendFileLayout.setVisibility(View.VISIBLE);
			mOperatorLayout.setVisibility(View.GONE);
		}else{
			if(mAdapter.getCount()<1)
			{
				mOfflinefilesLayout.setVisibility(View.GONE);
				mOperatorLayout.setVisibility(View.GONE);
				mNodataLayout.setVisibility(View.VISIBLE);
				showNoDataUI(true,"");
			}else{
				showDataUI();				
				mOperatorLayout.setVisibility(View.VISIBLE);
				mSendFileLayout.setVisibility(View.GONE);
			}
		}
	}


	public void onRefresh()
	{
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}

	public void initEvent()
	{
		mOfflinefilesLayout.setOnRefreshListener(this);

		mDownLoadLayout.setOnClickListener(this);
		mTranSpondLayout.setOnClickListener(this);
		mSendFilesBtn.setOnClickListener(this);
	}

	public void refreshData()
	{
		// Starts over from the first page: the list is emptied and the page marker reset to -1 so
		// the request asks for page 0, and the empty list is redrawn before the response arrives.
		mlist_offlineFiles.clear();
		mCurrentPage=-1;
		mAdapter.notifyDataSetChanged();
		if(isFriendOfflineFiles){
			getNetFriendOffLineFilePageData(simba,mCurrentPage);	
		}else{
			getNetCompanyOffLineFileData(mCurrentPage);
		}
	}

	private void initComponetView()
	{
		mSelectedNumText = (TextView) this.findViewById(R.id.layoutCloud_tv_selectSize);
		mOfflinefilesLayout = (PullToRefreshListView) this.findViewById(R.id.layoutCloud_plv);
		this.mNodataLayout = (LinearLayout) this.findViewById(R.id.layoutCloud_psv);
		mAdapter = new OfflineFileAdapter(mContext, mlist_offlineFiles, this);
		mOfflinefilesLayout.setAdapter(mAdapter);
		// Only pull-down is enabled until a response shows that more pages exist.
		mOfflinefilesLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mOfflinefilesLayout.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		this.mOperatorLayout = (LinearLayout) this.findViewById(R.id.files_layoutoperator);
		mSendFileLayout = (ViewGroup) this.findViewById(R.id.layoutCloud_bottom_ForSendFile);
		mDownLoadLayout = this.findViewById(R.id.layoutCloud_layout_download);
		mTranSpondLayout = this.findViewById(R.id.layoutCloud_layout_transpond);
		mDownLoadText = (TextView) this.findViewById(R.id.layoutCloud_text_download);
		mTranSpondText = (TextView) this.findViewById(R.id.layoutCloud_text_transpond);
		mSendFilesBtn = (TextView) this.findViewById(R.id.layoutCloud_tv_sendFiles);


		// Both bottom bars stay hidden until initData or showPanel picks one for the mode.
		mOperatorLayout.setVisibility(View.GONE);
		mSendFileLayout.setVisibility(View.GONE);
		this.setBtnEnable();
	}

	private void initData()
	{
		showDataUI();
		if(mCurrentMode==ModeValue.MODE_NORMAL_SENDFILE){
			mSendFileLayout.setVisibility(View.VISIBLE);
			mOperatorLayout.setVisibility(View.INVISIBLE);
		}else{
			mSendFileLayout.setVisibility(View.INVISIBLE);
			mOperatorLayout.setVisibility(View.VISIBLE);
		}

		mNodataLayout.setVisibility(View.GONE);
		// Message 0 creates the loading dialog and calls refreshData on a later pass of the
		// looper, after initDataAndEvent has also run initEvent.
		handler.sendEmptyMessageDelayed(0, 1);
		this.setBtnEnable();
	}

	public void onRefreshCompleteAndUpdateTime()
	{
		mOfflinefilesLayout.onRefreshComplete();
	}

	protected Dialog pDialog = null;

	/**
	 * Does nothing when no dialog has been built yet.
	 */
	protected void dismissDialog()
	{
		if (pDialog != null)
		{
			pDialog.dismiss();
		}
	}

	public void onSelectAllFile()
	{
		mAdapter.onSelectAll();
		this.setBtnEnable();
	}

	/**
	 * Enables the download, forward and send controls together when at least one file is selected,
	 * then refreshes the count label and reports to the listener; onSelectAllFile and
	 * clearAllSelectFile both route through here.
	 */
	public void setBtnEnable()
	{
		if (mAdapter.getSelectedSize() > 0)
		{
			mDownLoadLayout.setEnabled(true);
			mTranSpondLayout.setEnabled(true);
			mSendFilesBtn.setEnabled(true);
			mDownLoadText.setEnabled(true);
			mTranSpondText.setEnabled(true);
		}
		else
		{
			mDownLoadLayout.setEnabled(false);
			mTranSpondLayout.setEnabled(false);
			mSendFilesBtn.setEnabled(false);
			mDownLoadText.setEnabled(false);
			mTranSpondText.setEnabled(false);
		}
		setSendFileText();
		if(fileOperationListener!=null)fileOperationListener.fileSelect(true);
	}

	/**
	 * description:更新文件已选择的数量
	 */
	public void setSendFileText()
	{
		// With 3 files selected, the label becomes the prefix followed by 3 and a unit suffix;
		// with none selected, it shows the prefix alone.
		StringBuilder text = new StringBuilder("已选:");
		if (mAdapter.getSelectedSize() > 0)
		{
			text.append(mAdapter.getSelectedSize() + "个");
		}
		mSelectedNumText.setText(text.toString());
	}

	public void clearAllSelectFile()
	{
		mAdapter.clearSelected();
		this.setBtnEnable();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.layoutCloud_layout_download:
			if (mAdapter.getSelectedSize() >= 1)
			{
				// Each selected file is queued only if FileLoader reports it as not yet started;
				// files already loading, waiting or present, or blocked by a missing SD card, are
				// left alone.
				int count=0;
				ImOfflineFilesToJson[] selectList=mAdapter.getSelectList();
				for(ImOfflineFilesToJson temp:selectList){
					final ImOfflineFilesToJson offlineFile=temp;
					FileLoader.getInstance().fileLoadStatusCallBack(SimbaApplication.offlineOptions, offlineFile.getFilePath(), offlineFile.getFileName(), new FileLoadStatusListener() {

						@Override
						public void onUnStart() {
							// 未下载任务 开始下载
							FileLoader.getInstance().loadFile(offlineFile.getFilePath(), offlineFile.getFileName(), SimbaApplication.offlineOptions);//加载 
						}

						@Override
						public void onSdCardIsNotExist() {
						}

						@Override
						public void onFileLoading() {
						}

						@Override
						public void onFileWaitLoading() {
						}

						@Override
						public void onAlreadyExists(String filepath) {
						}
					});
					//避免下载数量过大
					count++;
					// Caps one tap at 20 files. With 25 selected, 20 are queued, a toast is shown
					// and the rest are skipped; with exactly 20, count equals the length, so no
					// toast appears.
					if(count>=20&&count<selectList.length){
						ToastUtils.display(mContext, "限制一次最多只能下载20个文件！");
						break;
					}
				}
				// The selection is cleared after queuing, and then the listener is told so it can
				// refresh its download view.
				mAdapter.clearSelected();
				mAdapter.notifyDataSetChanged();
				//刷新 下载 
				if(fileOperationListener!=null)fileOperationListener.fileDownLoad();

			}
			break;
		case R.id.layoutCloud_layout_transpond:
			ImOfflineFilesToJson[] list=mAdapter.getSelectList();
			if (list!=null&&list.length>= 1)
			{
				list=mAdapter.getSelectList();
				ImOfflineFilesToJson offlineFile;
				// The arrays hold at most 8 entries. With 10 selected, 8 are filled, the toast
				// shows and the loop stops; 8 or fewer fill exactly, with no toast.
				String[] fileurls=new String[list.length>8?8:list.length];
				String[] filenames=new String[fileurls.length];
				String[] requestids=new String[fileurls.length];
				//不能超过8个文件
				int count=0;
				for(ImOfflineFilesToJson temp:list){
					offlineFile = temp;
					fileurls[count]=offlineFile.getFilePath();
					filenames[count]=offlineFile.getFileName();
					// Ids are passed on as strings alongside the paths and names.
					requestids[count]=offlineFile.getId()+"";
					count++;
					if(count>=fileurls.length&&count<list.length){
						ToastUtils.display(mContext, "一次最多只能发送8个文件!");
						break;
					}
				}
				ActivityUtil.toTranspondOfflineFileMsgActivity(mContext, filenames, fileurls, requestids);
			}
			break;
		case R.id.layoutCloud_tv_sendFiles:
			ImOfflineFilesToJson[] sendFileList=mAdapter.getSelectList();
			if (sendFileList!=null&&sendFileList.length>= 1)
			{
				sendFileList=mAdapter.getSelectList();
				ImOfflineFilesToJson offlineFile;
				// Same 8-file cap as forwarding. The chosen paths and names become the result of
				// the hosting Activity, so the context must be an Activity.
				String[] fileurls=new String[sendFileList.length>8?8:sendFileList.length];
				String[] filenames=new String[fileurls.length];
				String[] requestids=new String[fileurls.length];
				int count=0;
				for(ImOfflineFilesToJson temp:sendFileList){
					offlineFile = temp;
					fileurls[count]=offlineFile.getFilePath();
					filenames[count]=offlineFile.getFileName();
					requestids[count]=offlineFile.getId()+"";
					count++;
					if(count>=fileurls.length&&count<sendFileList.length){
						ToastUtils.display(mContext, "一次最多只能发送8个文件!");
						break;
					}
				}
				//设置结果
				ActivityUtil.fileCatalogActivitySetResult((Activity)getContext(), fileurls, filenames);

			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onError(Ajax ajax, Response response) {
		onRefreshCompleteAndUpdateTime();//使用下拉控件刷新结束
		// Only a failed first load replaces the list with an error message; a failed later page
		// keeps the rows already shown.
		if(mCurrentPage==-1){//其他情况提示
			showNoDataUI(false, "获取失败");
		}
		dismissDialog();
	}

	@Override
	public void onSuccess(Object v, Response response) { 
		// Cleared first, so setEditModle below has nothing to abort.
		ajax=null;
		onRefreshCompleteAndUpdateTime();//使用下拉控件刷新结束
		//数据刷新成功
		if((parser!=null&&parser.isSuccess())||(friendOffLineFileParser!=null&&friendOffLineFileParser.isSuccess())){
			if(isFriendOfflineFiles){
				friendOffLineFileModel=(FriendOffLineFileResponeModel) v;
				mCurrentPage=friendOffLineFileModel.curpage;
				totalPage=friendOffLineFileModel.pages;
				// Pages are appended, so pull-up loads grow the list, while refreshData empties it
				// first.
				mlist_offlineFiles.addAll(friendOffLineFileModel.offlineFiles);
			}else{
				offlinefileModel=(CompanyOffLineFileResponeModel) v;
				mCurrentPage=offlinefileModel.curpage;
				totalPage=offlinefileModel.pages;
				mlist_offlineFiles.addAll(offlinefileModel.offlineFiles);
			}
			// With pages = 3, curpage 2 satisfies 2 <= 2 and leaves only pull-down; curpage 0
			// enables BOTH, so a pull-up asks for page 1.
			if(totalPage-1<=mCurrentPage){
				mOfflinefilesLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				mOfflinefilesLayout.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// Zero pages from the server shows the standard empty-files note.
			if(totalPage>0){
				showDataUI();	
			}else{
				showNoDataUI(true, "");
			}

			mAdapter.resetData(mlist_offlineFiles);
			mAdapter.notifyDataSetChanged();
			setEditModle(mCurrentMode);//更新选择 状态
			showPanel();//更新底部 状态
		}else{
			// A rejected first page shows the parser's error message; later rejections keep the
			// current list.
			if(mCurrentPage==-1){
				if(isFriendOfflineFiles){
					showNoDataUI(false, friendOffLineFileParser.getErrMsg());						
				}else{
					showNoDataUI(false, parser.getErrMsg());					
				}
			}
		}
		dismissDialog();
		if(fileOperationListener!=null)fileOperationListener.fileSelect(true);	

	}



	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		//下拉刷新
		if(!PullRefreshTimeCache.getInstance().isCanRefresh()){
			// When PullRefreshTimeCache refuses, message 1 ends the spinner after 400 ms without
			// requesting anything.
			handler.sendEmptyMessageDelayed(1, 400);
		}else{
			refreshData();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		//加载更多
		if(isFriendOfflineFiles){
			getNetFriendOffLineFilePageData(simba,mCurrentPage);	
		}else{
			getNetCompanyOffLineFileData(mCurrentPage);
		}
	}

	public void setActivityproxy(ActivityProxy proxy)
	{
		activityproxy = proxy;
	}

	public ActivityProxy getActivityproxy()
	{
		return activityproxy;
	}

	public void notifySelectStatus()
	{
		if(mCurrentMode!=ModeValue.MODE_NORMAL_SENDFILE){
		}
	}


	/**
	 * 设置 文件为空的UI
	 * @param isNullData
	 * @param des
	 */
	private void showNoDataUI(boolean isNullData,String des){
		// Hides the list and both bottom bars. isNullData picks the stock empty note; otherwise
		// des is shown as error text.
		this.mOfflinefilesLayout.setVisibility(View.GONE);
		this.mOperatorLayout.setVisibility(View.GONE);
		this.mSendFileLayout.setVisibility(View.GONE);
		this.mNodataLayout.setVisibility(View.VISIBLE);
		TextView tv_small=(TextView) findViewById(R.id.layoutCloud_tv_noteSmall);
		if(isNullData){
			tv_small.setText(getResources().getString(R.string.note_for_fileNoData_small));//文件为空提示
		}else{
			tv_small.setText(des);
		}
	}
	/**
	 * 设置文件正常显示的UI
	 */
	private void showDataUI(){
		this.mOfflinefilesLayout.setVisibility(View.VISIBLE);
		this.mNodataLayout.setVisibility(View.GONE);
	}

	/**
	 * 获取网络公司离线文件数据
	 * @param currentPage
	 */
	private void getNetCompanyOffLineFileData(int currentPage)
	{
		// A new control and parser are made per request, and onSuccess reads success from this
		// parser.
		offlineFileControl = new CompanyOffLineFileControl(activityproxy);
		parser = new CompanyOffLineFileParser();
		// The page index sent is one past the current page, so -1 requests page 0.
		ajax=offlineFileControl.getRequestGetOffLineFile((currentPage + 1) + "", this, this, parser);
	}

	/**
	 * 获取网络好友离线文件数据
	 * @param simba65
	 *            用户simba
	 * @param currentPage
	 *            当前分页
	 */
	private void getNetFriendOffLineFilePageData(String simba65,int currentPage)
	{
		// Same paging as the company request, plus the simba whose files are listed.
		friendOffLineFileControl = new FriendOffLineFileControl(activityproxy);
		friendOffLineFileParser = new FriendOffLineFileParser();
		ajax=friendOffLineFileControl.getRequestGetOffLineFile(simba65, (currentPage + 1) + "", this, this, friendOffLineFileParser);
	}

	/**
	 * Runs on the looper of the thread that built the layout. What 0 starts the initial load with
	 * a new loading dialog; what 1 ends a throttled pull-down.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				mOfflinefilesLayout.onRefreshComplete();
				break;
			case 0:
				pDialog = new LoadingProgressDialogBuilder(mContext);
				refreshData();
				break;
			}
		};
	};

}
