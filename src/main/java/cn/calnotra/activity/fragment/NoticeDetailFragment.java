/*
 * Shows one notice: header, sender, recipient, time and attachment rows are filled from a
 * NoticeBean, and the body is loaded as a URL into a WebView. onCreateView finds and wires the
 * views, then calls refreshNotice, which either asks for auto-login when there is no token or
 * starts SearchTask to fetch the notice. It then fills the fields from whatever notice it already
 * holds, and the task's listener fills them again once the fetch succeeds. mNotice is shared
 * between the UI thread and the background task, and both sides lock on the fragment. Link clicks
 * in the page go to an external viewer, while WebView downloads and the page's JavaScript bridge
 * open the download screen; the bridge does so only for pages on the notice's own host.
 */
package cn.calnotra.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnotra.activity.DownloadFileActivity;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.NoticeBean;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.cache.NoticeCacheManager;
import cn.calnotra.com.NoticeCom;
import cn.calnotra.com.http.HttpException;
import cn.calnotra.data.NoticeData;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.NoticeOperationDialog;
import cn.calnotra.dialog.custom.LoadingProgressDialogBuilder;
import cn.calnotra.dialog.custom.SimpleDailogBuilder;
import cn.calnotra.im.com.AotImCom;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.JsonObjecthelper;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.RegexUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.calnotra.util.UIHelper;
import cn.garvavan.activity.R;

import com.cn.rallalin.GenericTask;
import com.cn.rallalin.TaskAdapter;
import com.cn.rallalin.TaskListener;
import com.cn.rallalin.TaskParams;
import com.cn.rallalin.TaskResult;

import java.sql.Date;

import org.json.JSONObject;

/**
 * Suppresses the lint check against fragments with non-default constructors, since one constructor
 * here takes the notice directly.
 */
@SuppressLint("ValidFragment")  
public class NoticeDetailFragment extends SimbaBaseFragment implements
		View.OnClickListener {

	/**
	 * Written and returned by getInstance.
	 */
	private static NoticeDetailFragment instance = null;

	private TextView mNoticeTitleText, mSendUserText, mNoticePublishTimeText,
			mAttachmentCountText, mDetailText;

	private WebView mContentWebView;

	private ViewGroup mContentLayout;

	private RelativeLayout mAttachmentLayout;

	protected RelativeLayout mReceiveLayout;

	private LinearLayout expandLayout, mMemoLayout;

	private ImageView mAttachmentImg, mMemoAttachmentImg;

	private TextView mMemoLabelText, mMemoText, mReceiveUserText;

	protected ImageView  mHeadRightBtn;
	
	protected ProgressBar mProgressbar;

	/**
	 * Notice on screen. onStart replaces it from the cache, SearchTask fills it in place under the
	 * fragment's lock, and initComponentValue, onClick and isNoticePage read it.
	 */
	private NoticeBean mNotice ;

	/**
	 * Id used both for the cache lookup in onStart and for the server request in SearchTask; it
	 * stays 0 when the fragment is built without a notice.
	 */
	private int mNoticeId;

	/**
	 * Last fetch started, kept so refreshNotice does not start a second one while this one is
	 * still running.
	 */
	private GenericTask genericTask;

	/**
	 * URL of the page the WebView last started loading. MyWebViewClient sets it on the UI thread,
	 * and clickOnAndroid reads it on the WebView's bridge thread, hence volatile.
	 */
	private volatile String mCurrentPageUrl;

	/** head **/
	protected LinearLayout mTopBarLayout;

	protected ImageView mLeftBtn;

	protected TextView mTitleText;

	protected String mHeadLeftTitle;

	/**
	 * Loading dialog created while a page loads, then dismissed and cleared when progress reaches
	 * 100.
	 */
	protected Dialog dialog = null;

	/**
	 * On OK, shows the content and refills the views from the updated mNotice. On CANCELLED, which
	 * SearchTask returns for codes 3324 or 3325, it shows the server's describe text and leaves
	 * the screen when confirmed. FAILED gets no reaction.
	 */
	public TaskListener mSearchTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (TaskResult.OK == result) {
				mContentLayout.setVisibility(View.VISIBLE);
				// Needed because the fill in onCreateView ran before the fetch finished, with the
				// notice given at construction or with none.
				initComponentValue();
			} else if (TaskResult.CANCELLED == result && isAdded()) {
				// 通知已失效，提示后返回
				final SimpleDailogBuilder builder = new SimpleDailogBuilder(mContext);
				builder.withTitle(getString(R.string.notice));
				builder.withMessageText(task.message);
				builder.withButton1Text(getString(R.string.ok))
						.setButton1Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (builder != null)
									builder.dismiss();
								getActivity().onBackPressed();
							}
						});
				builder.show();
			}
		}
	};

	/**
	 * Copies the id so that the cache lookup and the fetch keep working even after mNotice is
	 * replaced.
	 */
	public NoticeDetailFragment(NoticeBean notice) {

		this.mNotice = notice;

		if (this.mNotice != null) {
			this.mNoticeId = mNotice.noticeId;
		}

	}

	/**
	 * Builds a fragment through the no-argument constructor, sets the same fields as the
	 * one-argument constructor, and also stores the fragment in instance.
	 */
	public NoticeDetailFragment getInstance(NoticeBean notice) {
		instance = new NoticeDetailFragment();

		instance.mNotice = notice;

		if (instance.mNotice != null) {
			instance.mNoticeId = instance.mNotice.noticeId;
		}
		return instance;
	}

	public NoticeDetailFragment() {
	}

	/**
	 * Order matters. Views must be found before events are wired. refreshNotice only starts the
	 * fetch, so initComponentValue then shows the notice known so far, or returns early if there
	 * is none.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_noticedetail, container,
				false);
		initComponent(view);
		initEvent();
		refreshNotice();
		initComponentValue();
		return view;
	}
	


	/**
	 * Reloads mNotice from the cache by id, holding the same lock that SearchTask and
	 * initComponentValue use. It runs after onCreateView, so the first fill used the constructor's
	 * notice.
	 */
	@Override
	public void onStart() {
		super.onStart();
		synchronized (this) {
			mNotice = NoticeCacheManager.getInstance().getNoticeById(mNoticeId);
		}
	}

	/**
	 * The memo row starts shown and the expanded details start hidden, which matches the "detail"
	 * label that toggleDetailHide flips.
	 */
	@Override
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	protected void initComponent(View view) {
		super.initComponent(view);

		mTopBarLayout = (LinearLayout) view
				.findViewById(R.id.notice_layout_topbar);

		mNoticeTitleText = (TextView) view
				.findViewById(R.id.noticedetail_text_title);

		mSendUserText = (TextView) view
				.findViewById(R.id.noticedetail_text_sendUserName);

		mReceiveUserText = (TextView) view
				.findViewById(R.id.noticedetail_text_receiveUserName);

		mReceiveLayout = (RelativeLayout) view
				.findViewById(R.id.noticedetail_layout_receive);

		mNoticePublishTimeText = (TextView) view
				.findViewById(R.id.noticedetail_text_time);

		mAttachmentCountText = (TextView) view
				.findViewById(R.id.noticedetail_text_attachmentCount);

		mContentWebView = (WebView) view
				.findViewById(R.id.noticedetail_webview_context);
		mContentLayout = (ViewGroup) view
				.findViewById(R.id.noticedetail_layout_content);

		mAttachmentLayout = (RelativeLayout) view
				.findViewById(R.id.noticedetail_layout_attachment);

		expandLayout = (LinearLayout) view
				.findViewById(R.id.noticedetail_layout_expand);

		mDetailText = (TextView) view.findViewById(R.id.noticedetail_text_detail);

		mAttachmentImg = (ImageView) view
				.findViewById(R.id.noticedetail_img_attachment);

		mMemoLabelText = (TextView) view
				.findViewById(R.id.noticedetail_text_label_memo);

		mMemoText = (TextView) view.findViewById(R.id.noticedetail_text_memo);

		mMemoLayout = (LinearLayout) view
				.findViewById(R.id.noticedetail_layout_memo);

		mMemoAttachmentImg = (ImageView) view
				.findViewById(R.id.noticedetail_img_attachment_memo);
		
		mProgressbar = (ProgressBar) view
				.findViewById(R.id.noticedetail_progressbar);
		
		mProgressbar.setVisibility(View.GONE);

		mLeftBtn = (ImageView) view.findViewById(R.id.header_btn_left);
		mLeftBtn.setVisibility(View.VISIBLE);
		mHeadRightBtn = (ImageView) view.findViewById(R.id.header_img_right2);
		mHeadRightBtn.setImageResource(R.drawable.btn_more);
		view.findViewById(R.id.header_btn_right).setVisibility(View.GONE);
		
		mTitleText = (TextView) view.findViewById(R.id.header_text_title);
		mTitleText.setTextColor(Color.BLACK);
		mLeftBtn.setImageResource(R.drawable.icon_break_bg);

		mContentLayout.setVisibility(View.VISIBLE);
		if (mContentWebView.getSettings() != null) {
			mContentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		}

		mMemoLayout.setVisibility(View.VISIBLE);
		expandLayout.setVisibility(View.GONE);

		mDetailText.setText(R.string.detail);
		mTitleText.setText(R.string.noticedetail);
		mTitleText.setVisibility(View.VISIBLE);
		mTitleText.setTextSize(18);
		mHeadRightBtn.setVisibility(View.VISIBLE);

		// JavaScript must be on for the page to reach the "demo" bridge added in initEvent.
		mContentWebView.getSettings().setJavaScriptEnabled(true);// 设置支持js
		
		mContentWebView.getSettings().setSupportZoom(true);
		mContentWebView.getSettings().setBuiltInZoomControls(true);
		mContentWebView.getSettings().setLoadWithOverviewMode(true);
		
		setDisplayZoomControls();
	}

	@SuppressLint("NewApi")
	protected void setDisplayZoomControls()
	{
		// The call is made only on ICE_CREAM_SANDWICH and later; on older versions the zoom
		// buttons keep their default.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
			mContentWebView.getSettings().setDisplayZoomControls(false);
	}

	@Override
	protected synchronized void initComponentValue() {
		super.initComponentValue();

		if (getActivity() == null || !isAdded() || mNotice == null) {
			return;
		}

		mNoticeTitleText.setText(TextUtil.getFliteStr(mNotice.title));
		// Type 1 notices get a blue title and a hidden more-button, and onClick ignores that
		// button for this type as well.
		if (mNotice.noticeType == 1) {
			mNoticeTitleText.setTextColor(Color.BLUE);
			mHeadRightBtn.setVisibility(View.INVISIBLE);
		} else {
			mNoticeTitleText.setTextColor(Color.BLACK);
		}

		mSendUserText.setText(TextUtil.getFliteStr(mNotice.sendUserName));

		if (TextUtil.isEmpty(mNotice.getRecipient())) {
			mReceiveLayout.setVisibility(View.GONE);
		} else {
			mReceiveUserText.setText(TextUtil.getFliteStr(mNotice
					.getRecipient()));

			mReceiveLayout.setVisibility(View.VISIBLE);
		}

		// publishTime is taken as epoch milliseconds.
		mNoticePublishTimeText.setText(TimeUtils.getMsgTime(new Date(
				mNotice.publishTime)));

		mContentWebView.clearCache(true);
		mContentWebView.clearHistory();

		// The content loads once a login token exists and then never again. onlyOneLoad is set
		// only when the token is non-empty, so a load made before login is repeated on the next
		// fill, for example after the fetch succeeds.
		if (!onlyOneLoad && !TextUtil.isEmpty(mNotice.getContent())) {
			mContentWebView.loadUrl(mNotice.getAddTokenContent(),null);
			if(!TextUtil.isEmpty(AotImCom.getInstance().getToken()))
				onlyOneLoad = true;
		}

		// Same condition that onClick checks before it opens the operations dialog.
		if ((mNotice.isCanReply() && !mNotice.isReply())
				|| mNotice.isCanDelete() || mNotice.isRead()) {
			mHeadRightBtn.setEnabled(true);
		} else {
			mHeadRightBtn.setEnabled(false);
		}
		
		// Without attachments, the memo row shows the sender. With attachments, it shows the
		// attachment label and icon, and the attachment row appears.
		if (!mNotice.isHasAttachment()) {
			mAttachmentCountText.setText(R.string.unreferenced_attachments);
			mMemoText.setText(TextUtil.getFliteStr(mNotice.sendUserName));
			mMemoLabelText.setText(getString(R.string.senduser).trim());
			mMemoAttachmentImg.setImageResource(0);
			mMemoAttachmentImg.setVisibility(View.GONE);
			mAttachmentImg.setImageResource(0);
			mAttachmentLayout.setVisibility(View.GONE);
		} else {
			mMemoLabelText.setText(R.string.attachment1);
			mMemoAttachmentImg.setVisibility(View.VISIBLE);
			mAttachmentImg.setImageResource(R.drawable.btn_attachment_small);
			mAttachmentCountText.setText("");
			mMemoText.setText("");
			mAttachmentLayout.setVisibility(View.VISIBLE);
			mMemoAttachmentImg.setImageResource(R.drawable.btn_attachment_small);
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		mAttachmentLayout.setOnClickListener(this);
		mDetailText.setOnClickListener(this);
		mTopBarLayout.setOnClickListener(this);
		mMemoLayout.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		mHeadRightBtn.setOnClickListener(this);

		mContentWebView.setDownloadListener(new MyWebViewDownLoadListener());

		mContentWebView.setWebViewClient(new MyWebViewClient());
		mContentWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
			
			
	        // Any progress below 100 creates the loading dialog once. Reaching 100 dismisses it
	        // and nulls the field, so the next page load creates a fresh one.
	        @Override
	        public void onProgressChanged(WebView view, int newProgress) {
	            if (newProgress == 100) {
	                if(dialog!=null) {
	            	dialog.dismiss();
	                dialog = null;
	                }
	            }else{
	                // 网页正在加载
	             if(dialog==null)
	                dialog = new LoadingProgressDialogBuilder(getActivity());
	            }
	            super.onProgressChanged(view, newProgress);
	        }
		});
		
		// Exposes MyJavaScription to page scripts as the global "demo". From API 17, only methods
		// marked @JavascriptInterface, here just clickOnAndroid, are callable.
		mContentWebView.addJavascriptInterface(new MyJavaScription(), "demo");
	}

	
	/**
	 * Bridge the notice page uses to request a file download; its calls arrive on the WebView's
	 * bridge thread.
	 */
	class MyJavaScription{

		public MyJavaScription() {
		}

		@Override
		public String toString() {
			return "demo";
		}

		@JavascriptInterface
		public void clickOnAndroid(String url) {
			// Calls are dropped unless the page currently loaded shares the notice content's host.
			if (url == null || !isNoticePage(mCurrentPageUrl))
				return;
			String filename = null;
			long contentLength = 0;
			// The size must be the last parameter, because everything after "size=" is parsed as a
			// long. For example, "...name=a.pdf&size=2048" gives contentLength 2048; text that is
			// not a number leaves it 0, as for a link without a size.
			int index = url.lastIndexOf("size=");
			int i = url.length();
			if(index!=-1){
				String lengthStr = url.substring(index + 5);
				contentLength = RegexUtils.isLongNumeric(lengthStr) ? Long.valueOf(lengthStr) : 0;
			}
			
			// name= is searched backward from the size= position, so the name is the text between
			// them minus the separator. With no size=, index is -1, the search finds nothing, and
			// the fallback name is used.
			int indexName = url.lastIndexOf("name=", index);
			
			if (indexName != -1) {
				filename = url.substring(indexName + "name=".length(), index-1);
			} 
			
			if(TextUtils.isEmpty(filename))
				filename = "未知文件名";
			ActivityUtil.toDownLoadFileActivity(getActivity(), url, filename, contentLength, DownloadFileActivity.NOTICFILE);
		}
	}

	/**
	 * 返回键：网页可后退时后退，否则退出当前界面
	 * @param keyCoder
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Fragments get no key events on their own, so this runs only when the host activity calls
		// it. Back is always reported as handled, whether the page went back or the activity's
		// back action ran.
		boolean result = false;
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			if (mContentWebView.canGoBack()) {
				mContentWebView.goBack();
			} else {
				if (this.getActivity() != null)
					this.getActivity().onBackPressed();
			}
			result = true;
		}
		return result;
	}

	/**
	 * Sends every WebView download to the download screen with the same file type the bridge uses;
	 * the name falls back to the attachment string when there is no filename=.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			String filename = getString(R.string.attachment2);
			// The value after "filename=" is cut at the next ';' and stripped of quotes, so
			// "attachment; filename=\"a.pdf\"; size=1" gives "a.pdf".
			if (contentDisposition != null) {
				int index = contentDisposition.indexOf("filename=");
				if (index != -1) {
					filename = contentDisposition.substring(index
							+ "filename=".length());
					int end = filename.indexOf(';');
					if (end != -1)
						filename = filename.substring(0, end);
					filename = filename.replace("\"", "").trim();
				}
			}
			
			ActivityUtil.toDownLoadFileActivity(getActivity(), url, filename, contentLength, DownloadFileActivity.NOTICFILE);
		}

	}

	/**
	 * Hands every link navigation to openUrl and reports it as handled, so the WebView itself only
	 * shows pages loaded with loadUrl.
	 */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return shouldOverviewUrlLoading(view, url);
		}

		public boolean shouldOverviewUrlLoading(WebView view, String url) {
			openUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Records the URL for the host check in clickOnAndroid.
			mCurrentPageUrl = url;
		}
	}

	/**
	 * Compares the hosts of the current page and the notice content case-insensitively, so pages
	 * differing only in path or host case match. It returns false when the notice, page URL,
	 * content or page host is missing.
	 */
	private boolean isNoticePage(String pageUrl) {
		NoticeBean notice = mNotice;
		if (notice == null || TextUtil.isEmpty(pageUrl)
				|| TextUtil.isEmpty(notice.getContent()))
			return false;
		String pageHost = Uri.parse(pageUrl).getHost();
		String noticeHost = Uri.parse(notice.getAddTokenContent()).getHost();
		return pageHost != null && pageHost.equalsIgnoreCase(noticeHost);
	}

	public void openUrl(String url) {
		if (!TextUtil.isEmpty(url)) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		}
	}

	/**
	 * With no token, it only requests auto-login, and only when the network is up; no fetch runs.
	 * With a token, it starts a SearchTask unless one is still running.
	 */
	private void refreshNotice() {
		if (TextUtil.isEmpty(AotImCom.getInstance().getToken())) {
			if (NetWorkUtils.isAvailable(getActivity())) {
				UIHelper.autoLogin(UIHelper.TagFrom_other);
			}
		} else {
			if (genericTask == null
					|| genericTask.getStatus() != AsyncTask.Status.RUNNING) {
				genericTask = new SearchTask();
				genericTask.setListener(mSearchTaskListener);
				TaskParams params = new TaskParams();
				genericTask.execute(params);
			}
		}
	}

	/**
	 * Fetches the notice by mNoticeId off the UI thread. Codes 200 or 0 give OK; 3324 or 3325 give
	 * CANCELLED; any other code, a null reply or an HttpException give FAILED.
	 */
	public class SearchTask extends GenericTask {

		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			try {
				JSONObject json = NoticeCom
						.getNoticeInfo(mNoticeId);
				if (json != null) {
					int code = JsonObjecthelper.getInt(json, "code");
					// Kept on the task so the listener can show it in the CANCELLED dialog.
					message = JsonObjecthelper.getString(json, "describe");
					if (code == 200 || code == 0) {
						// Locks on the fragment, the same monitor as onStart and
						// initComponentValue, so the views never read a half-filled notice.
						synchronized (NoticeDetailFragment.this) {
						if (mNotice == null) {
							// Happens when the fragment was built without a notice; the fetch then
							// ran with id 0.
							mNotice = new NoticeBean();
						}
						mNotice.initParam(JsonObjecthelper.getJSONObject(json,
								"receiveNotice"));
						DaoFactory.getInstance().getNoticeDao()
								.insert(mNotice);

						mNotice.isLoad =true;
						NoticeCacheManager.getInstance().put(mNotice);
						}

						return TaskResult.OK;
					} else if (code == 3324 || code == 3325) {
						// The notice is removed from the in-memory list, the database and the
						// last-message cache only when the list holds it, but CANCELLED is
						// returned either way.
						if (NoticeData.getInstance().getNotices() != null
								&& mNotice != null
								&& NoticeData.getInstance().getNotices()
										.contains(mNotice)) {
							NoticeData.getInstance().getNotices()
									.remove(mNotice);
							DaoFactory.getInstance().getNoticeDao()
									.delete(mNotice.noticeId);
							LastMsgCacheManager.getInstance().clearMsg(
									ChatContactBean.getNoticeChatContact());
						}
						return TaskResult.CANCELLED;
					}
				}
			} catch (HttpException e) {
			}
			return TaskResult.FAILED;
		}

	}

	/**
	 * Once set, it is never reset, so later fills skip reloading the content.
	 */
	protected boolean onlyOneLoad = false; 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_btn_left:
			if (this.getActivity() != null)
				this.getActivity().onBackPressed();
			break;
		case R.id.header_img_right2:
			// Opens the operations dialog only for notices whose type is not 1, under the same
			// condition that enabled the button.
			if (mNotice != null
					&& mNotice.noticeType != 1) {
				if ((mNotice.isCanReply() && !mNotice.isReply())
						|| mNotice.isCanDelete() || mNotice.isRead()) {
					NoticeOperationDialog dialog = new NoticeOperationDialog(
							getActivity(), mNotice);
					dialog.show();
				}
			}
			break;
		case R.id.notice_layout_topbar:
		case R.id.noticedetail_text_detail: // 合并点击事件
			toggleDetailHide();
			break;

		}
	}

	/**
	 * Swaps between the expanded details and the memo row and flips the label between detail and
	 * hide. isShown is also false when an ancestor is hidden, so in that case the details get
	 * expanded.
	 */
	public void toggleDetailHide() {
		if (expandLayout.isShown()) {
			expandLayout.setVisibility(View.GONE);

			mDetailText.setText(R.string.detail);

			mMemoLayout.setVisibility(View.VISIBLE);
		} else {
			expandLayout.setVisibility(View.VISIBLE);

			mDetailText.setText(R.string.hide);

			mMemoLayout.setVisibility(View.GONE);
		}
	}

}
