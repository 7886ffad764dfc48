/*
 * Keeps four image views found inside a given view for a discussion avatar. refreshImage hides all
 * four when no group id is set (0); with a non-zero id it looks the group up in GroupCacheManager
 * and reads its member list.
 */
package cn.calnotra.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.GroupRelationBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.garvavan.activity.R;

import java.util.List;

public class DiscussionImageView{

	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private int gid;
	public DiscussionImageView(Context context,View view){
		initView(view);
	}
	
	public void setGid(int gid) {
		this.gid = gid;
	}

	public void initView(View view){
		img1 = (ImageView) view.findViewById(R.id.discussion_img1);
		img2 = (ImageView) view.findViewById(R.id.discussion_img2);
		img3 = (ImageView) view.findViewById(R.id.discussion_img3);
		img4 = (ImageView) view.findViewById(R.id.discussion_img4);
	}
	
	public void refreshImage(){
		// A gid of 0 means no group: all four images become invisible but keep their layout space.
		if(gid != 0){
			GroupBean groupBean = GroupCacheManager.getInstance().getGroup(gid);
			if(groupBean != null){
				List<GroupRelationBean> list = groupBean.getGroupMemberList();
				if(list != null){
					switch(list.size()){
					case 1:
						break;
					case 2:
						
						break;
					case 3:
						break;
					case 4:
						break;
					default :
						break;
					}
				}
			}
		}else{
			img1.setVisibility(View.INVISIBLE);
			img2.setVisibility(View.INVISIBLE);
			img3.setVisibility(View.INVISIBLE);
			img4.setVisibility(View.INVISIBLE);
		}
	}
}
