/*
 * A header row for a friend group bean, showing the group name and, when enabled, an online/total
 * count. The count flag is fixed by the constructor and read when initComponentValue fills the
 * row.
 */
package cn.calnotra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.im.status.ImStatusCacheManager;
import cn.garvavan.activity.R;

public class FriendGroupView extends LinearLayout {
	private TextView groupNameText;
	private TextView groupCountText;
	private Context mContext;
	private FriendGroupBean friendGroup;
	/**
	 * Defaults to true, so the one-argument constructor shows the count.
	 */
	private boolean isShowUserCount = true;
	
	
	public FriendGroupView(Context context, boolean isShowUserCount) {
		super(context);
		mContext = context;
		this.isShowUserCount = isShowUserCount;
		getView();
	
	}
	
	public FriendGroupView(Context context) {
		super(context);
		mContext = context;
		getView();
	
	}
	
	public void getView(){
		LayoutInflater.from(mContext).inflate(R.layout.adapter_friendlist_group_item, this,true);
		groupNameText = (TextView) findViewById(R.id.friendlist_group_name);
		groupCountText = (TextView) findViewById(R.id.friendlist_group_count);
		
	}
	
	public void initComponentValue(FriendGroupBean friendGroup){
		this.friendGroup = friendGroup;
		groupNameText.setText(friendGroup.groupName);
		if(isShowUserCount)
		{
			if(friendGroup.friendRelations != null)
			{
				// The total is the size of the friend relation list, for example "(2/5)". Without
				// a relation list the row shows "(0)" and no online figure.
				groupCountText.setText(String.format("(%s/%s)", ImStatusCacheManager.getInstance().getFriendGroupOnLineCount(friendGroup.fgId) ,friendGroup.friendRelations.size()));
			}else{
				groupCountText.setText("(0)");
			}
		}else{
			groupCountText.setVisibility(View.GONE);
		}
	}
}
