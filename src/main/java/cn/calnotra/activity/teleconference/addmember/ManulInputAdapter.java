/*
 * Lists manually entered contacts, with a name, a number and a delete icon on each row, and passes
 * delete taps to ManualInputFragment.onClickDeleteBtn with the row position. It holds the caller's
 * list reference, so changes the fragment makes to that list show up after notifyDataSetChanged.
 */
package cn.calnotra.activity.teleconference.addmember;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.teleconference.base.BaseListAdapter;
import cn.calnotra.bean.ContactBean;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Purpose 手动输入号码对话的Adapter
 */
public class ManulInputAdapter extends BaseListAdapter
{

	/**
	 * The empty initial list is replaced by the constructor argument.
	 */
	private List<ContactBean> list = new ArrayList<ContactBean>();
	ManualInputFragment manualInputFragment;

	public ManulInputAdapter(Context context, List<ContactBean> list, ManualInputFragment manualInputFragment)
	{
		super(context);
		this.list = list;
		this.manualInputFragment = manualInputFragment;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ContactBean bean = list.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.tm_item_manul_inputman, null);
			holder = new ViewHolder();
			// Storing the holder before its fields are filled is fine, because only the reference
			// is kept.
			convertView.setTag(holder);
			holder.tv_name = (TextView) convertView.findViewById(R.id.manul_tv_name);
			holder.tv_phonenum = (TextView) convertView.findViewById(R.id.manul_tv_phonenum);
			holder.iv_delete = (ImageView) convertView.findViewById(R.id.manul_iv_delete);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_name.setText(bean.getDisplayName());
		holder.tv_phonenum.setText(bean.getPhoneNum());

		// The listener is set again on each bind and captures the current position, so a recycled
		// row deletes the entry it now shows.
		holder.iv_delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				manualInputFragment.onClickDeleteBtn(position);
			}
		});

		return convertView;
	}

	private static class ViewHolder
	{
		TextView tv_name, tv_phonenum;
		ImageView iv_delete;
	}

}
