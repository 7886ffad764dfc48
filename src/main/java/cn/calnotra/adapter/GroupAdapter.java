package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.ChatContactBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.MessageBean;
import cn.calnotra.bean.SimbaChatMessage;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.cache.LastMsgCacheManager;
import cn.calnotra.im.msg.MsgQueue;
import cn.calnotra.image.DiscussionImageHelper;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.view.DiscussionImageView;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter implements View.OnClickListener {
	private static final String TAG="GroupAdapter";
	private List<GroupBean> mList;
	private Context mContext;
	private int type=0;
	public GroupAdapter( Context act,int type) {
		mContext = act;
		this.type=type;
	}
	public void setList(List<GroupBean> oapGroups) {
		if (mList == null) {
			mList = new ArrayList<GroupBean>();
		}
		else {
			mList.clear();
		}
		if (oapGroups != null) {
			mList.addAll(oapGroups);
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
			convertView=LayoutInflater.from(mContext).inflate(R.layout.adapter_group_item, null);
			holerView = new HolderView();
			holerView.mImageView = (ImageView)convertView.findViewById(R.id.adapter_group_item_img_icon);
			holerView.mGroupNameText = (TextView)convertView.findViewById(R.id.adapter_group_item_text_name);
			holerView.mContentText = (TextView)convertView.findViewById(R.id.adapter_group_item_tv_content);
			holerView.mMsgCountText = (TextView)convertView.findViewById(R.id.adapter_group_item_text_msgcount);
			holerView.mInfoImg = (ImageView)convertView.findViewById(R.id.adapter_group_item_image_info);
			holerView.mMemberCountText = (TextView)convertView.findViewById(R.id.adapter_group_item_text_membercount);
			
			holerView.mInfoImg.setVisibility(View.GONE);
			holerView.mInfoImg.setOnClickListener(this);
			holerView.mImageView.setOnClickListener(this);
			convertView.setTag(holerView);
		} 
		else {
			holerView=(HolderView)convertView.getTag();
		}
		if (mList != null && position < mList.size()) {
			GroupBean group = mList.get(position);
			if (group != null) {
				group = GroupCacheManager.getInstance().getGroup(group.gid);
				holerView.mImageView.setTag(group);
				holerView.mInfoImg.setTag(group);
				holerView.mGroupNameText.setText(TextUtil.getFliteStr(group.groupName));
                holerView.mContentText.setVisibility(View.VISIBLE);
				if(group.type == GroupBean.DISCUSSIONTYPE)//如果为讨论组，则获取讨论组成员的显示名字
				{
					 DiscussionImageHelper.displayDiscussionImage(holerView.mImageView,group.gid);
					 holerView.mContentText.setText(group.getMemberNames());
					
				}
				else
				{
					SimbaImageLoader.displayGroupSystemIcon(holerView.mImageView,group.pic );
					MessageBean msg=LastMsgCacheManager.getInstance().getLastMsg(group.getContact(), getLoadLastMsgListener(holerView.mContentText,group.getContact(),group.broadcast));
					if(msg!=null&&msg instanceof SimbaChatMessage)
					{
						SimbaChatMessage scm=(SimbaChatMessage) msg;
						if(!TextUtil.isEmpty(scm.getLastMsgContent().toString()))
						{
							holerView.mContentText.setText(group.broadcast);
							holerView.mContentText.setText(scm.getLastMsgContent());
						}
						else
							holerView.mContentText.setVisibility(View.GONE);
						
					}
					else
					{
						if(!TextUtil.isEmpty(group.broadcast))
						{
							holerView.mContentText.setText(group.broadcast);
							holerView.mContentText.setVisibility(View.VISIBLE);
						}
						else
							holerView.mContentText.setVisibility(View.GONE);
					}
				}
				
				if( group.getMemberCount()!=0)
				{

					holerView.mMemberCountText.setText(String.format("(%s)",group.getMemberCount()));
                    
				}
					
				else
				{
					holerView.mMemberCountText.setText("");
				}
				int count=MsgQueue.getInstance().getGroupMsgCount(group.gid);
				if(count==0)
				{
					holerView.mMsgCountText.setVisibility(View.INVISIBLE);
				}
				else
				{
					holerView.mMsgCountText.setVisibility(View.VISIBLE);
					holerView.mMsgCountText.setText(count+"");
				}
			}
		}	
		
		return convertView;
	}
	
	public LastMsgCacheManager.LoadLastMsgListenerInterface getLoadLastMsgListener(final TextView contentText,final ChatContactBean contact,final String defStr)
	{
		return new LastMsgCacheManager.LoadLastMsgListenerInterface()
		{

			@Override
			public void refresh(ChatContactBean acontact,
					MessageBean msg) {
				if(acontact==null)return;
				if(contentText.getTag()!=null&&contentText.getTag() instanceof ChatContactBean)
					if(((ChatContactBean)contentText.getTag()).equals(acontact)) 
					{
						if(msg==null)
						{
							if(!TextUtil.isEmpty(defStr))
							{
								contentText.setText(defStr);
								contentText.setVisibility(View.VISIBLE);
							}
							else
								contentText.setVisibility(View.GONE);
						}
						else if(msg instanceof SimbaChatMessage)
						{
							SimbaChatMessage scm=(SimbaChatMessage) msg;
							if(!TextUtil.isEmpty(scm.getLastMsgContent().toString()))
							{
								contentText.setText(scm.getLastMsgContent());
								contentText.setVisibility(View.VISIBLE);
							}
							else
								contentText.setVisibility(View.GONE);
						}
						
					}
			}
			
		};
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.adapter_group_item_img_icon:
		case R.id.adapter_group_item_image_info:
			if(v.getTag()!=null&&v.getTag() instanceof GroupBean)
			{
				GroupBean group=(GroupBean)v.getTag();
				switch(type)
				{
				case 0:
					ActivityUtil.toGroupInfoActivity(mContext,group.gid);
					break;
				case 1:
					ActivityUtil.toDiscussionActivity(mContext,group.gid);
					break;
				}
			}
			break;
		}
		
	}
	
class HolderView
{
	public ImageView mImageView;
	public TextView mGroupNameText,mContentText,mMsgCountText,mMemberCountText;
	public ImageView mInfoImg;
	DiscussionImageView discussionImg;

}
}
