/*
 * Shows the organization tree as a flat list mixing group header rows and member rows.
 * getItemViewType marks group nodes as type 1, so the list recycles headers and member rows
 * separately. getView depends on that when it casts a reused view to OrganizationTreeNodeView. The
 * static module value is pushed into every member row on each bind.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.calnotra.bean.TreeNodeBean;
import cn.calnotra.view.OrganizationTreeNodeView;
import cn.garvavan.activity.R;

import java.util.List;

/**
 * 组织机构 分组数据adapter.
 */
public class OrganizationAdapter extends BaseAdapter {

	/** 普通模式 */
	public static final int NORMALMODULE = 0;
	/** 编辑模式 */
	public static final int EDITKODULE = 1;
	
	public static final  int ALLUSERS = 2;
	public static final int ONLINEUSERS = 3;

	/**
	 * Static, so a change affects every instance of this adapter and shows on each row's next
	 * bind.
	 */
	public static int module = NORMALMODULE;

	protected Context mContext;

	/**
	 * Held by reference from setList and returned as-is by getList; nothing is copied.
	 */
	private List<TreeNodeBean> mList;
	public LayoutInflater mInflater;

	public OrganizationAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setList(List<TreeNodeBean> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null && position < mList.size() ? mList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;

		if (mList != null && mList.size() > position) {
			TreeNodeBean node = mList.get(position);

			// 分组节点
			if (node.type == TreeNodeBean.GROUPTYPE) {
				// Non-group nodes and out-of-range positions give 0; any new type must stay below
				// the count of 2 from getViewTypeCount.
				type = 1;
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < mList.size()) {
			TreeNodeBean node = mList.get(position);
			if (node.type == TreeNodeBean.GROUPTYPE) {// 分组
				if (convertView == null) {

					convertView = mInflater.inflate(
							R.layout.layout_treenote_title, null);

				}
				TextView groupNameText = (TextView) convertView
						.findViewById(R.id.treenode_text_groupname);
				// A gid matching neither case leaves the header text from its recycled view.
				switch (node.gid) {
				case TreeNodeBean.COMMONGID:
					groupNameText
							.setText(R.string.department_of_commonly_used);
					break;
				case TreeNodeBean.ORGGID:
					groupNameText.setText(R.string.organizational_structure);
					break;

				}

			} else {

				OrganizationTreeNodeView myView = null;

				if (convertView == null) {
					convertView = myView = new OrganizationTreeNodeView(
							mContext);
				}
				if (myView == null) {
					myView = (OrganizationTreeNodeView) convertView;
				}
				myView.setModele(module);
				myView.setNode(node);
			}
		}

		return convertView;
	}

	public List<TreeNodeBean> getList() {
		return mList;
	}

}
