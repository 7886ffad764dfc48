/*
 * Lists fixed entries built from two parallel arrays matched by position: mArrays holds the labels
 * and mRes the icon resource ids. Both arrays are held by reference, and each is read only where
 * the position is within its length.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garvavan.activity.R;

/**
 * 组织机构 第一级 数据adapter.
 */

public class OrgFunAdapter extends BaseAdapter {

	private String[] mArrays;
	private Context mContext;
	private int[] mRes;

	public OrgFunAdapter(Context context, String[] arrays, int[] res) {
		this.mArrays = arrays;
		this.mContext = context;
		this.mRes = res;
	}

	@Override
	public int getCount() {
		// The row count comes from the labels alone; if mRes is shorter, the extra rows keep
		// whatever icon their recycled view last held.
		return mArrays == null ? 0 : mArrays.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object exists; callers work from the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_orgfun_item, null);
			holder = new Holder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.orgfun_item_text_name);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.orgfun_item_image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (mArrays != null && position < mArrays.length) {
			holder.textView.setText(mArrays[position]);
		}

		if (mRes != null && position < mRes.length) {
			holder.icon.setImageResource(mRes[position]);
		}
		return convertView;
	}

	class Holder {
		TextView textView;
		ImageView icon;// 左边图标
	}

}
