/*
 * Binds UserInfoBean rows to a member-picking ListView, grouped under the letter
 * TmDataTool.getAlpha gives for each row's pinyin. setList records where each letter first appears
 * and passes that map to the QuickAlphabeticBar, so the bar can jump to a section. getView draws a
 * letter header on any row whose letter differs from the row above it. In selection mode it asks
 * the listener, by simbaId, which check image to show. The list should already be ordered by
 * letter: otherwise a letter gets several headers while the index keeps only its first row.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.teleconference.TmDataTool;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择成员列表：按拼音首字母分组，选择模式下每行带勾选标记，勾选状态由ConfirmUserSelectListener给出
 */
public class ChooseMemberAdapter extends BaseAdapter {

	/** 当前的搜索条件 */
	public String filterStr = "";

	private Context mContext;
	private LayoutInflater inflater;
	private List<UserInfoBean> mList;
	private QuickAlphabeticBar alpha;
	/**
	 * Letter to the position of its first row. setList builds a new map rather than editing this
	 * one, and hands it to the bar each time.
	 */
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	private ConfirmUserSelectListener mSelectListener;
	/** true 选择模式（显示勾选标记），false 普通列表 */
	private boolean module = true;

	/**
	 * May be built off the main thread: it touches no view.
	 */
	public ChooseMemberAdapter(Context context, List<UserInfoBean> list, QuickAlphabeticBar alpha,
			ConfirmUserSelectListener listener) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.alpha = alpha;
		this.mSelectListener = listener;
		setList(list);
	}

	/**
	 * 替换数据并重建字母索引（不会通知刷新）
	 */
	public void setList(List<UserInfoBean> list) {
		// A null list becomes an empty one, so getCount, getItem and getView never see null.
		mList = list == null ? new ArrayList<UserInfoBean>() : list;
		alphaIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < mList.size(); i++) {
			String key = TmDataTool.getAlpha(mList.get(i).pinyin);
			// Only the first row of each letter is kept. For example, letters A, A, B give {A=0,
			// B=2}.
			if (!alphaIndexer.containsKey(key)) {
				alphaIndexer.put(key, i);
			}
		}
		// The bar may be null at construction; setAlpha can supply it later and receives the same
		// index then.
		if (alpha != null) {
			alpha.setAlphaIndexer(alphaIndexer);
		}
	}

	public void setAlpha(QuickAlphabeticBar alpha) {
		this.alpha = alpha;
		this.alpha.setAlphaIndexer(alphaIndexer);
	}

	public void setModule(boolean module) {
		this.module = module;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids shift when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the holder stored in the tag; only new rows are inflated and looked
		// up.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_choosemember, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.checkText = (TextView) convertView.findViewById(R.id.item_choosemember_tv_check);
			holder.faceImg = (ImageView) convertView.findViewById(R.id.item_addressbook_iv);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserInfoBean user = mList.get(position);
		holder.nameText.setText(TextUtil.getFliteStr(user.getUnitNickName()));
		SimbaImageLoader.displayImage(holder.faceImg, user.userid);

		if (module) {
			holder.checkText.setVisibility(View.VISIBLE);
			// With no listener, every row shows the unchecked image.
			boolean selected = mSelectListener != null && mSelectListener.isSelected(user.simbaId);
			holder.checkText.setBackgroundResource(selected ? R.drawable.i_choosemember_check_1
					: R.drawable.i_choosemember_check_0);
		} else {
			holder.checkText.setVisibility(View.GONE);
		}

		// The letter header shows on the first row of each letter.
		String currentStr = TmDataTool.getAlpha(user.pinyin);
		// The first row is compared with a single space, so its header shows unless its own letter
		// is that space. Rows A, A, B give a header at row 0, none at row 1 and B at row 2.
		String previewStr = position > 0 ? TmDataTool.getAlpha(mList.get(position - 1).pinyin) : " ";
		if (!previewStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else {
			// The header has to be hidden explicitly, since a recycled view may come from a row
			// that showed one.
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds a row's four views in the view tag so that rebinding skips findViewById.
	 */
	private static class ViewHolder {
		TextView alpha;
		TextView checkText;
		ImageView faceImg;
		TextView nameText;
	}

	/**
	 * 由使用者判断某个成员是否已选中
	 */
	public interface ConfirmUserSelectListener {
		/**
		 * Called once per visible row on each bind, so the answer is read fresh every time a row
		 * is drawn.
		 */
		boolean isSelected(int simbaid);
	}
}
