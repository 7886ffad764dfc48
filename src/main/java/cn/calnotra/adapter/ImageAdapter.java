/*
 * Shows smileys as a paged strip where each adapter item is one page, not one smiley. setType
 * loads the smiley list for a type from Smileyhelper and works out how many pages it needs. For
 * each page, getView inflates or reuses a GridView whose SmileyAdapter is told the type and page
 * number. Taps in any grid go through MyOnItemClickListener, which sends either the chosen Smiley
 * or a delete request to the registered OnSmileyItemClickListener.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.calnotra.bean.Smiley;
import cn.calnotra.util.Smileyhelper;
import cn.garvavan.activity.R;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private static final String	TAG	= "ImageAdapter";
	/**
	 * Number of pages, returned by getCount; it stays 1 only until the constructor's setType call
	 * recomputes it.
	 */
	private int			pageSize			= 1;			// 标准页面
	private Context		mContext;
	private LayoutInflater	mInflater;
	private OnSmileyItemClickListener mOnSmileyItemClickListener;
	
	// 每行显示 7个表情
	public static int		numColumns			= 7;
	
	private List<Smiley>	smileyList			= null;
	/**
	 * Kept so that recycled pages in getView can re-apply the current type to their inner
	 * SmileyAdapter.
	 */
	public int			type;
	
	public ImageAdapter(Context context, int type) {
		super();
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setType(type);
		mContext = context;
	}
	
	/**
	 * Must run before pages are drawn, because getCount and every page's SmileyAdapter depend on
	 * the type and page count set here.
	 */
	public void setType(int type) {
		this.type = type;
		smileyList = Smileyhelper.getInstance().getSmileyListByType(type);
		int childpageSize = 0;
		
		switch (type) {
			case 0:
				childpageSize = 27;
				break;
			case 1:
				childpageSize = 20;
				break;
			case 2:
				childpageSize = 20;
				break;
			case 3:
				childpageSize = 20;
				break;
			default:
				childpageSize = 20;
				break;
		}
		
		if (smileyList != null)
		{
			// Ceiling division: 60 smileys of type 1 at 20 per page gives 3 pages, and 61 gives 4;
			// an empty list gives 0 pages, so getCount is 0.
			this.pageSize = (smileyList.size() / childpageSize) + (smileyList.size() % childpageSize == 0 ? 0 : 1);
		}
		else
		{
			this.pageSize = 1;
		}
	}
	
	public void setOnSmileyItemClickListener(OnSmileyItemClickListener mOnSmileyItemClickListener) {
		this.mOnSmileyItemClickListener = mOnSmileyItemClickListener;
	}
	
	@Override
	public int getCount() {
		
		return pageSize;
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Clamps an out-of-range position to the last page, or to page 0 when there is at most one
		// page.
		if (position >= pageSize)
		{
			if ((pageSize - 1) > 0) {
				position = pageSize - 1;
			}
			else {
				position = 0;
			}
		}

		Holder holder = null;
		
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.adapter_smiley_grid, null);
			holder = new Holder();
			holder.gridView = (GridView)convertView.findViewById(R.id.gridview);
			// Each inflated page owns one SmileyAdapter and one click listener, kept in its Holder
			// so that reuse avoids rebuilding them.
			holder.adapter = new SmileyAdapter(mContext, type);
			holder.onItemClickListener = new MyOnItemClickListener();
			holder.gridView.setOnItemClickListener(holder.onItemClickListener);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder)convertView.getTag();
			// A recycled page may have been built for another type, so its adapter is re-pointed
			// at the current one.
			holder.adapter.setType(type);
		}
		holder.gridView.setNumColumns(numColumns);
		// The page number is set before setAdapter so that the grid reloads its cells from the
		// correct slice of smileys.
		holder.adapter.setPageNo(position);
		holder.gridView.setAdapter(holder.adapter);
		
		return convertView;
	}
	
	class MyOnItemClickListener implements OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Each page's grid has a SmileyAdapter, so the cast finds the page that was tapped.
			SmileyAdapter simpleAdapter = (SmileyAdapter)parent.getAdapter();
			Smiley img = (Smiley)simpleAdapter.getItem(position);
			// the last cell of each page is the delete button
			if (position >= (simpleAdapter.getCount() - 1)) {
				// The delete callback fires whether or not the last cell returned a Smiley.
				if (mOnSmileyItemClickListener != null) {
					mOnSmileyItemClickListener.onDelete();
				}
			}
			else {
				if (mOnSmileyItemClickListener != null && img != null) {
					mOnSmileyItemClickListener.onItemClick(img);
				}
			}
		}
	}
	
	public interface OnSmileyItemClickListener {
		public void onItemClick(Smiley img);
		
		public void onDelete();
	}
	
	/**
	 * Caches one page's grid, inner adapter and listener on the inflated view's tag.
	 */
	class Holder {
		GridView	gridView;
		SmileyAdapter	adapter;
		MyOnItemClickListener	onItemClickListener;
	}
	
}
