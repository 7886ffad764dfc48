/*
 * Lists system messages such as friend, group and guide notices, one row per SysMsgBean, with a
 * title, name, time, content, an avatar and a handling state. The list is set by reference through
 * setList or grown by add and addList, which create it on first use; none of these call
 * notifyDataSetChanged. getView fills a row held by a HolderView and chooses between a cursor
 * image and a result text from isHandler and getResult. It then hands the avatar to
 * displayImageView, which picks an icon by message type.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.GroupBean;
import cn.calnotra.bean.SysMsgBean;
import cn.calnotra.cache.GroupCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

public class SysMsgAdapter extends BaseAdapter {

	protected Context mContext;
	private LayoutInflater mInflater;
	private List<SysMsgBean> list;

	public SysMsgAdapter(Context context) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so add and addList later write into that
	 * same list.
	 */
	public void setList(List<SysMsgBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	public void add(SysMsgBean msg)
	{
		if(list==null)
			list = new ArrayList<SysMsgBean>();
		
		list.add(msg);
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		HolderView hold;
		// A new row inflates the layout once and caches its views in a HolderView tag; recycled
		// rows read that tag back instead of looking the views up again.
		if (arg1 == null) {
			hold = new HolderView();
			arg1 = mInflater.inflate(R.layout.adapter_sysmsg_item, null);
			//title
			hold.mTitleText = (TextView) arg1
					.findViewById(R.id.sysmsg_text_title);
			//show time
			hold.mTimeText = (TextView) arg1
					.findViewById(R.id.sysmsg_text_time);
			//picture
			hold.mFaceImg = (ImageView) arg1.findViewById(R.id.sysmsg_img_face);
			hold.mNameText = (TextView) arg1.findViewById(R.id.sysmsg_text_name);
			hold.mContentText = (TextView) arg1.findViewById(R.id.sysmsg_text_content);
			hold.mResultText = (TextView) arg1.findViewById(R.id.sysmsg_text_result);
			hold.cursorImg = (ImageView) arg1.findViewById(R.id.sysmsg_img_cursor);
			arg1.setTag(hold);
		} else {
			hold = (HolderView) arg1.getTag();
		}

		if (list != null && arg0<=list.size()) {
			SysMsgBean sysMsg = list.get(arg0);
			
			// A null entry leaves the row's views as they were.
			if (sysMsg != null) {
				hold.mTitleText.setText(sysMsg.getTitle());
				hold.mNameText.setText(sysMsg.getName());
				
				hold.mTimeText.setText(sysMsg.getTime());

				hold.mContentText.setText(sysMsg.getContent());
			
				// Messages that need handling show the cursor image while getResult is 0 and the
				// result text once it is not; other messages show neither. Both views' visibility
				// is set on every call because rows are recycled.
				if(sysMsg.isHandler())
				{
					if(sysMsg.getResult() == 0)
					{
						hold.cursorImg.setVisibility(View.VISIBLE);
						hold.mResultText.setVisibility(View.GONE);
					}else
					{
						hold.cursorImg.setVisibility(View.GONE);
						hold.mResultText.setVisibility(View.VISIBLE);
						hold.mResultText.setText(sysMsg.getResultContent());
					}
				}else
				{
					hold.cursorImg.setVisibility(View.GONE);
					hold.mResultText.setVisibility(View.GONE);
				}

				displayImageView(hold.mFaceImg,sysMsg);
			
			}
				
		} else {
			arg1 = null;
		}

		return arg1;
	}

	public void displayImageView(ImageView imageView,SysMsgBean sysMsg)
	{
		if(sysMsg==null)
			return;

        // Friend messages show the sender's avatar by id and name; group messages show the cached
        // group's pic, or icon 0 when the group sysmsg or cached group is missing; guide messages
        // show the system icon; other types leave the image as it was.
        switch (sysMsg.type)
        {
            case SysMsgBean.FRIENDSYSMSGTYPE:
                SimbaImageLoader.displayUnGrayImage(imageView, sysMsg.getSenderId(), sysMsg.getName());
                break;
            case SysMsgBean.GROUPSYSMSGTYPE:
            	if(sysMsg.getGroupSysMsg()!=null)
            	{
        			GroupBean group = GroupCacheManager.getInstance().getGroup(sysMsg.getGroupSysMsg().groupid);
        			
        			if(group!=null)
        			{
        				SimbaImageLoader.displayGroupSystemIcon(imageView, group.pic);
        				// Leaving the switch here means the fallback icon below is used only when
        				// no cached group was found.
        				break;
        			}
            	}
            	
				SimbaImageLoader.displayGroupSystemIcon(imageView,0);
                break;
            case SysMsgBean.GUIDETYPE:
            	SimbaImageLoader.displaySystemMsgIcon(imageView);
                break;
            default:
                break;
        }
	}

	class HolderView {
		ImageView mFaceImg;
		TextView mTimeText;
		TextView mContentText;
		TextView mTitleText;
		TextView mNameText;
		TextView mResultText;
		ImageView cursorImg;
	}

	// 将需要添加的系统消息添加到当前列表中
	public void addList(List<SysMsgBean> receiveList) {
		if (list == null) {
			list = new ArrayList<SysMsgBean>();
		}

		// A null receiveList adds nothing, but the list has still been created.
		if (receiveList != null) {
			list.addAll(receiveList);
		}
	}
}
