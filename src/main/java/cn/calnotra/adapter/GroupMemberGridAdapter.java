/*
 * Fills a grid with group member tiles plus one trailing add-member tile. setList copies the
 * members into the adapter's own list, and getCount adds one slot for the add tile. Each member
 * tile shows a name from the user cache or the member's stored username, along with an avatar
 * loaded by SimbaImageLoader. Tile layouts are inflated once, and their image and text views are
 * kept in a HolderView stored as the view's tag.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberGridAdapter extends BaseAdapter {
	private static final String TAG="GroupMemberGridAdapter";
	private List<GroupRelationBean> mList;
	private Context mContext;
	
	public GroupMemberGridAdapter( Context act) 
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
		if(mList==null)
			return 1;
		int count=mList.size()+1;
		// The extra slot is the add tile and the total is capped at 40: 10 members give 11 tiles,
		// while 45 members give 40 tiles, so only the first 39 members appear. A null list gives 1
		// tile, the add tile alone.
		return count>40?40:count;//返回的数量，要加一个固定值
	}

	@Override
	public Object getItem(int position) {
		if (position < 0) {
			position = 0;
		}
		// The add tile's position returns null, since it has no member.
		return mList == null ? null : position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holerView=null;
		if (convertView == null) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.adapter_groupmember_grid_item, null);
			holerView = new HolderView();
			holerView.imageView = (ImageView)convertView.findViewById(R.id.groupmember_grid_item_img_face);
			holerView.nameText = (TextView)convertView.findViewById(R.id.groupmember_grid_item_text_username);
			
			// The tag keeps the holder so recycled tiles skip findViewById.
			convertView.setTag(holerView);
		} 
		else {
			holerView=(HolderView)convertView.getTag();
		}
		//data
		
		if(position==(getCount()-1))
		{
			// The last position is always the add tile, with its own label and icon.
			holerView.nameText.setText("添加成员");
			holerView.imageView.setImageResource(R.drawable.icon_add_groupmember_bg);
		}
		else if(position<(getCount()-1))
		{
			GroupRelationBean groupmember = mList.get(position);
			if (groupmember != null) 
			{
				UserInfoBean user=UserCacheManager.getInstance().getUserInfoByUserId(groupmember.userId);
				// The cached unit nick name is used only when the cache returns a user whose id
				// matches the member; otherwise the stored username is used.
				if(user!=null&&user.userid==groupmember.userId)
					holerView.nameText.setText(TextUtil.getFliteStr(user.getUnitNickName()));
				else
					holerView.nameText.setText(TextUtil.getFliteStr(groupmember.username));
				SimbaImageLoader.displayUnGrayImage(holerView.imageView, groupmember.userId, groupmember.username);
			}
		}		
		
		return convertView;
	}	
	
	//Tag
	class HolderView 
	{
		ImageView imageView;
		TextView nameText;
	}

}
