/*
 * Row for a received offline-file message. It shows the file name, size, type icon and a status
 * label, and drives download, cancel and open through the FileLoader singleton. On each bind,
 * displayOfflineFile asks FileLoader for the file's status and sets the label to match; a tap asks
 * again and then starts, cancels or opens the file. setFileDownLoadListener starts the load and
 * sends its callbacks back to the widgets, using the progress bar's url tag to tell whether a
 * callback still belongs to this row. Load state is kept outside the row by url, and a failure is
 * remembered on the bean through loadFail.
 */
package cn.calnotra.view.chatmsg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.OfflineFileBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.file.loader.FileLoader;
import cn.calnotra.file.loader.listener.FileLoadStatusListener;
import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;

public class FromOfflineFileMsgView extends FromMsgBaseView{
	
	/**
	 * Row body that gets the tap and long-press handlers.
	 */
	protected LinearLayout contentLayout;
	/** 文件图标*/
	protected ImageView fileIconImg;
	/** 文件名*/
	protected TextView filenameText;
	/** 文件大小 */
	protected TextView fileSizeText;
	/** 文件下载状态*/
	protected TextView fileStatusText;
	/** 文件下载进度*/
	protected NumberProgressBar progressBar;

	public FromOfflineFileMsgView(Context context, MessageOperationListener messageOptionListener) {
		super(context, messageOptionListener);
	}
	
	@Override
	public void initComponentValue(int position, SimbaChatMessage msg) {
		super.initComponentValue(position, msg);
		displayOfflineFile(msg,contentLayout,fileIconImg,progressBar,filenameText,fileStatusText,fileSizeText);
	}

	@Override
	protected View inflateView() {
		return mInflater.inflate(R.layout.list_say_item_from_offlinefile, null);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		contentLayout.setOnLongClickListener(mLongClickListener);
	}
	
	@Override
	protected void initView(View convertView) {
		super.initView(convertView);
		contentLayout = (LinearLayout) convertView.findViewById(R.id.chatmessage_layout_form_file);
		fileIconImg = (ImageView) convertView.findViewById(R.id.chatmessage_img_form_fileicon);
		filenameText = (TextView) convertView.findViewById(R.id.chatmessage_text_form_filename);
		fileStatusText = (TextView) convertView.findViewById(R.id.chatmessage_text_form_filestatus);
		progressBar = (NumberProgressBar) convertView.findViewById(R.id.chatmessage_form_offlinefileprogressbar);
		fileSizeText = (TextView) convertView.findViewById(R.id.chatmessage_text_form_filesize);
		
		// The bar stays hidden until a load reports start or progress.
		progressBar.setVisibility(View.INVISIBLE);
		
		// Keyed tag, so the base class's plain tag on the same view survives.
		convertView.setTag(R.id.from_msg_offlinefile, this);
	}
	
	/**
	 * The widgets are passed in as parameters so the anonymous listeners below can capture them as
	 * finals. Nothing is set up when the message has no offline file.
	 */
	private void displayOfflineFile(SimbaChatMessage msg,final ViewGroup contentLayout,ImageView fileIconImg,
			final NumberProgressBar progressBar,TextView filenameText,
			final TextView fileStatusText,TextView fileSizeText){
		if(msg.getOfflineFile()!=null){
			final OfflineFileBean offlineFile = msg.getOfflineFile();
			filenameText.setText(TextUtil.getFliteStr(msg.getOfflineFile().filename));
			// A size of 0 hides the size label instead of showing a zero size.
			if(offlineFile.filesize==0){
				fileSizeText.setVisibility(View.GONE);
			}else{
				fileSizeText.setVisibility(View.VISIBLE);
				fileSizeText.setText(FileUtils.getFileSize(offlineFile.filesize));
			}
			// 显示文件类型小图标
			SimbaImageLoader.displayFileTypeIcon(fileIconImg, msg.getOfflineFile().filename);
			// 根据文件状态更新界面
			progressBar.setVisibility(View.INVISIBLE);
			fileStatusText.setEnabled(true);
			// Tags the bar with this file's url before any callback arrives. When a recycled row
			// is rebound to another file, it gets a new url and ignores the old file's callbacks.
			progressBar.setTag(offlineFile.url);
			FileLoader.getInstance().fileLoadStatusCallBack(SimbaApplication.offlineOptions, offlineFile.url, offlineFile.filename, new FileLoadStatusListener() {
				
				@Override
				public void onUnStart() {
					// loadFail, set by an earlier failed load, turns the not-started label into a
					// failure label.
					if(!offlineFile.loadFail){
						fileStatusText.setText(R.string.unstart_download);
					}else{
						fileStatusText.setText(R.string.file_download_fail);
					}
				}
				
				@Override
				public void onSdCardIsNotExist() {
					fileStatusText.setText(R.string.unstart_download);
					// Without external storage, the label keeps the not-started text but is
					// disabled.
					fileStatusText.setEnabled(false);
				}
				
				@Override
				public void onFileWaitLoading() {
					fileStatusText.setText(R.string.cancel_download);
					progressBar.setTag(offlineFile.url);
					// Restores the cached percentage for this url and reattaches the load
					// listeners to this row's widgets. This lets a row rebound mid-download keep
					// showing progress.
					progressBar.setProgress(ProgressBarCache.getInstance().getPerencet(offlineFile.url));
					setFileDownLoadListener(fileStatusText,fileSizeText,progressBar,offlineFile);
				}
				
				@Override
				public void onFileLoading() {
					fileStatusText.setText(R.string.cancel_download);
					progressBar.setTag(offlineFile.url);
					progressBar.setProgress(ProgressBarCache.getInstance().getPerencet(offlineFile.url));
					setFileDownLoadListener(fileStatusText,fileSizeText,progressBar,offlineFile);
				}
				
				@Override
				public void onAlreadyExists(String filepath) {
					// For a downloaded file, the size is read from the file on disk and the icon
					// is drawn from that local path.
					displayFileSizeText(fileSizeText,filepath);
					fileStatusText.setText(R.string.open);
					SimbaImageLoader.displaySDFileRoundImage(fileIconImg,filepath, msg.getOfflineFile().filename);
				}
			});
			
			contentLayout.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// Status is checked again at tap time so the action matches the current state.
					// Not started begins a download, waiting or loading cancels and resets the
					// bar, an existing file opens, and missing storage does nothing.
					FileLoader.getInstance().fileLoadStatusCallBack(SimbaApplication.offlineOptions, offlineFile.url, offlineFile.filename, new FileLoadStatusListener() {
						
						@Override
						public void onUnStart() {
							setFileDownLoadListener(fileStatusText,fileSizeText,progressBar,offlineFile);
							fileStatusText.setText(R.string.cancel_download);
						}
						
						@Override
						public void onSdCardIsNotExist() {
						}
						
						@Override
						public void onFileWaitLoading() {
							FileLoader.getInstance().cancelFileDownload(offlineFile.url);
							progressBar.setVisibility(View.INVISIBLE);
							progressBar.setProgress(0);
							fileStatusText.setText(R.string.downloading);
						}
						
						@Override
						public void onFileLoading() {
							FileLoader.getInstance().cancelFileDownload(offlineFile.url);
							progressBar.setVisibility(View.INVISIBLE);
							progressBar.setProgress(0);
							fileStatusText.setText(R.string.downloading);
						}
						
						@Override
						public void onAlreadyExists(String filepath) {
							FileLoader.openFile(mContext, SimbaApplication.offlineOptions, offlineFile.url, offlineFile.filename);
						}
					});
				}
			});
			
			// Replaces the mLongClickListener that initEvent set on contentLayout. For messages
			// with an offline file, a long press opens the function dialog instead.
			contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// 显示功能菜单
					displayFunDialog();
					// Returns true, so the long click is consumed.
					return true;
				}
			});
		}
	}
	
	/***
	 * fileLoadStatusCallBack 回调之后调用，设置下载时事件监听
	 */
	public void setFileDownLoadListener(final TextView statusText,final TextView fileSizeText,final NumberProgressBar progressbar,final OfflineFileBean offlineFile){
		if(offlineFile!=null){
			final String url = offlineFile.url;
			final String fileName = offlineFile.filename;
			
			// Registers the bar under the url in ProgressBarCache and retags it before starting
			// the load with the offline options.
			ProgressBarCache.getInstance().put(progressbar, url);
			progressbar.setTag(url);
			FileLoader.getInstance().loadFile(progressbar, url, fileName,new FileLoadingListener(){
				
				@Override
				public void onLoadingStarted(String imageUri) {
					// Each callback below acts only while the bar's tag still equals the
					// callback's url. If the row was rebound to another message, the update is
					// dropped.
					Object tag = progressbar.getTag();
					if(tag!=null){
						String tagText = (String) tag;
						if(tagText!=null){
							if(tagText.equals(imageUri)){
								progressbar.setProgress(0);
								progressbar.setVisibility(View.VISIBLE);
								statusText.setText(R.string.cancel_download);
							}
						}
					}
				}
				
				@Override
				public void onLoadingFailed(String imageUri) {
					Object tag = progressbar.getTag();
					if(tag!=null){
						String tagText = (String) tag;
						if(tagText!=null){
							if(tagText.equals(imageUri)){
								progressbar.setProgress(0);
								progressbar.setVisibility(View.INVISIBLE);
								
								// Marks the bean so the next bind shows the failure label through
								// onUnStart.
								offlineFile.loadFail = true;
								statusText.setText(R.string.file_download_fail);
								ToastUtils.display(mContext, R.string.file_download_fail);
							}
						}
					}
				}
				
				@Override
				public void onLoadingComplete(String imageUri, String filePath) {
					Object tag = progressbar.getTag();
					if(tag!=null){
						String tagText = (String) tag;
						if(tagText!=null){
							if(tagText.equals(imageUri)){
								progressbar.setProgress(0);
								progressbar.setVisibility(View.INVISIBLE);
								
								statusText.setText(R.string.open);
								displayFileSizeText(fileSizeText,filePath);
								SimbaImageLoader.displaySDFileRoundImage(fileIconImg,filePath, msg.getOfflineFile().filename);
							}
						}
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri) {
					Object tag = progressbar.getTag();
					if(tag!=null){
						String tagText = (String) tag;
						if(tagText!=null){
							if(tagText.equals(imageUri)){
								progressbar.setProgress(0);
								progressbar.setVisibility(View.INVISIBLE);
								statusText.setText(R.string.unstart_download);
							}
						}
					}
				}
			}, new FileLoadingProgressListener() {
				
				@Override
				public void onProgressUpdate(String imageUri, long current, long total) {
					Object tag = progressbar.getTag();
					if(tag!=null){
						String tagText = (String) tag;
						if(tagText!=null){
							if(tagText.equals(imageUri)){
								// The percentage is 100 * current / total in long arithmetic, cut
								// to int; for example, 512 of 2048 bytes gives 25. A total of 0
								// skips the update to avoid division by zero, but the bar is still
								// made visible.
								if(imageUri!=null && imageUri.equals(url)){
									if(total!=0){
										int progress = (int) (100 * current / total);
										progressbar.setProgress(progress);
									}
								}
								progressbar.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}, SimbaApplication.offlineOptions);
		}
	}
	
	/**
	 * Hides the label when there is no path or no file at the path. Otherwise it shows the
	 * formatted length of the file on disk.
	 */
	private void displayFileSizeText(TextView fileSizeText,String filepath){
		if(filepath==null){
			fileSizeText.setVisibility(View.GONE);
		}else{
			File file = new File(filepath);
			if(file!=null && file.exists()){
				fileSizeText.setVisibility(View.VISIBLE);
				fileSizeText.setText(FileUtils.getFileSize(file.length()));
			}else{
				fileSizeText.setVisibility(View.GONE);
			}
		}
	}

}
