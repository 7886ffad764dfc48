/*
 * Binds a list of phone contacts to rows showing name, number, photo and a letter header, and
 * keeps a map from each initial letter to its first row for the QuickAlphabeticBar. setList
 * rebuilds that map and hands it to the bar. getView draws a header wherever a row's letter
 * differs from the row above, so both expect the list to be sorted by sort key. bindCheck is the
 * hook for the check mark, which is hidden here.
 */
package cn.calnotra.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.teleconference.TmDataTool;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.garvavan.activity.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 手机通讯录列表：按排序键首字母分组显示字母头，配合快速索引条使用
 */
public class AdderssBookAdapter extends BaseAdapter {

	/** 当前的搜索条件 */
	public String filterStr = "";

	protected Context mContext;
	protected LayoutInflater inflater;
	protected List<ContactBean> list;
	/** 行布局 */
	protected int layoutId = R.layout.adapter_adderss_book;
	private QuickAlphabeticBar alpha;
	/**
	 * Maps each letter to its first position; each setList replaces it with a new map rather than
	 * clearing it, and the bar is given the new map.
	 */
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

	public AdderssBookAdapter(Context context, List<ContactBean> list, QuickAlphabeticBar alpha) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.alpha = alpha;
		setList(list);
	}

	/**
	 * 替换数据并重建字母索引（不会通知刷新）
	 */
	public void setList(List<ContactBean> list) {
		// A null list becomes empty; any other list is kept by reference, not copied.
		this.list = list == null ? new ArrayList<ContactBean>() : list;
		// Maps each initial letter to the first position that has it.
		alphaIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < this.list.size(); i++) {
			// Only the first row of each letter is recorded, so keys A, A, B give {A=0, B=2}.
			String key = TmDataTool.getAlpha(this.list.get(i).getSortKey());
			if (!alphaIndexer.containsKey(key)) {
				alphaIndexer.put(key, i);
			}
		}
		if (alpha != null) {
			alpha.setAlphaIndexer(alphaIndexer);
		}
	}

	public void setAlpha(QuickAlphabeticBar alpha) {
		this.alpha = alpha;
		// Needs a non-null bar, which gets the index built by the last setList.
		this.alpha.setAlphaIndexer(alphaIndexer);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated once per recycled row; the holder keeps the child views found here, so
			// later binds skip findViewById.
			convertView = inflater.inflate(layoutId, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.numberText = (TextView) convertView.findViewById(R.id.number);
			holder.tv_check = (TextView) convertView.findViewById(R.id.item_addressbook_tv_check);
			holder.iv = (ImageView) convertView.findViewById(R.id.item_addressbook_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactBean cb = list.get(position);
		holder.nameText.setText(cb.getDisplayName());
		holder.numberText.setText(cb.getPhoneNum());
		setHeadImage(cb, holder.iv);
		bindCheck(holder.tv_check, cb);

		// The letter header shows on the first row of each letter.
		String currentStr = TmDataTool.getAlpha(cb.getSortKey());
		// Row 0 is compared with a single space, so it shows its letter unless that letter is
		// itself a space; rows A, A, B show headers on rows 0 and 2.
		String previewStr = position > 0 ? TmDataTool.getAlpha(list.get(position - 1).getSortKey()) : " ";
		if (!previewStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 勾选标记，通讯录列表不显示
	 */
	protected void bindCheck(TextView tv_check, ContactBean cb) {
		if (tv_check != null) {
			tv_check.setVisibility(View.GONE);
		}
	}

	/**
	 * 有头像的联系人显示头像，否则显示默认头像
	 */
	private void setHeadImage(ContactBean cb, ImageView iv) {
		try {
			// Only contacts with a photo id read from the contacts provider; the stream is closed
			// in finally, and any exception falls back to the default picture.
			if (cb.getPhotoId() > 0) {
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cb.getContactId());
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
						mContext.getContentResolver(), uri);
				try {
					Bitmap contactPhoto = BitmapFactory.decodeStream(input);
					iv.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), contactPhoto));
				} finally {
					if (input != null) {
						input.close();
					}
				}
			} else {
				iv.setBackgroundResource(R.drawable.i_newcontact_default_man);
			}
		} catch (Exception e) {
			iv.setBackgroundResource(R.drawable.i_newcontact_default_man);
		}
	}

	private static class ViewHolder {
		TextView alpha;
		ImageView iv;
		TextView nameText;
		TextView tv_check;
		TextView numberText;
	}
}
