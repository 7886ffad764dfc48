/*
 * Row for an offline file the user sent. It shows the file's name, size and type icon, reflects
 * the upload status, and handles downloading or opening the file from its url. Tapping the content
 * asks FileLoader for the file's load status: a download that has not started is begun, one that
 * is loading or waiting is cancelled, and an existing file is opened. The progress bar is tagged
 * with the file url, and each download callback compares that tag with its uri so a recycled row
 * ignores stale events. Tapping the failure icon uploads the file again and records each outcome
 * in the chat-record DAO and MessageSendStatusCache before broadcasting RECEIVECHATMSG.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.OfflineFileBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.MessageSendStatusCache;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.file.loader.FileLoader;
import cn.calnotra.file.loader.disc.DiscUtil;
import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;
import cn.calnotra.file.loader.listener.SimpleFileLoadStatusListener;
import cn.calnotra.file.upload.FileUploadInfo;
import cn.calnotra.file.upload.SendUploaderFile;
import cn.calnotra.file.upload.listener.FileUploadListener;
import cn.calnotra.im.constant.AotImBroadConstant;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.receiver.AotImCallReceiverHandle;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.SimbaLog;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;

/**   
 *  发送离线文件
 */
public class ToOfflineFileMsgView extends ToMsgBaseView{
	
	protected ViewGroup contentLayout;
	protected ImageView fileIconImg;
	protected TextView filenameText;
	protected TextView fileStatusText;
	protected TextView fileSizeText;
	protected NumberProgressBar progressBar;
	protected ProgressBar sendProgressbar;
	/**
	 * Looked up from the same ids as the base class's failure icon and spinner, so both pairs of
	 * fields point at the same widgets.
	 */
	protected ImageView sendFailImg;
	
	public ToOfflineFileMsgView(Context context,
			MessageOperationListener messageOperationListener) {
		super(context, messageOperationListener);
		
	}
	
	/**
	 * 初始化To类型消息
	 * @param convertView
	 */
	@Override
	protected void initView(View convertView) {
		super.initView(convertView);
		sendFailImg = (ImageView) convertView.findViewById(R.id.chatmessage_img_sendstate_failed);
		sendProgressbar = (ProgressBar) convertView.findViewById(R.id.chatmessage_progressbar_sendstatus);
		
		contentLayout = (ViewGroup)convertView.findViewById(R.id.chatmessage_layout_to_offlinefile);
		fileIconImg = (ImageView) convertView.findViewById(R.id.chatmessage_img_to_fileicon);
		filenameText = (TextView) convertView.findViewById(R.id.chatmessage_text_to_filename);
		fileStatusText = (TextView) convertView.findViewById(R.id.chatmessage_text_to_filestatus);
		progressBar=(NumberProgressBar)convertView.findViewById(R.id.chatmessage_to_offlinefileprogressbar);
		fileSizeText = (TextView) convertView.findViewById(R.id.chatmessage_text_to_filesize);
		
		// Stores this holder on the recycled view under its own key, so it can be found from
		// convertView.
		convertView.setTag(R.id.to_msg_offlinefile, this);
	}
	
	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		
		// Runs after the base pass, which may already have turned a finished sending message into
		// success. In that case this branch hides the spinner.
		if(msg.mMsgSendStatus == SimbaChatMessage.SENDMSGING)
		{
			sendProgressbar.setVisibility(View.VISIBLE);
		}else
		{
			sendProgressbar.setVisibility(View.GONE);
		}
		
		// Placeholder name from the content. displaySendOfflineFile replaces it with the filtered
		// file name when the message carries an offline file bean.
		filenameText.setText(msg.mContent);
		progressBar.setVisibility(View.INVISIBLE);
		displaySendOfflineFile(msg, contentLayout, fileIconImg, progressBar, filenameText, fileStatusText,fileSizeText);
		
	}
	
	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_to_offlinefile, null);
	}
	
	
	
	/**
	 * 显示消息发送状态
	 * @param msg
	 * @param statusImg
	 * @param progressbar
	 */
	protected void displaySendStatus(SimbaChatMessage msg, ImageView statusImg, ProgressBar progressbar)
	{
		// Both indicators are hidden first. The icon is shown on failure, and the spinner only
		// while sending with a cache value of 1. Nothing is changed when the message has no
		// offline file.
		OfflineFileBean offlineFile = msg.getOfflineFile();
		if (offlineFile != null)
		{
			statusImg.setVisibility(View.GONE);
			progressbar.setVisibility(View.GONE);
			if(msg.mMsgSendStatus == SimbaChatMessage.SENDMSGFAIL)
			{
				statusImg.setVisibility(View.VISIBLE);
			}else if(msg.mMsgSendStatus == SimbaChatMessage.SENDMSGSUCCEE)
			{
				
			}else if(msg.mMsgSendStatus == SimbaChatMessage.SENDMSGING)
			{
				int sendStatus = MessageSendStatusCache.getInstance().get(msg.id);
				if(sendStatus == 1 )
				{
					progressbar.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	
	
	/**
	 * 展示文件消息。
	 */
	private void displaySendOfflineFile(final SimbaChatMessage msg,ViewGroup contentLayout,ImageView fileIconImg,NumberProgressBar progressBar,TextView filenameText,final TextView fileStatusText,TextView fileSizeText)
	{
		final OfflineFileBean offlineFile = msg.getOfflineFile();
		
		if (offlineFile != null)
		{
			filenameText.setText(TextUtil.getFliteStr(msg.getOfflineFile().filename));
			// A size of 0 is treated as unknown, and the file length is looked up from disk. If it
			// is still 0 after that, the size text is hidden.
			if (offlineFile.filesize == 0)
			{
				offlineFile.filesize = DiscUtil.getFileLength("offline file",offlineFile.url, offlineFile.filename);
			}
			if (offlineFile.filesize == 0)
			{
				fileSizeText.setVisibility(View.GONE);
			}else{
				fileSizeText.setVisibility(View.VISIBLE);
				fileSizeText.setText(FileUtils.getFileSize(offlineFile.filesize));
			}
					
			SimbaImageLoader.displayFileTypeIcon(fileIconImg, msg.getOfflineFile().filename);
			
			// The row may be recycled, so the progress bar and status text are reset before the
			// file's real state is queried.
			progressBar.setVisibility(View.INVISIBLE);
			fileStatusText.setEnabled(true);
			fileStatusText.setText("");
			// This tag is what every download callback compares against its uri.
			progressBar.setTag(offlineFile.url);
			
			// Sets the first label from the load status. A file that has not started shows either
			// "not started" or "download failed", depending on the loadFail flag set by
			// onLoadingFailed. A file that already exists shows "open", its real size and a
			// preview icon.
			FileLoader.getInstance().fileLoadStatusCallBack(
					SimbaApplication.offlineOptions,
					offlineFile.url,offlineFile.filename,
					new SimpleFileLoadStatusListener() {
				
				@Override
				public void onUnStart() {
					if(!offlineFile.loadFail){
					fileStatusText.setText(R.string.unstart_download);
					}else{
						fileStatusText.setText(R.string.file_download_fail);
					}
				}
				@Override
				public void onAlreadyExists(String filepath) {
					fileStatusText.setText(R.string.open);//已经下载了，状态为已下载
					fileStatusText.setVisibility(View.VISIBLE);
					displayFileSizeText(fileSizeText, filepath);
					
					
					SimbaImageLoader.displaySDFileRoundImage(fileIconImg, filepath,msg.getOfflineFile().filename);
				}
			});
			
			//设置容器点击事件
			contentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The load status is queried again on every tap, so the action always follows
					// the file's current state rather than the label.
					FileLoader.getInstance().fileLoadStatusCallBack(
							SimbaApplication.offlineOptions,
							offlineFile.url,offlineFile.filename,
							new SimpleFileLoadStatusListener() {
								
								
								@Override
								public void onUnStart() {
									//设置回调
									setFileDownLoadListener(fileStatusText,fileSizeText, progressBar, offlineFile);
									// The label becomes "cancel download", and a second tap while
									// loading reaches onFileLoading, which cancels the download.
									fileStatusText.setText(R.string.cancel_download);
								}
								
								@Override
								public void onFileLoading() {
									//取消下载
									FileLoader.getInstance().cancelFileDownload(
											offlineFile.url);
									progressBar.setVisibility(View.INVISIBLE);
									progressBar.setProgress(0);
									fileStatusText.setText(R.string.downloading);
								}
								
								@Override
								public void onFileWaitLoading() {
									//取消下载
									FileLoader.getInstance().cancelFileDownload(
											offlineFile.url);
									progressBar.setVisibility(View.INVISIBLE);
									progressBar.setProgress(0);
									fileStatusText.setText(R.string.downloading);
								}
								
								@Override
								public void onAlreadyExists(String filepath) {
									// The file is already on disk, so it is opened with the same
									// options used to load it.
									FileLoader.openFile(mContext,
											SimbaApplication.offlineOptions, offlineFile.url,
											offlineFile.filename);
								}
							});
				}
			});
			
			contentLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so the click handler does not also
					// fire.
					displayFunDialog();
					return true;
				}
			});
		}
	}
	
	/**
	 * 下载文件，和设置回调
	 */
	public void setFileDownLoadListener(final TextView statusText,final TextView fileSizeText,final NumberProgressBar progressbar, final OfflineFileBean offlineFile)
	{
		// Nothing happens without a bean. Otherwise the progress bar is registered in
		// ProgressBarCache under the url before loading starts.
		if(offlineFile != null)
		{   		
	    	final String url = offlineFile.url;
	    	final String fileName = offlineFile.filename;
			//这里是加载文件的方法。这里传入的是progressbar 是因为我需要把他放到缓存中。
			ProgressBarCache.getInstance().put(progressbar, url);
			FileLoader.getInstance().loadFile(progressbar,url, fileName,new FileLoadingListener(){
				//开始下载
				@Override
				public void onLoadingStarted(String uri) {
	
					// The tag is compared with the uri, so a row recycled for another file ignores
					// this event.
					Object obj = progressbar.getTag();
					if(obj != null) 
					{
						String mUrl = (String) obj;
						
						if(mUrl != null && mUrl.equals(uri))
						{
								progressbar.setProgress(0);
								progressbar.setVisibility(View.VISIBLE);
								statusText.setText(R.string.cancel_download);
						}
					}
						
				}
				//下载失败
				@Override
				public void onLoadingFailed(String uri) {
					Object obj = progressbar.getTag();
					if(obj != null) 
					{
						String mUrl = (String) obj;
						if(mUrl != null && mUrl.equals(uri))
						{
							//隐藏进度条并清空
							progressbar.setProgress(0);
							progressbar.setVisibility(View.INVISIBLE);
							// Records the failure on the bean, so a later rebind shows "download
							// failed" instead of "not started".
							offlineFile.loadFail=true;
							statusText.setText(R.string.file_download_fail);
							ToastUtils.display(mContext, R.string.file_download_fail);
						}
					}
				}
	
				@Override//下载完成
				public void onLoadingComplete(String imageUri, String filepath) {  
					Object obj = progressbar.getTag();
					if(obj != null) 
					{
						String mUrl = (String) obj;
						if(mUrl != null && mUrl.equals(imageUri))
						{
							//隐藏进度条并清空
		                    progressbar.setProgress(0);
		                    progressbar.setVisibility(View.INVISIBLE);
		                    statusText.setText(R.string.open);
		                    displayFileSizeText(fileSizeText, filepath);
		                    SimbaImageLoader.displaySDFileRoundImage(fileIconImg, filepath,msg.getOfflineFile().filename);
						}
					}
					
		         }
	
				@Override//下载取消
				public void onLoadingCancelled(String uri) {
					Object obj = progressbar.getTag();
					if(obj != null) 
					{
						String mUrl = (String) obj;
						if(mUrl != null && mUrl.equals(uri))
						{
							//隐藏进度条并清空
							progressbar.setProgress(0);
							progressbar.setVisibility(View.INVISIBLE);
							statusText.setText(R.string.unstart_download);
						}
					}
					
				}
	        },new FileLoadingProgressListener(){
	
				@Override//显示进度条
				public void onProgressUpdate(String uri, long current,
							long total) {
					
					Object obj = progressbar.getTag();
					if(obj != null) 
					{
						String mUrl = (String) obj;
						if(mUrl != null && mUrl.equals(uri))
						{
							// The percentage is worked out in long arithmetic and then narrowed.
							// For example, current 512 of total 2048 gives 100*512/2048 = 25. A
							// total of 0 is skipped to avoid dividing by zero, and only the url
							// captured for this download updates the bar.
							if(uri != null && uri.equals(url) && total != 0)
							{
								int i = (int)(100*current/total);
								progressbar.setProgress(i);
								
							}
							progressbar.setVisibility(View.VISIBLE);
						}
					}
				}
				
			},SimbaApplication.offlineOptions);
		
		}
	}
	
	/**
	 * The size is read from the file actually on disk. A null path or a missing file hides the
	 * size text.
	 */
	private void displayFileSizeText(TextView fileSizeText, String filepath) {
		if (filepath == null) {
			fileSizeText.setVisibility(View.GONE);
		} else {
			File file = new File(filepath);
			if (file != null && file.exists()) {
				fileSizeText.setVisibility(View.VISIBLE);
				fileSizeText.setText(FileUtils.getFileSize(file.length()));
			} else {
				fileSizeText.setVisibility(View.GONE);
			}

		}
	}
	
	@Override
	protected void initEvent(){
		// The base call sets its resend listener on the same icon. The setOnClickListener below
		// replaces it, so this row re-uploads through sendLocalFileMsg instead.
		super.initEvent();
		sendFailImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// There is nothing to resend without a message and its offline file bean.
				if (msg == null || msg.getOfflineFile() == null)
					return;
				sendFailImg.setVisibility(View.GONE);
				sendProgressbar.setVisibility(View.VISIBLE);
				final OfflineFileBean fileBean = msg.getOfflineFile();
				SendUploaderFile.getInstance().sendLocalFileMsg(fileBean.url, fileBean.filename, msg.getContact(),new FileUploadListener() {
					
					@Override
					public void onUploadSuccee(FileUploadInfo info) {
						if(msg == null ) return;
						SimbaLog.v("MsgBaseView", "文件发送成功!");
						msg.mMsgSendStatus = SimbaChatMessage.SENDMSGSUCCEE;
						DaoFactory.getInstance().getChatRecordDao().insert(msg);
						msg.fileDownUrl = fileBean.url;
						msg.filename  = fileBean.filename;
						msg.filesize = fileBean.filesize;
						msg.saveOfflineFile();
						MessageSendStatusCache.getInstance().put(msg.id, 0);
						AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVECHATMSG);
					}
					
					@Override
					public void onUploadFail(FileUploadInfo info) {
						if (msg!= null && info != null) {
							
							msg.mMsgSendStatus = SimbaChatMessage.SENDMSGFAIL;
							DaoFactory.getInstance().getChatRecordDao().insert(msg);
							// The cache value 1, together with the SENDMSGFAIL status, makes the
							// base display show the failure icon again.
							MessageSendStatusCache.getInstance().put(msg.id, 1);
							AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVECHATMSG);
							msg.saveOfflineFile();
						}
						
					}
					
					@Override
					public void onPepareFileUpload(FileUploadInfo info) {
						// The message is stored as sending before the upload begins, so a rebind
						// during the upload shows the spinner.
						if(msg == null) return;
						msg.mMsgSendStatus = SimbaChatMessage.SENDMSGING;
						DaoFactory.getInstance().getChatRecordDao().insert(msg);
					
					}
					
					@Override
					public void onCancelUpload(FileUploadInfo info) {
						// A cancelled upload is recorded exactly like a failed one, so the failure
						// icon stays available for another retry.
						if (msg!= null && info != null) {
							
							msg.mMsgSendStatus = SimbaChatMessage.SENDMSGFAIL;
							DaoFactory.getInstance().getChatRecordDao().insert(msg);
							MessageSendStatusCache.getInstance().put(msg.id, 1);
							AotImCallReceiverHandle.sendBroadcast(AotImBroadConstant.RECEIVECHATMSG);
							msg.saveOfflineFile();
						}
						
					}
				});
			}
		});
	}
	
	
	
	
}
