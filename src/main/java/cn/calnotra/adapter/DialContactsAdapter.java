/*
 * Lists ContactBean entries for the dialer. Each row comes from adapter_dial_contacts and shows a
 * name, a number and a details icon. setFilter stores the typed string, which getView passes to
 * UIHelper to highlight the number and sometimes the name. The details icon carries its row's bean
 * as a tag, and the row's listener reads that tag to open the contact detail screen.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.ContactBean;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.TextUtil;
import cn.calnotra.util.UIHelper;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

public class DialContactsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ContactBean> mList;
	private String filterNum;
	private Context ctx;

	public DialContactsAdapter(Context context, List<ContactBean> list) {
		ctx =  context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	/**
	 * When mList is the list handed to the constructor, clear() empties that same caller-owned
	 * object. None of setList, add or remove calls notifyDataSetChanged.
	 */
	public void setList(List<ContactBean> list) {
		if (this.mList == null) {
			this.mList = new ArrayList<ContactBean>();
		}else {
			this.mList.clear();
		}
		if (list != null) {
			this.mList.addAll(list);
		}
	}
	
	public void add(ContactBean bean)
	{
		mList.add(bean);
	}
	
	public void remove(int position)
	{
		mList.remove(position);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ContactBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Null or empty input is stored as an empty string, so after this call the filter used in
	 * getView is non-null.
	 */
	public void setFilter(String num)
	{
		if(!TextUtil.isEmpty(num))
		    filterNum = num;
		else
			filterNum ="";
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		 DialContactsViewHolder holder ;
		// Views and their listener are created once per recycled row. Later binds only change the
		// icon's tag, so a click acts on the bean bound last.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_dial_contacts, parent, false);
			holder = new DialContactsViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.tv_call_details = (ImageView) convertView.findViewById(R.id.tv_call_details);
			holder.listener = new MyOnClickListener();
			holder.tv_call_details.setOnClickListener(holder.listener);
			convertView.setTag(holder);
		} else {
			holder = (DialContactsViewHolder)convertView.getTag();
		}

		ContactBean bean = mList.get(position);
		holder.name.setText(bean.getDisplayName());
		UIHelper.setFilterStr( holder.number, filterNum, bean.getPhoneNum());
		// The name is highlighted only when getPinyinMapNum contains the filter. For example,
		// "7464" contains "46". Otherwise the plain setText above stands, which also resets a
		// recycled row.
		if(bean.getPinyinMapNum().contains(filterNum))	
			UIHelper.setFilterStrForNameNum( holder.name, filterNum, bean.getDisplayName(),bean.getPinyinMapNum());

		holder.tv_call_details.setTag(bean);
		return convertView;
	}

	public class DialContactsViewHolder {		
		public TextView name;
		public TextView number;	
		public ImageView tv_call_details;
		public MyOnClickListener listener;
	}
	
	class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				ContactBean bean = (ContactBean) v.getTag();
				// The bean comes from the tag set in getView, and contactId becomes a String by
				// concatenation.
				ActivityUtil.toNewContactDeatailActivity(ctx, "contact", bean.displayName, bean.phoneNum, bean.contactId+"");
				
			}
		}
	}
}
