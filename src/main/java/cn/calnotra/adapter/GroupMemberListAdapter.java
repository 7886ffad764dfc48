/*
 * Lists group members, each drawn by GroupMemberView from its relation bean. setList copies
 * members into the adapter's own list. Two view types are declared: type 1 is for a member other
 * than the current user whose group, in GroupCacheManager, has a nonzero gid and answers isManager
 * true; every other row is type 0. getView builds the same GroupMemberView for both types.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.data.GlobalVarData;
import cn.calnotra.view.GroupMemberView;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberListAdapter extends BaseAdapter 
{
	private static final String TAG="GroupMemberListAdapter";
	private List<GroupRelationBean> mList;
	private Context mContext;
	
	public GroupMemberListAdapter( Context act) 
	{
		mContext = act;
	}
	public void setList(List<GroupRelationBean> members) {
		if (mList == null) {
			mList = new ArrayList<GroupRelationBean>();
		}
		else {
			mList.clear();
		}
		if (members != null) {
			mList.addAll(members);
		}
	}	
	
	public List<GroupRelationBean> getList() {
		return mList;
	}
	@Override
	public int getCount() 
	{
		
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < 0) {
			position = 0;
		}
		// Negative positions are clamped to 0 and positions past the end give null.
		return mList == null ? null : position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// A null list or an out-of-range position counts as type 0.
		if(mList==null||position>=mList.size())return 0;
		GroupRelationBean bean=mList.get(position);
		// The current user's own row is always type 0 whatever the group says.
		if(bean.userId==GlobalVarData.getInstance().getCurrentUserId())
		  return 0;
		else
		{
			GroupBean group=GroupCacheManager.getInstance().getGroup(bean.gId);
			if(group!=null&&group.gid!=0)
			{
				// The answer comes from the group bean, not the member, so every non-self member
				// of one group gets the same type.
				return group.isManager()?1:0;
			}
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupRelationBean bean = mList.get(position);
		if(convertView==null)
		{
			// One view class serves both types; a recycled view is cast and refilled.
			convertView=new GroupMemberView(mContext);
		}
		GroupMemberView view=(GroupMemberView)convertView;
		view.initComponentValue(bean);
		
		return convertView;
	}	
	
	//Tag
	class HolderView 
	{
		ImageView imageView;
		TextView nameText;
	}

}
