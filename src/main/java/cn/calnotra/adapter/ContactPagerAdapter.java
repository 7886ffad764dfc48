/*
 * Serves the contact screen's pager with three pages: a FriendGroupLayout at position 0, a
 * GroupLayout at 1 and a DiscussionLayout at 2. Each layout is built the first time its page is
 * instantiated and then kept in a field. Later instantiations and the refresh methods reuse that
 * instance and call initData on it rather than building a new one. Every refresh hook checks its
 * field for null, so it does nothing for a page that has not been instantiated yet.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.calnotra.data.FriendGroupData;
import cn.calnotra.view.DiscussionLayout;
import cn.calnotra.view.FriendGroupLayout;
import cn.calnotra.view.GroupLayout;

/**
 * 联系人主页面adapter
 */
public class ContactPagerAdapter extends PagerAdapter
{
	private static final String TAG = "ContactPagerAdapter";
	private Context mContext;
	protected FriendGroupLayout friendGroupView;
	protected GroupLayout groupView;
	protected DiscussionLayout discussionView;

	public ContactPagerAdapter(Context context){mContext = context;}

	/**
	 * 组织人员module标示
	 */
	public void setFriendGroupModule(int module)
	{
		if (friendGroupView != null)
		{
			friendGroupView.setModule(module);
		}
	}

	@Override
	public View instantiateItem(final ViewGroup container, final int position)
	{
		View convertView = null;

		// The position picks the cached layout. A reused layout is reloaded with initData, and the
		// same object is both added to the container and returned as the page key.
		switch (position)
		{
		case 0:
			if (friendGroupView == null)
			{
				friendGroupView = new FriendGroupLayout(mContext);
			}
			else
			{
				friendGroupView.initData();
			}
			convertView = friendGroupView;
			break;
		case 1:
			if (groupView == null)
			{
				groupView = new GroupLayout(mContext);
			}
			else
			{
				groupView.initData();
			}
			convertView = groupView;
			break;
		case 2:
			if (discussionView == null)
			{
				discussionView = new DiscussionLayout(mContext);
			}
			else
			{
				discussionView.initData();
			}
			convertView = discussionView;
			break;
		default:
			break;
		}
		container.addView(convertView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		return convertView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The key is the layout itself, so it is removed directly. The field still holds it for
		// the next instantiateItem.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public int getCount()
	{
		// This must match the cases handled in instantiateItem, which are positions 0 to 2.
		return 3;
	}

	/** 部门群组刷新完成
	 *
	 */
	public void onGroupRefreshComplete()
	{
		// Group refresh completion goes to both page 1 and page 2.
		if (groupView != null)
		{
			groupView.onRefreshComplete();
		}
		if (discussionView != null)
		{
			discussionView.onRefreshComplete();
		}
	}

	/** 刷新组织人员
	 *
	 */
	public void onRefreshFriendGroup()
	{
		if (friendGroupView != null)
		{
			friendGroupView.initData();
			friendGroupView.onRefreshComplete();
		}
	}


	public void onRefreshGroup()
	{
		if (groupView != null)
		{
			groupView.initData();
			groupView.onRefreshComplete();
		}
	}

	public void onRefreshDiscussion()
	{
		if (discussionView != null)
		{
			discussionView.initData();
			discussionView.onRefreshComplete();
		}
	}

	public void onChatMessageRefresh()
	{
		if (discussionView != null)
			discussionView.refreshMsg();

		if (friendGroupView != null)
			friendGroupView.refreshMsg();

		if (groupView != null)
			groupView.refreshMsg();
	}

	public void onGroupRefresh()
	{
		if (friendGroupView != null)
			friendGroupView.initData();
		if (groupView != null)
			groupView.initData();
	}

	/**
	 * 在线状态改变
	 */
	public void userStatusChange()
	{
		if (friendGroupView != null)
		{
			friendGroupView.initData();
		}
	}

	/**
	 * 刷新好友列表
	 */
	public void onFriendRefreshComplete()
	{
		if (friendGroupView != null)
		{
			// FriendGroupData is called before initData and onRefreshComplete, and only when page
			// 0 exists. With no friend page, the shared data is left untouched.
			FriendGroupData.getInstance().initFriendNodesByDB();
			friendGroupView.initData();
			friendGroupView.onRefreshComplete();
		}
	}
}
