/*
 * Shows a row of avatar cells for a list of users, inflating item_hlistview for each cell and
 * keeping its image and name views in a HolderView tag. The list is held by reference, not copied,
 * so the constructor, setList and later changes to the caller's list act on it directly. A user
 * whose simbaId is 0 gets a placeholder frame; any other user gets an avatar loaded by userid.
 */
package cn.calnotra.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.image.SimbaImageLoader;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 	头像组图的adapter
 *
 */
public class HeadPicAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater inflater;
	List<UserInfoBean> checkUserList=new ArrayList<UserInfoBean>();
	
	public HeadPicAdapter(Activity act,List<UserInfoBean> userList) {
		mContext = act;
		inflater = act.getLayoutInflater();
		// Replaces the empty list from the field initializer with the caller's own list object.
		checkUserList = userList;
	}
	
	public void setList(List<UserInfoBean> userList) {
		checkUserList = userList;
	}
	
	@Override
	public int getCount() {
		return checkUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return checkUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HolderView holerView=null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_hlistview, null);
			ImageView imageView=null;
			TextView tv=null;
			holerView = new HolderView();
			
			imageView = (ImageView) convertView.findViewById(R.id.item_hlistview_iv);
			holerView.mImageView=imageView;
			tv = (TextView) convertView.findViewById(R.id.item_hlistview_tv_name);
			holerView.mTextView=tv;
			
			convertView.setTag(holerView);
			
		} else {
			holerView=(HolderView)convertView.getTag();
		}
		
		UserInfoBean user = checkUserList.get(position);
		// A simbaId of 0 shows the null-head frame and leaves the name view's visibility
		// untouched.
		if(user.simbaId==0)
		{
			holerView.mImageView.setImageResource(R.drawable.i_common_nullhead_frame);
		}
		else
		{
			SimbaImageLoader.displayUnGrayImage(holerView.mImageView,user.userid);
			// The name is hidden only in this branch, so a recycled cell keeps whatever visibility
			// it last had when it shows a placeholder.
			holerView.mTextView.setVisibility(View.GONE);
		}
		 
		return convertView;
		
		
	}
	
class HolderView
{
	public ImageView mImageView;
	public TextView mTextView;
}

}
