/*
 * Adapts a list of GroupRelationBean discussion members to DiscussionMemberView rows. setList
 * copies the given members into a list the adapter owns. getView reuses a recycled
 * DiscussionMemberView and rebinds it with initComponentValue.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.view.DiscussionMemberView;

import java.util.ArrayList;
import java.util.List;

/**
 * 多人讨论组通讯录成员Adapter
 */
public class DiscussionMemberListAdapter extends BaseAdapter
{
	@SuppressWarnings("unused")
	private final static String TAG = "GroupMemberListAdapter";
	private Context mContext;
	private List<GroupRelationBean> mList;
	public DiscussionMemberListAdapter(Context context)
	{
		super();
		mContext = context;
	}

	public void setList(List<GroupRelationBean> members)
	{
		// Before the first setList the list is null and getCount returns 0, so no row is
		// requested.
		if (mList == null)
		{
			mList = new ArrayList<GroupRelationBean>();
		}
		else
		{
			mList.clear();
		}

		if (members != null)
		{
			mList.addAll(members);
		}
	}

	public List<GroupRelationBean> getList()
	{
		return mList;
	}

	@Override
	public int getCount()
	{
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// A negative position is treated as 0, and a position at or past the end returns null. For
		// example, -3 gives the first member and size() gives null.
		if (mList == null)
		{
			return null;
		}

		if (position < 0)
		{
			position = 0;
		}

		if (position >= mList.size())
		{
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		GroupRelationBean bean = mList.get(position);


		if (convertView == null)
		{
			// Only DiscussionMemberView rows are produced, so a recycled convertView is always
			// that type and can be cast.
			convertView = new DiscussionMemberView(mContext);
		}

		DiscussionMemberView grView = (DiscussionMemberView)convertView;
		grView.initComponentValue(bean);

		return convertView;
	}

	class HolderView
	{
		ImageView imageView;
		TextView nameText;
	}
}
