/*
 * Binds offline-file records to list rows that show direction, time, a type icon, a selection
 * checkbox and a download control, and it tracks which records are selected. For each row,
 * FileLoader reports a status (not started, already on disk, waiting or loading, or no SD card),
 * and the row switches between its content layout and a progress layout to match. Downloads go
 * through FileLoader with the row's progress bar. That bar's tag holds the URL the row is
 * tracking, and every loading callback checks it, so a recycled row ignores events for another
 * file. Each selection change also calls the CloudLayout's setBtnEnable.
 */
package cn.calnotra.activity.offlinefile;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.DownloadFileActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.file.loader.FileLoader;
import cn.calnotra.file.loader.listener.FileLoadStatusListener;
import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.lib.httpinterface.offlinefile.ImOfflineFilesToJson;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.AdapterSelectSet;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.OpenFileUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.TimeUtils;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OfflineFileAdapter extends BaseAdapter implements View.OnClickListener
{
	private Context context;
	/**
	 * Replaced by the constructor and by resetData; getCount and getView read it directly.
	 */
	private List<ImOfflineFilesToJson> mlist_offlineFiles = new ArrayList<ImOfflineFilesToJson>();
	private LayoutInflater inflater;
	/**
	 * Shared by the checkbox handler, the row click handler, onSelectAll and clearSelected.
	 */
	private AdapterSelectSet<ImOfflineFilesToJson> mSelectSet = new AdapterSelectSet<ImOfflineFilesToJson>();

	/**
	 * When set to MODE_NORMAL_SENDFILE, a row click toggles selection; any other value opens the
	 * download screen instead.
	 */
	public int currentMode = ModeValue.MODE_NORMAL_MYFILE;

	/**
	 * May be null. When present, its setBtnEnable is called after every selection change.
	 */
	private CloudLayout mCloudLayout;

	private FileOperationListener mListener;

	public OfflineFileAdapter(Context context, List<ImOfflineFilesToJson> mlist_offlineFiles, CloudLayout cloudLayout)
	{
		this.context = context;
		this.mlist_offlineFiles = mlist_offlineFiles;
		inflater = LayoutInflater.from(context);
		mCloudLayout = cloudLayout;
	}

	public void setListener(FileOperationListener listener)
	{
		mListener = listener;
	}

	/**
	 * Only swaps the list reference. The caller must notify the adapter afterwards, and the
	 * selection set is not cleared, so records selected before stay selected.
	 */
	public void resetData(List<ImOfflineFilesToJson> mlist_offlineFiles)
	{
		this.mlist_offlineFiles = mlist_offlineFiles;
	}
	
	public int getSelectedSize(){
		return mSelectSet.getSize();
	}
	
	public ImOfflineFilesToJson[] getSelectList(){
		// The array is sized to the current selection count before the set fills it.
		ImOfflineFilesToJson[] array = new ImOfflineFilesToJson[mSelectSet.getSize()];
		array = mSelectSet.getSelects(array);
		return array;
	}

	@Override
	public int getCount()
	{
		return mlist_offlineFiles.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mlist_offlineFiles.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, so ids shift whenever the list changes order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ImOfflineFilesToJson bean = mlist_offlineFiles.get(position);
		final ViewHolder holder ;

		// A recycled row reuses its holder from the tag, so listeners are attached only once for
		// each inflated view.
		if (convertView != null)
		{
			holder = (ViewHolder) convertView.getTag();
		}
		else
		{

			convertView = inflater.inflate(R.layout.item_offlinefileadapter, parent, false);

			holder = new ViewHolder();
			holder.mFilenameText = (TextView) convertView.findViewById(R.id.itemOfflinefileadapter_tv_filename);
			holder.mFileTimeText = (TextView) convertView.findViewById(R.id.itemOfflinefileadapter_tv_filesize);
			holder.mFileSenderText = (TextView) convertView.findViewById(R.id.itemOfflinefileadapter_tv_filedis);
			holder.mDownloadBtn = (Button) convertView.findViewById(R.id.itemOfflinefileadapter_btn_control);
			holder.mContentLayout = (ViewGroup) convertView.findViewById(R.id.itemOfflinefileadapter_layout_content);
			holder.mFileTypeImg = (ImageView) convertView.findViewById(R.id.itemOfflinefileadapter_iv_fileTypeImg);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.itemOfflinefileadapter_iv_fileIsSelected);
			holder.mNumberProgressBar = (NumberProgressBar) convertView.findViewById(R.id.itemOfflinefileadapter_pb_loading);
			holder.mControlLayout = (ViewGroup) convertView.findViewById(R.id.itemOfflinefileadapter_layout_control);
			
			// Checkbox clicks go to this adapter's onClick, which finds the record through the
			// checkbox tag set on each bind.
			holder.mCheckBox.setOnClickListener(this);

			// The row and its content area share the holder's listener, which receives the current
			// record through setData on each bind.
			convertView.setOnClickListener(holder.listener);
			holder.mContentLayout.setOnClickListener(holder.listener);

			convertView.setTag(holder);
		}

		int currentSimba = GlobalVarData.getInstance().getCurrentSimbaId();
		String dis="";
		// If the sender account is the current user, the line is formatted with the receiver's
		// name; otherwise it is formatted with the sender's name.
		if(bean.sendAccNbr==currentSimba){
			dis = String.format("\u53d1\u7ed9 %s",bean.getReceiveName());
		}else{
			dis = String.format("\u6765\u81ea %s",bean.getSendName());
		}
		holder.mFileSenderText.setText(Html.fromHtml(dis));

		
		holder.listener.setData(bean);
		holder.mFilenameText.setText(bean.getFileName());
		// Cleared before the state is decided, so callbacks from a download started for the record
		// this recycled row showed before fail the tag check.
		holder.mNumberProgressBar.setTag(null);

		//设置文件图标
		int typeres = FileHelper.analyzeFileTypeImgResource(bean.getFileName(), true);
		holder.mFileTypeImg.setImageResource(typeres);
		holder.mFileTimeText.setText(TimeUtils.parseDate(TimeUtils.getDate(bean.getSendTime()),3));

		holder.mCheckBox.setTag(bean);

		// Reset on every bind, because a recycled row keeps the checked state of its previous
		// record.
		if (mSelectSet.hasSelect(bean))
		{
			holder.mCheckBox.setChecked(true);
		}
		else
		{
			holder.mCheckBox.setChecked(false);
		}

		final ViewHolder boundHolder=holder;
		holder.mDownloadBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Asks FileLoader for the status at click time. Not started begins a download, an
				// existing file is opened, and waiting or loading cancels the transfer and then
				// redraws the row with setLoadingView.
				FileLoader.getInstance().fileLoadStatusCallBack(SimbaApplication.offlineOptions, bean.getFilePath(), bean.getFileName(), new FileLoadStatusListener() {
					
					@Override
					public void onUnStart() {
						download(boundHolder, bean.getFilePath(), bean.getFileName());
					}
					
					@Override
					public void onAlreadyExists(String filepath) {
						FileLoader.openFile(context, SimbaApplication.offlineOptions, bean.getFilePath(), bean.getFileName());
					}
					
					@Override
					public void onFileWaitLoading() {
						//点击取消，取消下载文件
						FileLoader.getInstance().cancelFileDownload(bean.getFilePath());
						setLoadingView(boundHolder, bean.getFilePath(), bean.getFileName());
					}
					

					@Override
					public void onFileLoading() {
						//点击取消，取消下载文件
						FileLoader.getInstance().cancelFileDownload(bean.getFilePath());
						setLoadingView(boundHolder, bean.getFilePath(), bean.getFileName());
					}
					
					@Override
					public void onSdCardIsNotExist() {
						// Resets the row to its not-downloaded look and shows a toast about the SD
						// card.
						setUnLoadView(boundHolder);
						ToastUtils.display(context, R.string.SD_card_is_not_available);
					}
				});
			}
		});
		// Runs last, so the row's look depends on FileLoader's status rather than on anything left
		// from an earlier record.
		showLoadState(holder,bean.getFilePath(),bean.getFileName());
		return convertView;
	}
	
	// 文件下载状态
	private void showLoadState(final ViewHolder holder,final String mUrl,final String mFileName) {
		// Maps each status to a row look. In the loading case it also calls download with this
		// row's holder, so this progress bar and these callbacks are handed to FileLoader for the
		// running transfer.
		FileLoader.getInstance().fileLoadStatusCallBack(SimbaApplication.offlineOptions, mUrl, mFileName, new FileLoadStatusListener() {
			
			@Override
			public void onUnStart() {
				setUnLoadView(holder);
			}

			@Override
			public void onAlreadyExists(String filepath) {
				setLoadfinish(holder, filepath, mFileName);
			}

			@Override
			public void onFileWaitLoading() {
				setLoadingView(holder,mUrl,mFileName);
			}

			@Override
			public void onFileLoading() {
				setLoadingView(holder,mUrl,mFileName);
				download(holder, mUrl, mFileName);
			}

			@Override
			public void onSdCardIsNotExist() {
				// Only disables the button and hides the progress bar; the other views keep
				// whatever the bind set.
				holder.mDownloadBtn.setEnabled(false);
				holder.mNumberProgressBar.setVisibility(View.INVISIBLE);
				holder.mNumberProgressBar.setTag(null);
			}
		});
	}
	
	/**
	 * The button text and colour are set, but the button is then hidden (GONE). Clearing the tag
	 * makes any pending callbacks for this row fail the check.
	 */
	private void setUnLoadView(final ViewHolder holder)
	{
		holder.mDownloadBtn.setText(R.string.download);
		holder.mDownloadBtn.setTextColor(context.getResources().getColor(R.color.downloadbtn_blueword));
		holder.mNumberProgressBar.setVisibility(View.INVISIBLE);
		holder.mDownloadBtn.setVisibility(View.GONE);
		holder.mContentLayout.setVisibility(View.VISIBLE);
		holder.mNumberProgressBar.setTag(null);
		holder.mCheckBox.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Setting the tag to the URL is what lets later callbacks for that URL pass the check. The bar
	 * starts from ProgressBarCache's stored percentage, so a rebound row shows the last known
	 * value. The checkbox and content area are hidden while it loads.
	 */
	private void setLoadingView(final ViewHolder holder,final String mUrl, String mFileName) {
		holder.mDownloadBtn.setVisibility(View.VISIBLE);
		holder.mDownloadBtn.setEnabled(true);
		holder.mCheckBox.setVisibility(View.INVISIBLE);
		holder.mDownloadBtn.setText(R.string.cancel);
		holder.mDownloadBtn.setTextColor(context.getResources().getColor(R.color.downloadbtn_blueword));

		holder.mNumberProgressBar.setTag(mUrl);
		holder.mNumberProgressBar.setVisibility(View.VISIBLE);
		holder.mNumberProgressBar.setProgress(ProgressBarCache.getInstance().getPerencet(mUrl));
		holder.mContentLayout.setVisibility(View.INVISIBLE);
	}
	
	private void setLoadfinish(final ViewHolder holder,final String filePath, final String mFileName) {
		holder.mDownloadBtn.setVisibility(View.GONE);
		holder.mCheckBox.setVisibility(View.VISIBLE);
		holder.mNumberProgressBar.setVisibility(View.INVISIBLE);
		holder.mContentLayout.setVisibility(View.VISIBLE);
		holder. mNumberProgressBar.setTag(null);
		// Replaces the type icon with what SimbaImageLoader shows for the downloaded file's path.
		SimbaImageLoader.displaySDImgAndApkFile(holder.mFileTypeImg, filePath, mFileName);
	}
	
	public void download(final ViewHolder holder,final String mUrl,final String mFileName)
	{
		// Nothing happens when either the URL or the name is empty. The bar is registered in
		// ProgressBarCache under the URL before loading starts.
		if (!TextUtil.isEmpty(mUrl) && !TextUtil.isEmpty(mFileName))
		{
			ProgressBarCache.getInstance().put(holder.mNumberProgressBar, mUrl);
			FileLoader.getInstance().loadFile(holder.mNumberProgressBar,mUrl, mFileName, new FileLoadingListener() {
				
				@Override
				public void onLoadingStarted(String fileUrl) {
					// Events are acted on only while the bar's tag equals this URL. A null or
					// different tag means the row was rebound or its download was reset.
					Object tag = holder.mNumberProgressBar.getTag();
					if (tag == null)
					{
						return;
					}
					else
					{
						String tagUrl = (String) tag;
						if (tagUrl == null || tagUrl.equals(fileUrl) == false)
						{
							return;
						}
					}
					setLoadingView(holder, mUrl, mFileName);
				}
				
				@Override
				public void onLoadingFailed(String fileUrl) {
					Object tag = holder.mNumberProgressBar.getTag();
					if (tag == null)
					{
						return;
					}
					else
					{
						String tagUrl = (String) tag;
						if (tagUrl == null || tagUrl.equals(fileUrl) == false)
						{
							return;
						}
					}
					setUnLoadView(holder);
					ToastUtils.display(context, R.string.file_download_fail);
					// Rebinds every row so that each one redraws from FileLoader's status.
					notifyDataSetChanged();
				}
				
				@Override
				public void onLoadingComplete(String fileUrl, String filePath) {
					Object tag = holder.mNumberProgressBar.getTag();
					if (tag == null)
					{
						return;
					}
					else
					{
						String tagUrl = (String) tag;
						if (tagUrl == null || tagUrl.equals(fileUrl) == false)
						{
							return;
						}
					}
					setLoadfinish(holder, filePath, mFileName);
					notifyDataSetChanged();
				}
				
				@Override
				public void onLoadingCancelled(String fileUrl) {
					Object tag = holder.mNumberProgressBar.getTag();
					if (tag == null)
					{
						return;
					}
					else
					{
						String tagUrl = (String) tag;
						if (tagUrl == null || tagUrl.equals(fileUrl) == false)
						{
							return;
						}
					}
					setUnLoadView(holder);
				}
			}, new FileLoadingProgressListener() {
				
				@Override
				public void onProgressUpdate(String fileUrl, long current, long total) {
					Object tag = holder.mNumberProgressBar.getTag();
					if (tag == null)
					{
						return;
					}
					else
					{
						String tagUrl = (String) tag;
						if (tagUrl == null || tagUrl.equals(fileUrl) == false)
						{
							return;
						}
					}
					if(fileUrl != null && fileUrl.equals(mUrl)){
						// A zero total is skipped so there is no division by zero. The product is
						// computed as a long before the int cast, so for current 512 and total
						// 2048 the result is 100*512/2048 = 25.
						if (total != 0)
						{
							holder.mNumberProgressBar.setProgress((int) (100 * current / total));
						}

						// When the transfer reaches its full size, every row is rebound so that
						// each one picks up the finished state.
						if (current == total)
						{
							notifyDataSetChanged();
						}
					}
					
					// Re-applies the loading look on each update: bar shown, content hidden, and
					// the button enabled with its cancel label.
					holder.mNumberProgressBar.setTag(fileUrl);
					holder.mNumberProgressBar.setVisibility(View.VISIBLE);
					holder.mContentLayout.setVisibility(View.INVISIBLE);
					holder.mDownloadBtn.setEnabled(true);
					holder.mDownloadBtn.setText(R.string.download_cancel);
				}
			}, SimbaApplication.offlineOptions);
		}
	}
	
	/**
	 * Builds a File for the name inside the receive folder and starts the intent that
	 * OpenFileUtils returns for its path. If the folder path lookup throws IOException, a failure
	 * toast is shown instead.
	 */
	public void openFile(String mFileName){
		Intent intent = null;
		File file = null;
		boolean isOpen = false;
		try
		{
			file = new File(FileHelper.getReceiveFilePath(), mFileName);
			if (file != null)
			{
				isOpen = true;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (isOpen)
			{
				intent = OpenFileUtils.openFile(file.getPath());
				context.startActivity(intent);
			}
			else
			{
				ToastUtils.display(context, R.string.openfile_fail);
			}
		}
	}
	
	/**
	 * There is one holder per inflated row, and each holder owns one click listener for the life
	 * of that view.
	 */
	class ViewHolder{
		CheckBox mCheckBox;
		ViewGroup mContentLayout;
		ViewGroup mControlLayout;
		TextView mFilenameText;
		TextView mFileTimeText;
		TextView mFileSenderText;
		Button mDownloadBtn;
		ImageView mFileTypeImg;
		MyOnClickListener listener;
		NumberProgressBar mNumberProgressBar;
		
		public ViewHolder(){
			listener = new MyOnClickListener(this);
		}

	}

	/**
	 * Tied to a single holder; the record it acts on is replaced on each bind through setData.
	 */
	class MyOnClickListener implements View.OnClickListener{
		
		private ViewHolder holder;
		private ImOfflineFilesToJson offlineFile;
		
		public MyOnClickListener(ViewHolder holder){
			this.holder = holder;
		}

		public void setData(ImOfflineFilesToJson bean){
			this.offlineFile = bean;
		}
		
		@Override
		public void onClick(View v)
		{
			// Ignores clicks that arrive before the first bind has given it a record.
			if(holder == null || offlineFile == null) {
				return;
			}
			// A click from the control area toggles selection whatever the mode is, then returns.
			if(v.getId() == R.id.itemOfflinefileadapter_layout_control){
				if (mSelectSet.hasSelect(offlineFile))
				{
					holder.mCheckBox.setChecked(false);
					mSelectSet.remove(offlineFile);
				}
				else
				{
					holder.mCheckBox.setChecked(true);
					mSelectSet.add(offlineFile);
				}
				if(mCloudLayout != null){
					mCloudLayout.setBtnEnable();
				}
				return;
			}
			
			if (currentMode == ModeValue.MODE_NORMAL_SENDFILE)
			{
				//选择发送文件形式
				if (mSelectSet.hasSelect(offlineFile))
				{
					holder.mCheckBox.setChecked(false);
					mSelectSet.remove(offlineFile);
				}
				else
				{
					holder.mCheckBox.setChecked(true);
					mSelectSet.add(offlineFile);
				}
				if(mCloudLayout != null){
					mCloudLayout.setBtnEnable();
				}
			}
			else
			{
				// Opens the download screen with the record's path, name, size and other-party id,
				// marked as an offline file of user type.
				ActivityUtil.toDownLoadFileActivity(context, offlineFile.getFilePath(), offlineFile.getFileName(), offlineFile.getFileSize(), DownloadFileActivity.OFFLINEFILE, offlineFile.getOtherInnerId(), ChatContactBean.USERTYPE, offlineFile);	
			}
		}
	}
	
	@Override
	public void onClick(View view)
	{
		//选择或取消选择文件
		
		if (view instanceof CheckBox)
		{
			if (view.getTag() != null)
			{
				ImOfflineFilesToJson offlineFile = (ImOfflineFilesToJson) view.getTag();
				//点击文件前的框框时，可以选择或取消选择文件
				mSelectSet.toggle(offlineFile);
				
				if(mCloudLayout != null){
					mCloudLayout.setBtnEnable();
				}
			}
		}
	}
	
	public void onSelectAll()
	{
		// Clearing first makes the selection match the current list exactly, with no records kept
		// from an older list.
		mSelectSet.clear();
		for (ImOfflineFilesToJson offlineFile : mlist_offlineFiles)
		{
			mSelectSet.add(offlineFile);
		}
		notifyDataSetChanged();
	}

	public void clearSelected()
	{
		// Rebinding after clearing unchecks every visible row.
		mSelectSet.clear();
		notifyDataSetChanged();
	}
}
