/*
 * Lists image folders, one row per ImageCatalogBean. Each row shows the folder name, the number of
 * images PhoneImageData reports for that name, and a cover image that SimbaImageLoader loads from
 * the bean's image path. Rows are recycled through a HolderView kept in the view's tag.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.multimediaimage.ImageCatalogBean;
import cn.calnotra.multimediaimage.PhoneImageData;
import cn.garvavan.activity.R;

import java.util.List;

public class ImageCatalogAdapter extends BaseAdapter {
	private Context			mContext;
	private List<ImageCatalogBean>	mList	= null;
	
	public ImageCatalogAdapter(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Only stores the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setList(List<ImageCatalogBean> list) {
		this.mList = list;
	}
	
	@Override
	public int getCount() {
		// A null list yields no rows, so getView is never asked for a row while mList is null.
		return mList == null ? 0 : mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mList == null ? null : position < mList.size() ? mList.get(position) : mList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_imagecatalog_item, null);
			holder = new HolderView();
			holder.mFileNameText = (TextView)convertView.findViewById(R.id.imagecatalog_item_text_filename);
			holder.mFileCountText = (TextView)convertView.findViewById(R.id.imagecatalog_item_text_count);
			holder.mImage = (ImageView)convertView.findViewById(R.id.imagecatalog_item_img_face);
			
			convertView.setTag(holder);
		}
		else {
			holder = (HolderView)convertView.getTag();
		}
		
		// Indexes without a null check, relying on getCount having bounded position to the list
		// size.
		ImageCatalogBean mImageCatalog = mList.get(position);
		if (mImageCatalog != null) {
			
			// The count is looked up by folder name on every bind and wrapped in parentheses, so
			// 12 images shows as "(12)".
			holder.mFileCountText.setText(String.format("(%s)",
					PhoneImageData.getInstance().getImageCount(mImageCatalog.mFileName)));
			holder.mFileNameText.setText(mImageCatalog.mFileName);
			// Bound on every bind, so a recycled row's image view is pointed at the current
			// folder's cover.
			SimbaImageLoader.displaySDImage(holder.mImage, mImageCatalog.mImagePath);
		}
		
		return convertView;
	}
	
	class HolderView {
		TextView	mFileNameText;
		TextView	mFileCountText;
		ImageView	mImage;
	}
}
