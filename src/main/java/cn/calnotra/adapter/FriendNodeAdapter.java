/*
 * Shows a flat list of friend nodes in which each node is drawn either as a group header or as a
 * user row, chosen by node.mType. setList copies the nodes into the adapter's own list, and
 * setModule stores an int that is handed to every setNode call. getView reuses convertView only if
 * it is already the needed view class, otherwise it builds a FriendGroupNodeView or a
 * UserNodeView.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.calnotra.bean.FriendNodeBean;
import cn.calnotra.view.FriendGroupNodeView;
import cn.calnotra.view.UserNodeView;

import java.util.ArrayList;
import java.util.List;

public class FriendNodeAdapter extends BaseAdapter  {
	private static final String TAG="GroupAdapter";
	/**
	 * Null until the first setList, so getCount reports 0 before that.
	 */
	private List<FriendNodeBean> mList;
	private Context mContext;
	/**
	 * Passed unchanged to each row's setNode; set it before the list redraws so rows pick it up.
	 */
	private int module;
	
	public FriendNodeAdapter( Context act) {
		mContext = act;
	}
	public void setList(List<FriendNodeBean> friendgroups) {
		if (mList == null) {
			mList = new ArrayList<FriendNodeBean>();
		}
		else {
			mList.clear();
		}
		if (friendgroups != null) {
			mList.addAll(friendgroups);
		}
	}	

	
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < 0) {
			position = 0;
		}
		// Negative positions are clamped to 0 and positions past the end give null, so -2 returns
		// the first node.
		return mList == null ? null : position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every item id is 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	   if(position<mList.size())
	   {
   		FriendNodeBean node=mList.get(position);
   		
   		if(node!=null)
   		{
   			switch(node.mType)
   			{
   			case FriendNodeBean.GROUP_NODE:  //组节点
   			case FriendNodeBean.MYDEVICEGROUP_NODE:
   				FriendGroupNodeView groupView;
   				// The list mixes two view classes, so a recycled view may be the other kind; a
   				// header view offered for a user row is replaced, not reused.
   				if(convertView != null && convertView instanceof FriendGroupNodeView)
   					groupView=(FriendGroupNodeView)convertView;
   				else
   				{
   					convertView=new FriendGroupNodeView(mContext);
   					groupView=(FriendGroupNodeView)convertView;
   				}
   				groupView.setNode(node,module);

   				break;
   			case FriendNodeBean.USER_NODE: //用户节点
   			case FriendNodeBean.MYDEVICE_NODE:
   				UserNodeView userView;
   				if(convertView != null && convertView instanceof UserNodeView)
           			userView = (UserNodeView)convertView;
           		else
           		{
           			convertView = new UserNodeView(mContext);
           			userView = (UserNodeView) convertView;
           		}
   				userView.setNode(node,module);

   				break;
   				
   			}
   		}
	   }
		
		// Null nodes, other node types and positions past the end return convertView as given,
		// which may be null.
		return convertView;
	}
	public List<FriendNodeBean> getList() {
		return mList;
	}
	public void setModule(int module) {
		this.module = module;
	}
	
	

}
