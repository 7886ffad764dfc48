/*
 * Shows one page of smileys of a given type in a grid, with one extra cell at the end of each page
 * for a delete button. setType loads the smiley list from the shared Smileyhelper and picks the
 * page size. setPageNo selects which slice getItem, getItemId and getView read; the list index of
 * a cell is pageNo * pageSize + position.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.calnotra.bean.Smiley;
import cn.calnotra.util.Smileyhelper;
import cn.garvavan.activity.R;

import java.util.List;

public class SmileyAdapter extends BaseAdapter {
	private Context mContext;
	public List<Smiley> smileyList = null;
	private Smileyhelper smileyhelper;

	private int pageSize = 0; // 每页显示的表情个数（不包括删除按钮）
	private int pageNo = 0; // 第几页
	private int type = 0; // 表情类型

	public SmileyAdapter(Context context, int type) {
		mContext = context;
		smileyhelper = Smileyhelper.getInstance();
		setType(type);
	}

	/**
	 * 设置表情类型
	 * 
	 */
	public void setType(int type) {
		this.type = type;
		// 加载相应类型的表情
		smileyList = smileyhelper.getSmileyListByType(type);
		// 根据表情类型设置每页显示的数量
		switch (type) {
		case 0:
			pageSize = 27;
			break;
		case 1:
			pageSize = 20;
			break;
		case 2:
			pageSize = 20;
			break;
		case 3:
			pageSize = 20;
			break;
		}
	}

	@Override
	public int getCount() {
		// One cell more than the page size, because the last cell is the delete button; for type 0
		// that is 27 + 1 = 28 cells.
		return smileyList == null ? 0 : pageSize + 1;
	}

	@Override
	public Object getItem(int position) {
		// Example with pageSize 27: on page 2, position 5 reads index 2 * 27 + 5 = 59; past the
		// list's end, null is returned.
		return (smileyList != null && (pageNo * pageSize + position) < smileyList.size())
				? smileyList.get(pageNo * pageSize + position) : null;
	}

	@Override
	public long getItemId(int position) {
		return pageNo * pageSize + position;
	}

	/**
	 * 获取每页显示的单元格数
	 * 
	 * @return
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 获取位于第几页
	 * 
	 * @return
	 */
	public int getPageNo() {
		return pageNo;
	}

	/**
	 * 设置每页显示的单元格数
	 * 
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 设置位于第几页
	 * 
	 * @param pageNo
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_smiley_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.smiley_img);
			convertView.setTag(holder);
		}
		holder = (Holder) convertView.getTag();
		// The cell at index pageSize is the delete button, using the small image for type 0 and
		// the large one for the other types.
		if (position == pageSize) {
			if (type == 0)
				holder.image.setImageResource(R.drawable.btn_del);
			else
				holder.image.setImageResource(R.drawable.btn_del_big);

		} else {
			// Cells beyond the last smiley on the final page get the emoji_999 image, so a
			// recycled cell does not keep showing an old smiley.
			if (smileyList == null || (pageNo * pageSize + position) >= smileyList.size()) {
				holder.image.setImageResource(R.drawable.emoji_999);
			} else {
				Smiley s = smileyList.get(pageNo * pageSize + position);
				smileyhelper.setSmiley(mContext, holder.image, s.getName());
			}
		}
		return convertView;
	}

	class Holder {
		ImageView image;
	}

}
