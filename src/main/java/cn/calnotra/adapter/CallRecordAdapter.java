/*
 * Renders call history rows: alternating backgrounds, a date, a display name, the number, and a
 * duration or ring-count line whose text, colour and icon depend on the call type. setList copies
 * the given records into the adapter's own list, and getView binds one record into a recycled
 * ViewHolder. The detail button carries its record as a tag, so the holder's MyOnClickListener can
 * open the contact detail screen with it. For missed calls, seconds are turned into ring counts
 * through getCallTime.
 */
package cn.calnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.bean.CallRecordBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.util.ActivityUtil;
import cn.calnotra.util.CommonUtil;
import cn.calnotra.util.TextUtil;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

public class CallRecordAdapter extends BaseAdapter {

	private static final String TAG = "CallRecordAdapter";
	List<CallRecordBean> mList = null;
	private LayoutInflater inflater;
	Context context;
	String str_out_0 = "未接通";
	/**
	 * Seconds counted as one ring when a missed call's duration is converted; getCallTime divides
	 * by this value.
	 */
	public static int ONE_RING_OF_TIMES = 3;
	public static String UNIT_OF_RING_TIMES = "声";
	public static String RING_TIMES_NOTE = "响铃";

	public CallRecordAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public List<CallRecordBean> getMlist() {
		return mList;
	}

	/**
	 * Keeps one list instance and copies the entries into it, so later changes to the caller's
	 * list do not reach the adapter; null leaves it empty.
	 */
	public void setList(List<CallRecordBean> list) {
		if (mList == null) {
			mList = new ArrayList<CallRecordBean>();
		} else {
			mList.clear();
		}
		if (list != null) {
			mList.addAll(list);
		}
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return (mList != null && position < mList.size()) ? mList.get(position)
				: null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 返回view的类型数量
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * 返回每个Item所对用的view的type，返回值应该在0到getViewTypeCount()之间
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final CallRecordBean bean = mList.get(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_item_callrecord,
					null);
			holder = new ViewHolder();
			holder.v_parent = convertView.findViewById(R.id.parent);
			holder.v_front = convertView.findViewById(R.id.front);
			holder.btn_detail = (ImageView) convertView
					.findViewById(R.id.item_callrecord_btn_detail);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.item_callrecord_tv_date);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.item_callrecord_tv_time);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.item_callrecord_tv_name);
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.item_callrecord_tv_number);
			holder.tv_duration = (TextView) convertView
					.findViewById(R.id.item_callrecord_tv_duration);
			holder.iv_type = (ImageView) convertView
					.findViewById(R.id.item_callrecord_iv_type);

			// Each holder gets its own listener, but the listener reads the record from the
			// button's tag, so it stays correct when the row is reused.
			holder.onClickListener = new MyOnClickListener();
			holder.btn_detail.setOnClickListener(holder.onClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Even positions get dial_list_bg2 and odd ones dial_list_bg; both branches set the
		// drawable so a recycled row never keeps the other stripe.
		if (position % 2 == 0) {
			holder.v_parent.setBackgroundResource(R.drawable.dial_list_bg2);
			holder.v_front.setBackgroundResource(R.drawable.dial_list_bg2);
		} else {
			holder.v_parent.setBackgroundResource(R.drawable.dial_list_bg);
			holder.v_front.setBackgroundResource(R.drawable.dial_list_bg);
		}

		long time = bean.system_time;
		holder.tv_date.setText(CommonUtil.parseDate(time));

		// Records with source 1 show the stored nickname only when it is non-empty and linked to a
		// contact (raw_contact_id not 0), and otherwise the number. Other sources treat nickname
		// as an id and look the name up in UserCacheManager.
		if (bean.source == 1) {
			if (bean.nickname != null && bean.nickname.length() >= 1
					&& bean.raw_contact_id != 0) {
				holder.tv_name.setText(bean.nickname);
			} else {
				holder.tv_name.setText(bean.phone_number);
			}
		} else {
			holder.tv_name.setText(TextUtil.getFliteStr(UserCacheManager
					.getInstance().getUserNameBySimbaId(bean.nickname)));
		}
		holder.tv_number.setText(bean.phone_number);

		String str_duration = CommonUtil.formatLongToTimeStr(bean.call_time);
		// A null or empty call type is handled as an outgoing call, the same as "out"; "in" is
		// incoming, and any other value is drawn as a missed call in red.
		if (bean.call_type == null || bean.call_type.equals("")
				|| bean.call_type.equals("out")) {
			// 呼出：有时长显示时长，否则显示未接通
			if (str_duration.length() > 1) {
				// The duration counts as present when its formatted string is longer than one
				// character. Each branch sets visibility, text and colours again because the row
				// may be recycled from a different call type.
				holder.tv_duration.setVisibility(View.VISIBLE);
				holder.tv_duration.setText(str_duration);
			} else {
				holder.tv_duration.setVisibility(View.VISIBLE);
				holder.tv_duration.setText(str_out_0);
			}
			holder.tv_duration.setTextColor(context.getResources()
					.getColorStateList(R.color.phone_record_number));
			holder.iv_type.setVisibility(View.VISIBLE);
			holder.iv_type.setImageResource(R.drawable.dial_out_btn);
			holder.tv_name.setTextColor(context.getResources()
					.getColorStateList(R.color.black));

		} else if (bean.call_type.equals("in")) {
			// 呼入：有时长才显示
			if (str_duration.length() > 1) {
				holder.tv_duration.setVisibility(View.VISIBLE);
				holder.tv_duration.setText(str_duration);
				holder.tv_duration.setTextColor(context.getResources()
						.getColorStateList(R.color.phone_record_number));
			} else {
				holder.tv_duration.setVisibility(View.GONE);
			}
			holder.iv_type.setImageResource(R.drawable.dial_out_btn);
			// INVISIBLE rather than GONE keeps the icon's space in the layout.
			holder.iv_type.setVisibility(View.INVISIBLE);
			holder.tv_name.setTextColor(context.getResources().getColorStateList(
					R.color.black));
		} else {
			// 未接通
			// 显示响铃次数而不是秒数
			holder.tv_duration.setTextColor(context.getResources()
					.getColorStateList(R.color.red));
			holder.tv_duration.setVisibility(View.VISIBLE);

			// Converts seconds to rings: 10 seconds gives 3 rings, shown as RING_TIMES_NOTE + 3 +
			// UNIT_OF_RING_TIMES.
			int i = getCallTime(bean.call_time);
			if ((i) > 0) {
				holder.tv_duration.setText(RING_TIMES_NOTE + (i)
						+ UNIT_OF_RING_TIMES);
			} else if (bean.call_time > 0) {
				holder.tv_duration.setText(RING_TIMES_NOTE + (1)
						+ UNIT_OF_RING_TIMES);
			} else {
				holder.tv_duration.setVisibility(View.GONE);
			}
			holder.iv_type.setImageResource(R.drawable.dial_out_btn);
			holder.iv_type.setVisibility(View.INVISIBLE);
			holder.tv_name.setTextColor(context.getResources().getColorStateList(
					R.color.red));
		}

		// The detail button's listener reads the record back from this tag.
		holder.btn_detail.setTag(bean);
		return convertView;
	}

	/**
	 * 总秒数除以响一声的秒数，结果限制在1到30之间
	 */
	public int getCallTime(long time) {
		// The cast applies to time before the division, so this is integer division of the
		// truncated seconds: 2 seconds gives 0, which is raised to 1; 200 seconds gives 66, which
		// is capped at 30.
		int i = (int) time / ONE_RING_OF_TIMES;
		if (i < 1) {
			i = 1;
		} else if (i > 30) {
			i = 30;
		}
		return i;
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Source 1 opens the detail screen with "callRecord_phone" and other sources with
			// "callRecord"; both pass the nickname and number.
			if (v.getTag() != null) {
				CallRecordBean bean = (CallRecordBean) v.getTag();
				if (bean.source == 1) {
					ActivityUtil.toNewContactDeatailActivity(context,
							"callRecord_phone", bean.nickname,
							bean.phone_number, "");
				} else {
					ActivityUtil.toNewContactDeatailActivity(context,
							"callRecord", bean.nickname, bean.phone_number, "");
				}
			}
		}

	}

	public class ViewHolder {
		View v_parent;
		View v_front;

		ImageView btn_detail;
		TextView tv_time;
		TextView tv_date;
		TextView tv_name;
		TextView tv_number;
		TextView tv_duration;
		ImageView iv_type;
		MyOnClickListener onClickListener;
	}
}
