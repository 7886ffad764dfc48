/*
 * Shows the files and folders of a shared space in a list and lets the user select, download and
 * open them. getView fills a recycled row from a Clanroom and asks FileLoader for the file's
 * download state; showLoadState then picks one of the showLoadingUI, showUnLoadUI or
 * showLoadCompleteUI layouts, and download starts a transfer whose callbacks update the same row.
 * Checkbox clicks go to onClick, which toggles the item in the shared AdapterSelectSet; getView
 * reads that set to restore each checkbox. Download callbacks only touch a row while its progress
 * bar's tag still equals the callback's URL, so recycled rows ignore stale updates.
 */
package cn.calnotra.activity.sharespace;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.DownloadFileActivity;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.cache.ProgressBarCache;
import cn.calnotra.file.loader.FileLoader;
import cn.calnotra.file.loader.listener.FileLoadStatusListener;
import cn.calnotra.file.loader.listener.FileLoadingListener;
import cn.calnotra.file.loader.listener.FileLoadingProgressListener;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.lib.httpinterface.sharespace.Clanroom;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.AdapterSelectSet;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;
import java.util.List;

public class ShareSpaceAdapter extends BaseAdapter implements OnClickListener
{
	/**
	 * Backing rows in display order; may be null, in which case getCount reports 0.
	 */
	List<Clanroom> mlist_Clanroom = new ArrayList<Clanroom>();
	Context mContext = null;
	/**
	 * Selected items, shared with whoever calls setAdapterSelectSet or getAdapterSelectSet;
	 * checkbox clicks mutate it directly.
	 */
	private AdapterSelectSet<Clanroom> mSelectSet = new AdapterSelectSet<Clanroom>();

	private LayoutInflater inflater;

	public ShareSpaceAdapter(List<Clanroom> mlist_Clanroom, Context mContext)
	{
		this.mlist_Clanroom = mlist_Clanroom;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	public void setAdapterSelectSet(AdapterSelectSet<Clanroom> selectSet)
	{
		mSelectSet = selectSet;
	}

	public AdapterSelectSet<Clanroom> getAdapterSelectSet()
	{
		return mSelectSet;
	}

	/**
	 * Replaces the whole list and redraws; the selection set is left as it is.
	 */
	public void resetData(List<Clanroom> mlist_Clanroom)
	{
		this.mlist_Clanroom = mlist_Clanroom;
		this.notifyDataSetChanged();
	}

	public Clanroom[] getSelect()
	{
		// The array is sized to the set, so getSelects fills it exactly; with nothing selected the
		// result is an empty array.
		Clanroom[] array = new Clanroom[mSelectSet.getSize()];
		return mSelectSet.getSelects(array);
	}

	@Override
	public int getCount()
	{
		return mlist_Clanroom == null ? 0 : mlist_Clanroom.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mlist_Clanroom == null ? null : mlist_Clanroom.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they shift whenever resetData changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Clanroom clanroom = mlist_Clanroom.get(position);
		final ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag; only new rows are inflated and
		// wired up.
		if (convertView != null)
		{
			holder = (ViewHolder) convertView.getTag();
		}
		else
		{
			convertView = inflater.inflate(R.layout.item_sharespaceadapter, parent, false);
			holder = new ViewHolder();
			holder.rightLayout = (ViewGroup) convertView.findViewById(R.id.sharespaceadapter_layout_right);
			holder.tv_filename = (TextView) convertView.findViewById(R.id.sharespaceadapter_tv_filename);
			holder.tv_filesize = (TextView) convertView.findViewById(R.id.sharespaceadapter_tv_filesize);
			holder.tv_filetime = (TextView) convertView.findViewById(R.id.sharespaceadapter_tv_time);
			holder.tv_username = (TextView) convertView.findViewById(R.id.sharespaceadapter_tv_username);
			holder.downloadBtn = (Button) convertView.findViewById(R.id.sharespaceadapter_btn_control);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.sharespaceadapter_checkbox);
			holder.view_arrow = convertView.findViewById(R.id.sharespaceadapter_view_arrow);
			holder.contentLayout = (ViewGroup) convertView.findViewById(R.id.sharespace_item_content_layout);
			holder.img_fileTypeImg = (ImageView) convertView.findViewById(R.id.sharespaceadapter_iv_fileTypeImg);
			holder.mNumberProgressBar = (NumberProgressBar) convertView.findViewById(R.id.sharespaceadapter_pbar_loading);
			// The adapter itself handles checkbox and right-layout clicks, so these listeners are
			// set once per inflated row rather than on every bind.
			holder.checkbox.setOnClickListener(this);
			holder.rightLayout.setOnClickListener(this);
			convertView.setTag(holder);
		}

		holder.tv_filename.setText(clanroom.objRealName);
		if (clanroom.isDir())
		{
			holder.tv_filesize.setText(R.string.folder);
			holder.view_arrow.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.tv_filesize.setText(new StringBuilder().append(FileUtils.getFileSize(clanroom.objsize)).toString());
			holder.view_arrow.setVisibility(View.GONE);
		}
		holder.tv_filetime.setText(clanroom.showTime);

		// Renders "From department (user)" through Html.fromHtml, so markup in either name is
		// interpreted.
		holder.tv_username.setText(Html.fromHtml(String.format("来自 %s(%s)", clanroom.departName, clanroom.user_name)));

		// The checkbox carries its current item so onClick can toggle the right entry after the
		// row has been recycled.
		holder.checkbox.setTag(clanroom);
		if (mSelectSet.hasSelect(clanroom))
		{
			holder.checkbox.setChecked(true);
		}
		else
		{
			holder.checkbox.setChecked(false);
		}

		// 下载
		final ViewHolder finalHolder = holder;
		// Re-created on each bind so the click acts on the row's current item: not started begins
		// a download, an existing file opens, and a waiting or running download is cancelled and
		// the row reset to its idle layout.
		holder.downloadBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FileLoader.getInstance().fileLoadStatusCallBack(SimbaApplication.shareSpaceOptions, clanroom.downUrl, clanroom.objRealName, new FileLoadStatusListener()
				{
					@Override
					public void onUnStart()
					{
						download(finalHolder, clanroom.downUrl, clanroom.objRealName);
					}

					@Override
					public void onAlreadyExists(String filepath)
					{
						FileLoader.openFile(mContext, SimbaApplication.shareSpaceOptions, clanroom.downUrl, clanroom.objRealName);
					}

					@Override
					public void onFileWaitLoading()
					{
						FileLoader.getInstance().cancelFileDownload(clanroom.downUrl);
						finalHolder.mNumberProgressBar.setProgress(0);
						showUnLoadUI(finalHolder, clanroom.downUrl);
					}

					@Override
					public void onFileLoading()
					{
						FileLoader.getInstance().cancelFileDownload(clanroom.downUrl);
						finalHolder.mNumberProgressBar.setProgress(0);
						showUnLoadUI(finalHolder, clanroom.downUrl);
					}

					@Override
					public void onSdCardIsNotExist()
					{
						ToastUtils.display(mContext, R.string.SD_card_is_not_available);
					}
				});
			}
		});

		// Visibility of the checkbox, bar and content area is set on every bind because recycled
		// rows keep whatever a previous item left; for files the state methods below restore the
		// checkbox.
		if (!clanroom.isDir())
		{
			holder.downloadBtn.setVisibility(View.VISIBLE);
			int typeres = FileHelper.analyzeFileTypeImgResource(clanroom.objRealName, true);
			holder.img_fileTypeImg.setImageResource(typeres);
			holder.view_arrow.setVisibility(View.INVISIBLE);
			showLoadState(holder, clanroom.downUrl, clanroom.objRealName);
		}
		else
		{
			holder.downloadBtn.setVisibility(View.INVISIBLE);
			holder.checkbox.setVisibility(View.INVISIBLE);
			holder.view_arrow.setVisibility(View.VISIBLE);
			// Clearing the tag makes any download callbacks still aimed at this bar skip it once
			// the row shows a folder.
			holder.mNumberProgressBar.setTag(null);
			holder.mNumberProgressBar.setVisibility(View.INVISIBLE);
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.img_fileTypeImg.setImageResource(FileHelper.analyzeFileTypeImgResByType(1, true));
		}

		// 点击，若为文件打开，若为目录，则进入目录查看目录下文件
		OnClickListener onClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != clanroom && clanroom.isDir())
				{
					ActivityUtil.toShareSpaceActitivty(mContext, clanroom.clan_id, clanroom.f_id, clanroom.objRealName);
				}
				else
				{
					ActivityUtil.toDownLoadFileActivity(mContext, clanroom.downUrl, clanroom.objRealName, clanroom.objsize,
							DownloadFileActivity.SHARESPACE, clanroom.clan_id, clanroom.grouptype, clanroom);
				}
			}
		};

		convertView.setOnClickListener(onClickListener);
		holder.img_fileTypeImg.setOnClickListener(onClickListener);
		holder.contentLayout.setOnClickListener(onClickListener);
		return convertView;
	}

	/**
	 * Used while a download is waiting or running: the content area and checkbox are hidden and
	 * the bar starts from the percentage kept in ProgressBarCache for this URL.
	 */
	private void showLoadingUI(ViewHolder holder, String url)
	{
		// 正在下载
		holder.downloadBtn.setEnabled(true);
		holder.downloadBtn.setText(R.string.download_cancel);
		holder.downloadBtn.setTextColor(mContext.getResources().getColor(R.color.downloadbtn_blueword));
		holder.mNumberProgressBar.setVisibility(View.VISIBLE);
		holder.mNumberProgressBar.setProgress(ProgressBarCache.getInstance().getPerencet(url));
		holder.contentLayout.setVisibility(View.INVISIBLE);
		holder.checkbox.setVisibility(View.INVISIBLE);
	}

	/**
	 * Idle layout for a file that has not been downloaded; the bar tag is cleared so late
	 * callbacks for this URL leave the row alone.
	 */
	private void showUnLoadUI(ViewHolder holder, String url)
	{
		// 下载状态初始化
		holder.downloadBtn.setEnabled(true);
		holder.downloadBtn.setText(R.string.download);
		holder.downloadBtn.setTextColor(mContext.getResources().getColor(R.color.downloadbtn_blueword));
		holder.mNumberProgressBar.setVisibility(View.INVISIBLE);
		holder.contentLayout.setVisibility(View.VISIBLE);
		holder.mNumberProgressBar.setTag(null);
		holder.mNumberProgressBar.setProgress(ProgressBarCache.getInstance().getPerencet(url));
		holder.downloadBtn.setVisibility(View.INVISIBLE);
		holder.checkbox.setVisibility(View.VISIBLE);
	}

	/**
	 * Finished layout: the type icon is replaced by what SimbaImageLoader shows for the local
	 * file.
	 */
	private void showLoadCompleteUI(ViewHolder holder, String filePath, String fileName)
	{
		// 下载完成
		holder.downloadBtn.setEnabled(true);
		holder.downloadBtn.setText(R.string.open);
		holder.downloadBtn.setTextColor(mContext.getResources().getColor(R.color.downloadbtn_blueword));
		holder.mNumberProgressBar.setVisibility(View.INVISIBLE);
		holder.contentLayout.setVisibility(View.VISIBLE);
		holder.mNumberProgressBar.setTag(null);
		SimbaImageLoader.displaySDImgAndApkFile(holder.img_fileTypeImg, filePath, fileName);
		holder.checkbox.setVisibility(View.VISIBLE);
		holder.downloadBtn.setVisibility(View.INVISIBLE);
	}

	/** 根据文件的下载状态刷新界面 */
	private void showLoadState(final ViewHolder holder, final String mUrl, final String mFileName)
	{
		FileLoader.getInstance().fileLoadStatusCallBack(SimbaApplication.shareSpaceOptions, mUrl, mFileName, new FileLoadStatusListener()
		{
			@Override
			public void onUnStart()
			{
				showUnLoadUI(holder, mUrl);
			}

			@Override
			public void onAlreadyExists(String filepath)
			{
				showLoadCompleteUI(holder, filepath, mFileName);
			}

			@Override
			public void onFileWaitLoading()
			{

				// Calling download again attaches this holder's bar to the transfer already in
				// progress before the loading layout reads the cached percentage.
				download(holder, mUrl, mFileName);
				showLoadingUI(holder, mUrl);
			}

			@Override
			public void onFileLoading()
			{
				download(holder, mUrl, mFileName);
				showLoadingUI(holder, mUrl);
			}

			// With no SD card the button is disabled and the row keeps its plain layout.
			@Override
			public void onSdCardIsNotExist()
			{
				// 没有sd卡
				holder.downloadBtn.setEnabled(false);
				holder.mNumberProgressBar.setVisibility(View.INVISIBLE);
				holder.mNumberProgressBar.setTag(null);
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.checkbox.setVisibility(View.VISIBLE);
			}
		});
	}

	/** 下载文件 */
	public void download(final ViewHolder holder, final String mUrl, final String mFileName)
	{
		// An empty URL or file name starts nothing and leaves the row unchanged.
		if (!TextUtil.isEmpty(mUrl) && !TextUtil.isEmpty(mFileName))
		{
			// Registers this bar as the display for the URL, which is where showLoadingUI later
			// reads the percentage from.
			ProgressBarCache.getInstance().put(holder.mNumberProgressBar, mUrl);
			FileLoader.getInstance().loadFile(holder.mNumberProgressBar, mUrl, mFileName, new FileLoadingListener()
			{

				@Override
				public void onLoadingStarted(String fileUrl)
				{
					// Each callback first checks that the bar's tag is still this download's URL;
					// a null or different tag means the row was rebound or reset, and the event is
					// dropped.
					Object obj = holder.mNumberProgressBar.getTag();
					if (obj != null)
					{
						String str = (String) obj;
						if (str != null && str.equals(fileUrl))
						{
							holder.mNumberProgressBar.setProgress(0);
							showLoadingUI(holder, mUrl);
							// Redrawing the list re-runs getView, which asks FileLoader for the
							// state again and settles every visible row.
							notifyDataSetChanged();
						}
					}
				}

				@Override
				public void onLoadingFailed(String fileUrl)
				{
					Object obj = holder.mNumberProgressBar.getTag();
					if (obj != null)
					{
						String str = (String) obj;
						if (str != null && str.equals(fileUrl))
						{
							holder.mNumberProgressBar.setProgress(0);
							showUnLoadUI(holder, mUrl);
							ToastUtils.display(mContext, R.string.file_download_fail);
							notifyDataSetChanged();
						}
					}
				}

				@Override
				public void onLoadingComplete(String fileUrl, String filePath)
				{
					Object obj = holder.mNumberProgressBar.getTag();
					if (obj != null)
					{
						String str = (String) obj;
						if (str != null && str.equals(fileUrl))
						{
							holder.mNumberProgressBar.setProgress(0);
							showLoadCompleteUI(holder, filePath, mFileName);
							notifyDataSetChanged();
						}
					}
				}

				@Override
				public void onLoadingCancelled(String fileUrl)
				{
					// Cancelling only zeroes the bar; the idle layout comes from the button
					// handler or the next getView.
					Object obj = holder.mNumberProgressBar.getTag();
					if (obj != null)
					{
						String str = (String) obj;
						if (str != null && str.equals(fileUrl))
						{
							holder.mNumberProgressBar.setProgress(0);
							notifyDataSetChanged();
						}
					}
				}
			}, new FileLoadingProgressListener()
			{
				@Override
				public void onProgressUpdate(String fileUrl, long current, long total)
				{
					Object obj = holder.mNumberProgressBar.getTag();
					if (obj != null)
					{
						String str = (String) obj;
						if (str != null && str.equals(fileUrl))
						{
							// The extra check against mUrl drops progress reported for another URL
							// even when the tag matches it.
							if (fileUrl != null && fileUrl.equals(mUrl))
							{
								// A zero total is skipped to avoid dividing by zero; otherwise the
								// long arithmetic runs before the int cast, for example 512 of
								// 2048 bytes gives 512*100/2048 = 25.
								if (total != 0)
								{
									holder.mNumberProgressBar.setProgress((int) (current * 100 / total));
								}
							}
						}
					}
				}
			}, SimbaApplication.shareSpaceOptions);
		}
	}

	@Override
	public void onClick(View v)
	{

		// Only checkbox clicks with an item tag change the selection; right-layout clicks also
		// reach this method and change nothing.
		if (v instanceof CheckBox)
		{
			if (null != v.getTag())
			{
				Clanroom cloudFile = (Clanroom) v.getTag();
				mSelectSet.toggle(cloudFile);
			}
		}

	}

	/**
	 * Does not call notifyDataSetChanged, so checkboxes on screen keep their old state until the
	 * list is redrawn.
	 */
	public void clearSelect()
	{
		if (null != mSelectSet)
		{
			mSelectSet.clear();
		}
	}

	public void addAllSelect()
	{
		// Clears before adding so the set ends up holding exactly the current list, then redraws
		// so every checkbox shows as checked.
		mSelectSet.clear();
		for (Clanroom cloudFile : mlist_Clanroom)
		{
			mSelectSet.add(cloudFile);
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views in the row's tag so rebinding skips findViewById.
	 */
	protected static class ViewHolder
	{
		TextView tv_filename;
		TextView tv_filesize;
		TextView tv_filetime;
		TextView tv_username;
		Button downloadBtn;
		NumberProgressBar mNumberProgressBar;
		CheckBox checkbox;
		View view_arrow;
		ViewGroup rightLayout;
		ViewGroup contentLayout;
		ImageView img_fileTypeImg;
	}

	static final String textcolor = "#00acf8";
}
