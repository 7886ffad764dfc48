/*
 * Lists search results of three kinds (contacts, groups or discussions, and departments) in one
 * row layout cached through a HolderView tag. Every row shows the result's name. The memo line
 * appears only for contacts, where DepartCacheManager fills it with the department looked up by
 * userid. The icon is chosen by result type.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.SearchResultBean;
import cn.calnotra.bean.GroupBean;
import cn.calnotra.cache.DepartCacheManager;
import cn.calnotra.image.DiscussionImageHelper;
import cn.calnotra.image.SimbaImageLoader;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
	private static final String TAG = "SearchAdapter";

	private List<SearchResultBean> mList;

	private Context mContext;
	private boolean isUnGray = true;
	private int showModule = 0;

	public SearchAdapter(Context context) {
		mContext = context;
	}
	
	public SearchAdapter(Context context,boolean isGray) {
		mContext = context;
		isUnGray = isGray;
	}

	/**
	 * Reuses one list and copies the given entries; null leaves it empty.
	 */
	public void setList(List<SearchResultBean> list) {
		if (mList == null) {
			mList = new ArrayList<SearchResultBean>();
		} else {
			mList.clear();
		}
		if (list != null) {
			mList.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList != null && mList.size() > position ? mList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_search_user_item, null);
			holderView = new HolderView();
			holderView.mImageView = (ImageView) convertView
					.findViewById(R.id.adapter_search_user_item_img_icon);
			holderView.mNameText = (TextView) convertView
					.findViewById(R.id.adapter_search_user_item_text_name);
			holderView.mMemoText = (TextView) convertView
					.findViewById(R.id.adapter_search_user_item_text_memo);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Before setList runs there is nothing to bind, and the row is returned as it was.
		if (mList == null) {
			return convertView;
		}

		// No bounds check here; a null entry leaves the recycled row unchanged.
		SearchResultBean searchResult = mList.get(position);
		if(searchResult == null){
			return convertView;
		}

		// The name is set for every kind; a result type matching no case below keeps the memo
		// visibility and icon of the recycled row.
		holderView.mNameText.setText(searchResult.getName());

		// 0 联系人，1 群组/讨论组，2 部门
		switch (searchResult.type) {
			case SearchResultBean.USERTYPE:
				holderView.mMemoText.setVisibility(View.VISIBLE);
				DepartCacheManager.getInstance().setDepartName(
						searchResult.getUserid(), holderView.mMemoText);
				// Without a user object the default face_male picture is shown.
				if(searchResult.user != null) {
					SimbaImageLoader.displayUnGrayImage(holderView.mImageView, searchResult.user.userid);
				}else{
					holderView.mImageView.setImageResource(R.drawable.face_male);
				}
				break;
			case SearchResultBean.GROUPTYPE:
				holderView.mMemoText.setVisibility(View.GONE);
				// A discussion gets a composite image by gid and a group gets its system icon from
				// pic. A null group or any other group type leaves the previous icon.
				if(searchResult.group != null && searchResult.group.type == GroupBean.DISCUSSIONTYPE){
					DiscussionImageHelper.displayDiscussionImage(holderView.mImageView,
							searchResult.group.gid);
				} else if(searchResult.group != null && searchResult.group.type == GroupBean.GROUPTYPE){
					SimbaImageLoader.displayGroupSystemIcon(holderView.mImageView,
							searchResult.group.pic);
				}
				break;
			case SearchResultBean.DEPARTTYPE:
				holderView.mMemoText.setVisibility(View.GONE);
				SimbaImageLoader.displayDepartSystemIcon(holderView.mImageView);
				break;
		}
		
		return convertView;
	}

	class HolderView {
		ImageView mImageView;
		TextView mNameText;
		TextView mMemoText;
	}
}
