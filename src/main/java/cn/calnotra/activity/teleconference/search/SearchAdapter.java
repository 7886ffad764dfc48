package cn.calnotra.activity.teleconference.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.teleconference.TmDataTool;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.bean.UserInfoBean;
import cn.calnotra.image.SimbaImageLoader;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the search list from one of three lists, chosen by currentType, which is set by whichever
 * setter ran last; getCount, getItem and getView all branch on it. Each setter copies the given
 * list into one owned by the adapter, and the caller must call notifyDataSetChanged afterwards. In
 * the mixed list, String entries appear as section headers with the person row hidden, and bean
 * entries appear as a name, a number and an avatar.
 */
public class SearchAdapter extends BaseAdapter {
	private static final String TAG = "SearchAdapter";

	private static final int DATATYPE_UserInfoBean = 0;
	private static final int DATATYPE_ContactBean = 1;
	private static final int DATATYPE_Object = 2;

	/**
	 * Defaults to the directory list, so getCount is 0 until a setter runs because mList starts
	 * null.
	 */
	private int currentType = DATATYPE_UserInfoBean;

	private List<UserInfoBean> mList;
	List<ContactBean> mList_Contacts = new ArrayList<ContactBean>();
	/**
	 * Unlike mList, this list is created at construction and is never set to null, which is why
	 * getCount reads its size without a check.
	 */
	List<Object> mList_object = new ArrayList<Object>();

	private Context mContext;

	public SearchAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<UserInfoBean> list) {
		currentType = DATATYPE_UserInfoBean;

		// The list is reused and cleared instead of replaced; a null argument leaves it empty.
		if (mList == null) {
			mList = new ArrayList<UserInfoBean>();
		} else {
			mList.clear();
		}
		if (list != null) {
			mList.addAll(list);
		}
	}

	public void setListObject(List<Object> list) {
		currentType = DATATYPE_Object;

		if (mList_object == null) {
			mList_object = new ArrayList<Object>();
		} else {
			mList_object.clear();
		}
		if (list != null) {
			mList_object.addAll(list);
		}
	}

	public void setListContactBean(List<ContactBean> list) {
		currentType = DATATYPE_ContactBean;

		if (mList_Contacts == null) {
			mList_Contacts = new ArrayList<ContactBean>();
		} else {
			mList_Contacts.clear();
		}
		if (list != null) {
			mList_Contacts.addAll(list);
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		if (currentType == DATATYPE_UserInfoBean) {
			count = mList != null ? mList.size() : 0;
		} else if (currentType == DATATYPE_ContactBean) {
			count = mList_Contacts != null ? mList_Contacts.size() : 0;
		} else {
			// This branch covers the mixed list, headers included, so headers count as rows.
			count = mList_object.size();
		}

		return count;
	}

	@Override
	public Object getItem(int arg0) {
		Object bean = null;
		if (currentType == DATATYPE_UserInfoBean) {
			bean = mList != null && mList.size() >= arg0 ? mList.get(arg0)
					: null;
		} else if (currentType == DATATYPE_ContactBean) {
			bean = mList_Contacts != null && mList_Contacts.size() >= arg0 ? mList_Contacts
					.get(arg0) : null;
		} else {
			bean = mList_object != null && mList_object.size() >= arg0 ? mList_object
					.get(arg0) : null;
		}
		return bean;
	}

	@Override
	public long getItemId(int arg0) {
		// The position serves as the id, so ids are stable only while the list is unchanged.
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		ViewHolder hold = null;
		// Rows are recycled through the ViewHolder tag, so a reused row may last have shown a
		// header or a person.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.tm_item_search, null);
			hold = new ViewHolder();
			hold.tv_name = (TextView) convertView
					.findViewById(R.id.itemSearch_tv_name);
			hold.tv_number = (TextView) convertView
					.findViewById(R.id.itemSearch_tv_number);
			hold.tv_type = (TextView) convertView
					.findViewById(R.id.itemSearch_tv_typename);
			hold.iv_head = (ImageView) convertView
					.findViewById(R.id.itemSearch_iv_headimg);
			hold.view_content = convertView
					.findViewById(R.id.itemSearch_view_content);
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		if (currentType == DATATYPE_UserInfoBean) {
			UserInfoBean bean = mList.get(arg0);
			setUIByUserInfoBean(hold, bean);

		} else if (currentType == DATATYPE_ContactBean) {
			ContactBean bean = mList_Contacts.get(arg0);
			setUIByContactBean(hold, bean);
		} else if (currentType == DATATYPE_Object) {
			Object bean = mList_object.get(arg0);
			// Types are checked here per item, since the mixed list holds headers and both bean
			// types.
			setUIByObject(hold, bean);
		}

		return convertView;
	}

	private void setUIByObject(ViewHolder hold, Object bean) {
		if (bean instanceof String) {
			// A header row shows only the type label and hides the person content.
			hold.tv_type.setVisibility(View.VISIBLE);
			hold.tv_type.setText(bean.toString());
			hold.view_content.setVisibility(View.GONE);

		} else if (bean instanceof ContactBean) {
			ContactBean c = (ContactBean) bean;
			setUIByContactBean(hold, c);
		} else if (bean instanceof UserInfoBean) {
			UserInfoBean c = (UserInfoBean) bean;
			setUIByUserInfoBean(hold, c);
		}
	}

	private void setUIByContactBean(ViewHolder hold, ContactBean bean) {

		hold.tv_name.setText(bean.displayName);
		hold.tv_number.setText(bean.phoneNum);

		// Both bean renderers reset the header label and content visibility, which undoes what a
		// recycled header row left behind.
		hold.tv_type.setVisibility(View.GONE);
		hold.view_content.setVisibility(View.VISIBLE);

		hold.iv_head.setTag(null);
		// The avatar is drawn from the display name, not loaded from an image.
		SimbaImageLoader.displayTextDrawable(hold.iv_head, bean.displayName,
				SimbaApplication.headerOptions);
	}

	private void setUIByUserInfoBean(ViewHolder hold, UserInfoBean bean) {
		hold.tv_type.setVisibility(View.GONE);
		hold.view_content.setVisibility(View.VISIBLE);

		// When the number for this user equals the simbaId, the id is shown once as the number:
		// simbaId 1234 with number "1234" shows name "Ann" and number "1234"; with number "555" it
		// shows "Ann(1234)" and "555".
		if (TmDataTool.getTmAttendPhoneNumber(bean).equals(bean.simbaId + "")) {
			hold.tv_number.setText(bean.simbaId + "");
			hold.tv_name.setText(bean.getNickName());
		} else {
			hold.tv_name.setText(bean.getNickName() + "(" + bean.simbaId + ")");
			hold.tv_number.setText(TmDataTool.getTmAttendPhoneNumber(bean));
		}
		// The avatar is loaded by userid.
		SimbaImageLoader.displayUnGrayImage(hold.iv_head, bean.userid);
	}

	class ViewHolder {
		TextView tv_type;// 用来表示数据的所属区域（例如手机通讯录、单位通讯录）
		ImageView iv_head;
		TextView tv_name, tv_number;
		View view_content;
	}
}
