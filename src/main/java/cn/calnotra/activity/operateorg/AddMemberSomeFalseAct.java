/*
 * Lists the contacts that could not be added, together with the likely reasons. onCreate first
 * reads two intent extras: a list of ContactBean under NAME_data and a list of integer reason
 * codes under NAME_describe. Then it binds ChooseAdapter over the contacts and turns each reason
 * code into text through EosToastStringTool. Each row shows the contact's name, number and system
 * contact photo. The header's right button closes the screen.
 */
package cn.calnotra.activity.operateorg;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.bean.ContactBean;
import cn.calnotra.lib.httpinterface.EosToastStringTool;
import cn.garvavan.activity.R;

import java.io.InputStream;
import java.util.ArrayList;

public class AddMemberSomeFalseAct extends SimbaHeaderOrgActivity {

	/**
	 * Intent extra key; its value must be an ArrayList<ContactBean> of the contacts that failed.
	 */
	public static final String NAME_data = "data";
	/**
	 * 错误原因集合
	 */
	public static final String NAME_describe = "describe";
	private ListView lv_chooselist;
	private ArrayList<ContactBean> listContactBean_choose;
	/**
	 * Starts empty, but initIntentData replaces it with the extra as sent, which is null when the
	 * sender omits NAME_describe.
	 */
	ArrayList<Integer> describe = new ArrayList<Integer>();
	TextView tv_reason;
	private ListAdapter chooseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmembersomefalse);
		// Must run before initComponentValue, because the adapter and the reason text both read
		// the lists taken from the intent.
		initIntentData();
		initComponent();

		initComponentValue();
		initEvent();
		initTitle();
	}

	private void initIntentData() {
		Intent i = getIntent();
		// Unchecked casts: the sender must store ArrayList instances under these keys, or a
		// ClassCastException follows.
		listContactBean_choose = (ArrayList<ContactBean>) i
				.getSerializableExtra(NAME_data);
		describe = (ArrayList<Integer>) i.getSerializableExtra(NAME_describe);
	}

	private void initTitle() {
		mTitleText.setText("添加失败");

		// With the left button hidden, the right "close" button is the only header exit.
		mLeftBtn.setVisibility(View.GONE);
		mRightBtn.setText("关闭");
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setPadding(8, 8, 8, 8);
		mRightBtn.setTextColor(getResources().getColor(R.color.common_tv_blue));
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		lv_chooselist = (ListView) findViewById(R.id.addmembersomefalse_lv_chooseList);
		tv_reason = (TextView) findViewById(R.id.addmembersomefalse_tv_reason);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		chooseAdapter = new ChooseAdapter();
		lv_chooselist.setAdapter(chooseAdapter);
		// Each code adds its text and a ";", so codes [a, b] give "textA;textB;". The text line is
		// set only when reason codes were sent; otherwise the layout's own text stays.
		String reasons = "";
		if (describe != null) {
			for (int s : describe) {
				reasons += EosToastStringTool.getToastString(this, s) + ";";
			}
			tv_reason.setText("以下" + listContactBean_choose.size()
					+ "名成员添加失败，可能的原因:" + reasons);
		}

	}

	@Override
	protected void onRightBtnClick() {
		super.onRightBtnClick();
		// Closing is plain back navigation, so no result is set for the caller.
		onBackPressed();
	}

	public class ChooseAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public ChooseAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			// A missing list shows as an empty list instead of failing.
			return listContactBean_choose == null ? 0
					: listContactBean_choose.size();
		}

		@Override
		public Object getItem(int position) {
			return listContactBean_choose.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is offered, and caches its children in a
			// ViewHolder through setTag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.adapter_choose_contact, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.tv_check = (TextView) convertView
						.findViewById(R.id.item_addressbook_tv_check);
				holder.numberText = (TextView) convertView
						.findViewById(R.id.number);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.item_addressbook_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// This screen shows no index letter and no check mark. INVISIBLE keeps the check's
			// space, so rows stay aligned.
			holder.alpha.setVisibility(View.GONE);
			holder.tv_check.setVisibility(View.INVISIBLE);
			ContactBean cb = listContactBean_choose.get(position);
			setHeadImage(cb, holder.iv);
			holder.nameText.setText(cb.displayName);
			holder.numberText.setText(cb.phoneNum);
			return convertView;
		}

		/**
		 * Shows the contact's system photo when its photo id is above 0. The photo stream is
		 * opened by contact id, and the finally block closes it even if decoding fails. With no
		 * photo, or on any exception along the way, the default head image is used.
		 */
		private void setHeadImage(ContactBean cb, ImageView iv) {
			try {
				if (cb.getPhotoId() > 0) {
					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, cb.getContactId());
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
							getContentResolver(), uri);
					Bitmap contactPhoto;
					try {
						contactPhoto = BitmapFactory.decodeStream(input);
					} finally {
						if (input != null) {
							input.close();
						}
					}
					BitmapDrawable b = new BitmapDrawable(contactPhoto);
					iv.setBackgroundDrawable(b);
				} else {
					iv.setBackgroundResource(R.drawable.i_newcontact_default_man);
				}
				// 联系人头像／
			} catch (Exception e) {
				iv.setBackgroundResource(R.drawable.i_newcontact_default_man);
			}
		}

	}

	/**
	 * Child views of one inflated row, kept in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView alpha;
		TextView nameText;
		TextView tv_check;
		TextView numberText;
		ImageView iv;
	}
}
