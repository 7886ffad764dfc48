/*
 * Binds UserInfoBean rows into a member picker list: each row shows the nickname, the number from
 * TmDataTool.getTmAttendPhoneNumber, a check mark and an optional letter header. The check mark is
 * re-read on every bind from TmCache, by converting the row to a ContactBean and testing the
 * chosen list, so toggles show up once the list redraws. Tapping a row either broadcasts an invite
 * for one new member, when AddMemberActivity.isForInviteNew is set, or toggles that person in
 * TmCache and broadcasts the change. The alphaIndexer map is passed to the QuickAlphabeticBar
 * through setAlphaIndexer.
 */
package cn.calnotra.activity.teleconference.addmember;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activity.teleconference.TmDataTool;
import cn.calnotra.activity.teleconference.receive.MembersForTmChangeReceiverHandle;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.customview.QuickAlphabeticBar;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalContactsAdapterForUserInfo extends BaseAdapter
{
	public static final int DATA_TYPE_recent = 1;
	public static final int DATA_TYPE_manaul = 2;
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list reference, so remove() also changes the caller's list.
	 */
	private List<UserInfoBean> list_userInfoBean;
	private HashMap<String, Integer> alphaIndexer;
	private QuickAlphabeticBar alpha;
	/**
	 * Stays 0, which matches neither constant above, until setDataType is called.
	 */
	private int dataType = 0;

	public LocalContactsAdapterForUserInfo(Context context,
			List<UserInfoBean> list_userInfoBean, HashMap<String, Integer> alphaIndexer,
			QuickAlphabeticBar alpha)
	{
		this.ctx = context;
		this.inflater = LayoutInflater.from(context);
		this.list_userInfoBean = list_userInfoBean;
		
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (this.list_userInfoBean == null)
			this.list_userInfoBean = new ArrayList<UserInfoBean>();

		// With no bar the constructor returns early, so alphaIndexer stays null even when a map
		// was passed, and a later setAlpha hands null to the bar.
		if (alpha == null)
			return;
		else
		{
			this.alphaIndexer = alphaIndexer;
			this.alpha = alpha;
			if (this.alpha != null)
			{
				this.alpha.setAlphaIndexer(this.alphaIndexer);
			}
		}
	}

	public void setDataType(int type)
	{
		dataType = type;
	}

	/**
	 * The bar must be non-null; it receives whatever index map the constructor stored.
	 */
	public void setAlpha(QuickAlphabeticBar alpha)
	{
		this.alpha = alpha;
		this.alpha.setAlphaIndexer(this.alphaIndexer);
	}

	@Override
	public int getCount()
	{
		return list_userInfoBean.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list_userInfoBean.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids shift after remove().
		return position;
	}

	/**
	 * Does not notify the list; the caller must call notifyDataSetChanged afterwards.
	 */
	public void remove(int position)
	{
		list_userInfoBean.remove(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder mHolder;

		// Only a fresh row is inflated and its views looked up; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.tm_item_localcontacts, null);

			mHolder = new ViewHolder();

			mHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			mHolder.name = (TextView) convertView.findViewById(R.id.name);
			mHolder.iv_head = (ImageView) convertView.findViewById(R.id.itemLocalcontacts_iv_headimg);
			mHolder.tv_headtag = (TextView) convertView.findViewById(R.id.itemLocalcontacts_tv_headtag);
			mHolder.tv_left = (TextView) convertView.findViewById(R.id.itemLocalcontacts_tv_left);
			mHolder.number = (TextView) convertView.findViewById(R.id.number);

			convertView.setTag(mHolder);
		}
		else
			mHolder = (ViewHolder) convertView.getTag();

		final UserInfoBean cb = list_userInfoBean.get(position);

		final String name = cb.getNickName();
		mHolder.name.setText(name);
		mHolder.number.setText(TmDataTool.getTmAttendPhoneNumber(cb));
		mHolder.tv_headtag.setVisibility(View.INVISIBLE);

		if (TmCache.isChooseTmPersonListContain(TmDataTool.convertBeanToContactBean(cb)))
			mHolder.tv_left.setBackgroundResource(R.drawable.tm_i_check_chooseperson_1);
		else
			mHolder.tv_left.setBackgroundResource(R.drawable.tm_i_check_chooseperson_0);

		// A header shows when the pinyin initial differs from the previous row's, e.g. previous
		// "A" and current "B" shows "B". The first row compares against a single space, so it
		// shows a header unless getAlpha returns that same string.
		String currentStr = TmDataTool.getAlpha(cb.pinyin);
		String previewStr;
		if ((position - 1) >= 0)
			previewStr = TmDataTool.getAlpha(list_userInfoBean.get(position - 1).pinyin);
		else
			previewStr = " ";

		if (!previewStr.equals(currentStr))
		{
			mHolder.alpha.setVisibility(View.VISIBLE);
			mHolder.alpha.setText(currentStr);
		}
		else
			mHolder.alpha.setVisibility(View.GONE);

		SimbaImageLoader.displayUnGrayImage(mHolder.iv_head, cb.userid);
		
		// The listener is attached again on every bind, so a recycled row acts on its current bean
		// rather than on the one it first showed.
		initEvent(convertView, cb);

		return convertView;
	}

	private void initEvent(View convertView, final UserInfoBean cb)
	{
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				ContactBean bean = TmDataTool.convertBeanToContactBean(cb);
				// Invite mode never changes TmCache here: it broadcasts the invite, or shows a
				// toast if the person is already chosen, and returns before the toggle below.
				if (AddMemberActivity.isForInviteNew)
				{
					// 加新人
					if (!TmCache.isChooseTmPersonListContain(bean))
						MembersForTmChangeReceiverHandle.sendBroadForInviteNew(ctx, bean);
					else
						ToastUtils.display(ctx, R.string.tm_toast_hadchoose);

					return;
				}

				if (TmCache.isChooseTmPersonListContain(bean))
				{
					TmCache.removeOneFromChooseTmPersonList(bean);// 去除选择状态
				}
				else
				{
					// New picks go to index 0, so the chosen list keeps the most recent first.
					TmCache.getChooseTmPersonData().add(0, bean);// 加入已选择
				}

				// 广播
				MembersForTmChangeReceiverHandle.sendBroad(ctx);
			}
		});
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private static class ViewHolder
	{
		TextView alpha, name, number;
		ImageView iv_head;
		public TextView tv_headtag;
		TextView tv_left;
	}
}
