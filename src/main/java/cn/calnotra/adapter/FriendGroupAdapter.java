/*
 * Feeds an expandable list with friend groups as parent rows and each group's friend relations as
 * child rows. The adapter keeps its own list of groups: setFriendGroupList copies into it, and
 * refresh copies and then calls notifyDataSetChanged so the list redraws. Group rows render
 * through FriendGroupView from the group bean. Child rows look up each relation's user in
 * UserCacheManager and render that user in FriendView. Group ids are positions and child ids are
 * user ids.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.bean.FriendRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.view.FriendGroupView;
import cn.calnotra.view.FriendView;

import java.util.ArrayList;
import java.util.List;

public class FriendGroupAdapter extends BaseExpandableListAdapter
{
	/**
	 * Copy of the caller's groups, so edits to the caller's list show only after
	 * setFriendGroupList or refresh; it stays null after the context-only constructor until
	 * setFriendGroupList runs.
	 */
	private List<FriendGroupBean> mList = null;
	
	private Context mcontext;
	
	public FriendGroupAdapter(Context act, List<FriendGroupBean> list)
	{
	    // A null list yields an empty adapter rather than a null field.
	    mList = new ArrayList<FriendGroupBean>();
		if(list!=null)
			mList.addAll(list);
		mcontext=act;
	}
	
	public FriendGroupAdapter(Context act)
	{
		mcontext=act;
	}
	
	public FriendGroupBean get(int index)
	{
		return mList==null?null:mList.get(index);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Yields null instead of throwing when the group index is past the end, the group is null,
		// or childPosition is beyond its relations; a group with 3 relations asked for child 3
		// gives null.
		return mList!=null&&groupPosition<mList.size()?
				(mList.get(groupPosition)==null?null:(mList.get(groupPosition).friendRelations.size()<=childPosition?null:mList.get(groupPosition).friendRelations.get(childPosition))):
					null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Stays 0 when the positions do not resolve to a relation, so 0 also means no user.
		long userid=0;
		if(mList!=null&&groupPosition<mList.size() && mList.get(groupPosition)!=null&&mList.get(groupPosition).friendRelations!=null&&mList.get(groupPosition).friendRelations.size()>childPosition)
		{
			FriendRelationBean bean=mList.get(groupPosition).friendRelations.get(childPosition);
			userid=bean.userId;
		}
		return userid; 
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return mList==null?0:mList.get(groupPosition).friendRelations==null?0:mList.get(groupPosition).friendRelations.size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return mList==null?null:mList.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return mList==null?0:mList.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// The id is the index itself, so a group's id changes if the groups are reordered.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		FriendGroupBean friendgroup=mList.get(groupPosition);
		if(convertView == null)
		{
			// Only a missing view is created; a recycled one is cast to FriendGroupView directly.
			convertView=new FriendGroupView(mcontext);
		}
		FriendGroupView groupView=(FriendGroupView)convertView;
        groupView.initComponentValue(friendgroup);
		return convertView;
	}

	/**
	 * Builds a plain TextView whose text sits vertically centred and left aligned.
	 */
	public TextView getTextView(Context c) 
	{
		TextView textView = new TextView(c);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		return textView;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) 
	{
		if(convertView==null)
		{
			convertView=new FriendView(mcontext);
		}
		// When the positions do not resolve to a relation, the view is returned without being
		// refilled.
		if(mList.get(groupPosition)!=null&&mList.get(groupPosition).friendRelations!=null&&mList.get(groupPosition).friendRelations.size()>childPosition )
		{
			FriendRelationBean bean=mList.get(groupPosition).friendRelations.get(childPosition);
			// The row shows the cached profile for the relation's userId, not fields of the
			// relation itself.
			UserInfoBean user=UserCacheManager.getInstance().getUserInfoByUserId(bean.userId);
			FriendView friendView=(FriendView)convertView;
			friendView.initComponentValue(user);
		}
		return convertView;
	}

	
	public void setFriendGroupList(List<FriendGroupBean> list) {
		// Reuses the existing list object when there is one; a null argument just leaves it empty.
		if (mList != null) {
			mList.clear();
			if (list != null)
				mList.addAll(list);
		} else {
			mList = new ArrayList<FriendGroupBean>();
			if (list != null)
				mList.addAll(list);
        }
	}

	public void refresh(List<FriendGroupBean> list) {
		// Data is replaced before notifyDataSetChanged so the redraw reads the new groups.
		setFriendGroupList(list);
		this.notifyDataSetChanged();
	}
}
