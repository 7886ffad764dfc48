/*
 * Lists local files and folders, supports multi-selection of files, and opens or navigates on row
 * taps. The list comes from the constructor or resetData. The LocalLayout supplies the naming
 * mode, handles navigation into folders and shows the selection count. Selection is held in an
 * AdapterSelectSet keyed by absolute path. Both the row listener and the CheckBox listener (this
 * adapter's onClick) change that set and then call localLayout.setSelectedSize. Callers read the
 * result through getSelects and getSelectedSize.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.offlinefile.FileOperationListener;
import cn.calnotra.activity.offlinefile.LocalLayout;
import cn.calnotra.file.loader.disc.DiscUtil;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.AdapterSelectSet;
import cn.calnotra.util.FileHelper;
import cn.calnotra.util.FileUtils;
import cn.calnotra.util.OpenFileUtils;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.util.List;

public class LocalFileAdapter extends BaseAdapter implements OnClickListener
{
	Context					context;
	List<File>				files	= null;
	LayoutInflater			inflater;
	FileOperationListener	listener;
	
	/**
	 * A value of 3 makes a tap on a file row toggle its selection; any other value opens the file.
	 */
	public int				currentMode	= 2;
	
	public LocalFileAdapter(Context context, List<File> items, LocalLayout localLayout)
	{
		super();
		this.context = context;
		this.files = items;
		this.localLayout = localLayout;
		inflater = LayoutInflater.from(context);
	}
	
	public void setFileOperationListener(FileOperationListener l)
	{
		listener = l;
	}
	
	@Override
	public int getCount()
	{
		return files == null ? 0 : files.size();
	}
	
	/**
	 * Supplies isOnlyShowAppRecFile, folder navigation through resetPhoneFiles, and the
	 * selection-count display through setSelectedSize.
	 */
	LocalLayout	localLayout;
	
	/**
	 * Does not refresh the list or the selection count; callers that need visible checkboxes
	 * updated should use clearSelectAll.
	 */
	public void clearSelected()
	{
		mSelectSet.clear();
	}
	
	/**
	 * Selections survive a data reset because they are keyed by path, not by position.
	 */
	public void resetData(List<File> items)
	{
		files = items;
		this.notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position)
	{
		// Positions beyond the list, or a null list, return null instead of throwing.
		return (files != null && files.size() > position) ? files.get(position) : null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	public static class ViewHolder
	{
		TextView			tv_filename;
		TextView			tv_filesize;
		ImageView			mFileTypeImg;
		TextView			tv_filedis;
		Button				downloadBtn;
		CheckBox			mCheckbox;
		
		NumberProgressBar	mNumberProgressBar;
	}
	
	/**
	 * Enforced only by the row-click path; the CheckBox listener and onSelectAll add without this
	 * check.
	 */
	private final int maxSelectedCount = 20;
	/**
	 * Keyed by absolute path, so the same file stays selected across folder changes and data
	 * resets.
	 */
	private AdapterSelectSet<String> mSelectSet = new AdapterSelectSet<String>();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Indexes directly, relying on getCount to bound position to the list size.
		final File file = 
				files.get(position);

		 ViewHolder holder = null;
		if (convertView != null) 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		else
		{
			convertView = inflater.inflate(R.layout.item_localfileadapter, parent, false);
			holder = new ViewHolder();
			holder.tv_filename = (TextView) convertView.findViewById(R.id.itemLocalfileadapter_tv_filename);
			holder.tv_filesize = (TextView) convertView.findViewById(R.id.itemLocalfileadapter_tv_filesize);
			holder.mFileTypeImg = (ImageView) convertView.findViewById(R.id.itemLocalfileadapter_iv_fileTypeImg);
			holder.mCheckbox = (CheckBox) convertView.findViewById(R.id.itemLocalfileadapter_iv_fileIsSelected);
			convertView.setTag(holder);
		}
		
		if (localLayout.isOnlyShowAppRecFile) 
		{
			// In this mode the shown name comes from DiscUtil.getCacheFileRealName rather than the
			// on-disk file name.
			holder.tv_filename.setText(DiscUtil.getCacheFileRealName(file));
		}
		else 
		{
			holder.tv_filename.setText(file.getName());
		}
		
		if (file.isDirectory()) 
		{
			holder.mFileTypeImg.setImageResource(R.drawable.i_common_filetype_dir_big);
		}
		else 
		{
			// The type icon is set first so the row has an image before SimbaImageLoader displays
			// anything for the file's path.
			int typeRes = FileHelper.analyzeFileTypeImgResource(file.getName(), true);
			holder.mFileTypeImg.setImageResource(typeRes);
			
			SimbaImageLoader.displaySDImgAndApkFile(holder.mFileTypeImg, file.getAbsolutePath(), file.getName());

			
		}
		
		// Folders and empty files hide the size; INVISIBLE keeps the text's space so rows stay
		// aligned.
		if (file.length() > 0 && !file.isDirectory()) 
		{
			holder.tv_filesize.setVisibility(View.VISIBLE);
			holder.tv_filesize.setText(FileUtils.getFileSize(file.length()));
		}
		else 
		{
			holder.tv_filesize.setVisibility(View.INVISIBLE);
		}
		
		// Check state is set on every bind because a recycled row still carries the previous
		// file's state.
		if (!file.isDirectory()) 
		{
			holder.mCheckbox.setVisibility(View.VISIBLE);
			if (mSelectSet.hasSelect(file.getAbsolutePath())) 
			{
				holder.mCheckbox.setChecked(true);
			} 
			else 
			{
				holder.mCheckbox.setChecked(false);
			}
		}
		else 
		{
			holder.mCheckbox.setVisibility(View.GONE);
		}
		
		// Tagging the file lets the shared onClick handler find which file a CheckBox belongs to.
		holder.mCheckbox.setTag(file);
        holder.mCheckbox.setOnClickListener(this);
		
        // A final copy so the anonymous row listener can reach this row's CheckBox.
        final ViewHolder clickHolder = holder;

        
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// in mode 3 a click on a file toggles its selection instead of opening it
				if (file.isDirectory() || currentMode == 3) 
				{
					// A directory tap always navigates into it, even in selection mode 3.
					if (file.isDirectory()) 
					{
						localLayout.resetPhoneFiles(file);
					}	
					else 
					{
						if (mSelectSet.hasSelect(file.getAbsolutePath())) 
						{
					        clickHolder.mCheckbox.setChecked(false);
							mSelectSet.remove(file.getAbsolutePath());
						}
						else 
						{
							// With 20 paths already selected, a tap on a 21st file shows a toast
							// and returns before the checkbox or the count changes.
							if (mSelectSet.getSize() >= maxSelectedCount) {
								ToastUtils.display(context, "超过最大选择数");
								return;
							}
							
					        clickHolder.mCheckbox.setChecked(true);
							mSelectSet.add(file.getAbsolutePath());
						}
						
						localLayout.setSelectedSize();
					}
				}
				else 
				{
					// Reached only for files when currentMode is not 3.
					OpenFileUtils.openFileIntent(context, file);
				}
			}
		});
		
		return convertView;
	}
    @Override
	public void onClick(View view)
	{
		// A CheckBox has already flipped its own check state by the time this runs, so toggle
		// brings the set in line with it.
		if (view instanceof CheckBox) 
		{
			if (view.getTag() != null) 
			{
				File info = (File)view.getTag();
				mSelectSet.toggle(info.getAbsolutePath());
				localLayout.setSelectedSize();
			}
		}
	}
	

	
	/**
	 * Clears the set, then adds every non-directory file in the current list, then refreshes the
	 * list so the checkboxes match.
	 */
	public void onSelectAll() 
	{
		mSelectSet.clear();
		for (File info : files) 
		{
			if (!info.isDirectory()) {
				mSelectSet.add(info.getAbsolutePath());
			}
		}
		localLayout.setSelectedSize();
		this.notifyDataSetChanged();
	}
	
	public void clearSelectAll() 
	{
		mSelectSet.clear();
		this.notifyDataSetChanged();
		localLayout.setSelectedSize();
	}
	
	public String[] getSelects()
	{
		// The array is sized to the current count, so it can be filled without resizing.
		String[] nums = new String[mSelectSet.getSize()];
		return mSelectSet.getSelects(nums);
	}
	
	public int getSelectedSize() 
	{
		return mSelectSet.getSize();
	}
	
	
}
