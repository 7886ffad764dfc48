/*
 * Supplies friend groups to an Android list, drawing each row as a FriendGroupView built with
 * false as its second argument. The adapter keeps its own list: the first constructor and
 * setFriendGroupList copy the given groups into it, so later changes to the caller's list do not
 * show until setFriendGroupList is called again. This class never calls notifyDataSetChanged
 * itself, so the caller must.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.calnotra.bean.FriendGroupBean;
import cn.calnotra.view.FriendGroupView;

import java.util.ArrayList;
import java.util.List;

/**
* 该类描述: 选择好友组适配器
 */
public class SelectFriendGroupAdapter extends BaseAdapter {
    private Context             mContext;
    private List<FriendGroupBean> mList = null;

    /**
     * A null list leaves the adapter empty rather than null.
     */
    public SelectFriendGroupAdapter(Context context, List<FriendGroupBean> friendGroupListList) {
        mList = new ArrayList<FriendGroupBean>();
        if(friendGroupListList != null)
            mList.addAll(friendGroupListList);
        mContext = context;
    }

    public SelectFriendGroupAdapter(Context context) {
        mContext = context;
    }




    public FriendGroupBean get(int index)
    {
        return mList == null?null:mList.get(index);
    }

    /**
     * Reuses the existing list when there is one and clears it first, so the result holds only
     * newList's items; a null newList leaves the adapter empty.
     */
    public void setFriendGroupList(List<FriendGroupBean> newList)
    {
        if (mList != null)
            mList.clear();
        else
            mList = new ArrayList<FriendGroupBean>();

        if (newList != null)
            mList.addAll(newList);
    }


    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        FriendGroupBean friendgroup = mList.get(position);
        // A recycled row is taken to be a FriendGroupView made here, so it is only cast and
        // refilled through initComponentValue.
        if (convertView == null) {
            convertView = new FriendGroupView(mContext,false);
        }
        FriendGroupView friendGroupView = (FriendGroupView) convertView;
        friendGroupView.initComponentValue(friendgroup);
        return convertView;
    }
}
