/*
 * Backs a list of past conferences. Each row shows the creation time, participant names and count,
 * the scheduler's mobile and user name, and the duration, and tapping anywhere on the row expands
 * or collapses a nested member list. Expansion lives in each conference's isExpand flag; toggling
 * redraws the whole adapter and scrolls the outer list given by setListView. The nested SubAdapter
 * makes its own ContactBean copies of the members and reads selection from TmCache's choose list
 * rather than from the members. A tap either toggles that list and broadcasts the change or, for a
 * new invite, broadcasts the single contact.
 */
package cn.calnotra.activity.teleconference.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activity.teleconference.TmCommonCache;
import cn.calnotra.activity.teleconference.addmember.AddMemberActivity;
import cn.calnotra.activity.teleconference.api.beans.TmConferenceInfo;
import cn.calnotra.activity.teleconference.api.beans.TmMemberInfo;
import cn.calnotra.activity.teleconference.base.BaseListAdapter;
import cn.calnotra.activity.teleconference.receive.MembersForTmChangeReceiverHandle;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.cache.UserCacheManager;
import cn.calnotra.image.SimbaImageLoader;
import cn.calnotra.lib.ToolUtil;
import cn.calnotra.util.ToastUtils;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryMeetingAdapter2 extends BaseListAdapter {
	String tag = "HistoryMeetingAdapter";
	// 数据对象
	List<TmConferenceInfo> lst_conferenceInfo = new ArrayList<>();

	private LayoutInflater mInflater;

	ListView lv;// 历史会议列表

	/**
	 * Read only by the nested list's item-click listener. False makes that listener mirror member
	 * toggles into the fragment's checked list.
	 */
	public boolean isNeedStartMeeting = true;// false为选中状态

	public HistoryMeetingAdapter2(HistoryFragment fragment,
								  boolean isNeedStartMeeting) {
		super(fragment.getActivity());
		this.historyFragment = fragment;
		mInflater = LayoutInflater.from(context);
		this.isNeedStartMeeting = isNeedStartMeeting;
	}

	@Override
	public int getCount() {
		return lst_conferenceInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return lst_conferenceInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Provides the activity for invite broadcasts and toasts and, in picking mode, the
	 * checked-contact list.
	 */
	HistoryFragment historyFragment;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TmConferenceInfo info = lst_conferenceInfo.get(position);
		final ItemHolder holder;
		// Only fresh rows are inflated and given an ItemHolder; recycled rows reuse the holder
		// stored as the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tm_item_history_meeting2,
					null);
			holder = new ItemHolder();
			holder.tv_members = (TextView) convertView
					.findViewById(R.id.tm_itemHistoryMeeting2_tv_members);
			holder.tv_linesub = (TextView) convertView
					.findViewById(R.id.tm_itemHistoryMeeting2_lineSub);
			holder.tv_createTime = (TextView) convertView
					.findViewById(R.id.tm_itemHistoryMeeting2_tv_date);

			holder.tv_accessnumber = (TextView) convertView
					.findViewById(R.id.tm_itemHistoryMeeting2_tv_accessNumber);
			holder.tv_memberCount = (TextView) convertView
					.findViewById(R.id.tm_itemHistoryMeeting2_tv_memberCount);
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tm_itemHistoryMeeting2_tv_username);

			holder.tv_duration = (TextView) convertView
					.findViewById(R.id.tm_itemHistoryMeeting2_tv_duration);
			holder.iv_arrow = (ImageView) convertView
					.findViewById(R.id.tm_itemHistoryMeeting2_iv_arrow);

			holder.lv = (ListView) convertView
					.findViewById(R.id.tm_itemHistoryMeeting2_lv);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		holder.tv_createTime.setText(info.getCreateFormatDataTime());

		final List<TmMemberInfo> list_members = info.getTmMemberInfos();// 参会成员（含组织者）
		// Removes the first member flagged as chair, then stops, so the count and nested list
		// leave the organizer out; 5 members with one chair show (5-1=4人).
		for (int i = 0; i < list_members.size(); i++) {
			TmMemberInfo memb = list_members.get(i);
			if (memb.isChair()) {// 组织者
				list_members.remove(i);
				break;
			}
		}

		holder.tv_members.setText("参会人:" + getParterStr(info));
		holder.tv_memberCount.setText("(" + list_members.size() + "人)");

		// The access-number field shows the scheduler's mobile, and the user name follows in
		// parentheses.
		holder.tv_accessnumber.setText(info.getScheduserMobile());
		holder.tv_username.setText("("+info.getUserName()+")");

		holder.tv_duration.setText(info.getFormatDuration());

		if (info.isExpand) {
			// An expanded row shows the down arrow, the nested list and its separator line; a
			// collapsed row hides both and shows the left arrow.
			holder.iv_arrow.setBackgroundResource(R.drawable.tm_i_btn_arrowdown);
			// 参与人员
			SubAdapter subAdapter = new SubAdapter(list_members);
			holder.lv.setAdapter(subAdapter);
			holder.lv.setVisibility(View.VISIBLE);
			holder.tv_linesub.setVisibility(View.VISIBLE);
			holder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Flips the member's flag first. In picking mode the new state is then
					// mirrored as a ContactBean built from the member's name and mobile.
					boolean isSelect = list_members.get(arg2).isSelect;
					TmMemberInfo tInfo = list_members.get(arg2);
					tInfo.isSelect = !isSelect;

					if (!isNeedStartMeeting) {
						ContactBean bean = new ContactBean();
						bean.setDisplayName(tInfo.getMemberName());
						bean.setPhoneNum(tInfo.getMobile());
						bean.isSelect = tInfo.isSelect;
						// 历史列表中记录checked ，并维护checklist
						if (bean.isSelect) {
							// If the fragment's list already contains an equal bean, the flip is
							// undone and the tap ends with a toast, without notifying the fragment
							// or redrawing.
							if (historyFragment.getList_beanChecked().contains(
									bean)) {// 已经选中了
								tInfo.isSelect = false;
								ToolUtil.toast(context, "该号码已经选择");
								return;
							} else {
								historyFragment.getList_beanChecked().add(bean);
							}
						} else {
							// Deselecting removes the matching bean from the fragment's list.
							historyFragment.getList_beanChecked().remove(bean);
						}

						// 通知选中状态变化
						historyFragment.noteCheckChange();
						notifyDataSetChanged();
					} else {
						notifyDataSetChanged();
					}
				}
			});
		} else {
			holder.iv_arrow.setBackgroundResource(R.drawable.tm_i_btn_arrowleft);
			holder.lv.setVisibility(View.GONE);
			holder.tv_linesub.setVisibility(View.GONE);
		}

		// The whole row acts as the toggle. The listener is set on every bind so that it captures
		// this row's info and position. Then lv, set by setListView, is scrolled to the row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (info.isExpand) {
					info.isExpand = false;
				} else {
					info.isExpand = true;
				}
				notifyDataSetChanged();
				lv.smoothScrollToPosition(position);
			}
		});
		return convertView;
	}

	/**
	 * Keeps a reference to the caller's list, so later addListConferenceInfo calls append into
	 * that same list.
	 */
	public void setListConferenceInfo(List<TmConferenceInfo> lst_conferenceInfo) {
		this.lst_conferenceInfo = lst_conferenceInfo;
		notifyDataSetChanged();
	}

	public void addListConferenceInfo(List<TmConferenceInfo> lst_conferenceInfo) {
		this.lst_conferenceInfo.addAll(lst_conferenceInfo);
		notifyDataSetChanged();
	}

	/**
	 * Appends each member name followed by a dot: members A and B give "A.B.", and an empty list
	 * gives an empty string.
	 */
	private String getParterStr(TmConferenceInfo info) {
		List<TmMemberInfo> lst = info.getTmMemberInfos();
		String str = "";
		for (int i = 0; i < lst.size(); i++) {
			str += lst.get(i).getMemberName() + ".";
		}
		return str;
	}

	/**
	 * Prefixes the start time as formatted by ToolUtil.getChinaDate1.
	 */
	private String getTitle(TmConferenceInfo info) {
		return "会议时间： " + ToolUtil.getChinaDate1(info.getStartTimeLong());
	}

	/**
	 * Needed before any row toggle, since the toggle scrolls this list.
	 */
	public void setListView(ListView lv) {
		this.lv = lv;
	}

	/**
	 * 会议
	 */
	public class ItemHolder {
		TextView tv_linesub;
		TextView tv_members;
		TextView tv_createTime;

		TextView tv_accessnumber;
		TextView tv_memberCount;
		TextView tv_username;

		TextView tv_duration;
		ImageView iv_arrow;

		ListView lv;

	}

	/**
	 * 参会人员
	 * 
	 */
	public class SubAdapter extends BaseAdapter {
		/**
		 * Stored for reference only; count, items and views all come from list.
		 */
		List<TmMemberInfo> lst_members = new ArrayList<>();

		/**
		 * One ContactBean per member, holding only name and mobile. Checked state is looked up in
		 * TmCache, not kept on these beans.
		 */
		private List<ContactBean> list = new ArrayList<>();

		public SubAdapter(List<TmMemberInfo> lst_members) {
			this.lst_members = lst_members;
			// A null member list leaves the nested adapter empty.
			if (this.lst_members != null) {
				for (TmMemberInfo info : this.lst_members) {
					ContactBean bean = new ContactBean();
					bean.displayName = info.getMemberName();
					bean.phoneNum = info.getMobile();

					list.add(bean);
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ContactBean bean = list.get(position);

			// Inflates a new row on every call without reusing convertView, so the click listener
			// and image are always set on a fresh view.
			convertView = inflater.inflate(R.layout.tm_item_localcontacts,
					parent, false);
			SubItemHolder holder = new SubItemHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.iv_head = (ImageView) convertView
					.findViewById(R.id.itemLocalcontacts_iv_headimg);
			holder.tv_headtag = (TextView) convertView
					.findViewById(R.id.itemLocalcontacts_tv_headtag);
			holder.tv_left = (TextView) convertView
					.findViewById(R.id.itemLocalcontacts_tv_left);
			holder.number = (TextView) convertView.findViewById(R.id.number);

			// The check marker reflects whether TmCache's choose list contains this bean, so it
			// follows any change there after notifyDataSetChanged.
			if (TmCache.isChooseTmPersonListContain(bean)) {
				holder.tv_left
						.setBackgroundResource(R.drawable.tm_i_check_chooseperson_1);
			} else {
				holder.tv_left
						.setBackgroundResource(R.drawable.tm_i_check_chooseperson_0);
			}

			holder.name.setText(bean.getDisplayName());
			holder.number.setText(bean.phoneNum);

			// 企业用户头像
			if (TmCommonCache.isSimbaNumber(bean.phoneNum)) {
				bean.isSimbaNumber = true;
				int sim = Integer.valueOf(bean.phoneNum);
				SimbaImageLoader.displayUnGrayImage(holder.iv_head,
						UserCacheManager.getInstance().getUserIdBySimbaId(sim));
			} else {// 外部用户头像
				// Other numbers get a text avatar drawn from the display name after the view's tag
				// is cleared.
				holder.iv_head.setTag(null);
				SimbaImageLoader.displayTextDrawable(holder.iv_head,
						bean.getDisplayName(),
						SimbaApplication.headerOptions);
			}
			// The header tag and alpha index from the shared contact-row layout are hidden in this
			// list.
			holder.tv_headtag.setVisibility(View.INVISIBLE);
			holder.alpha.setVisibility(View.GONE);

			initEvent(convertView, bean);

			return convertView;
		}

		/**
		 * In invite-new mode, an unchosen contact is broadcast to the fragment's activity and the
		 * choose list is left unchanged, while an already chosen one only shows a toast. Otherwise
		 * the tap toggles the contact in TmCache's choose list, redraws the markers and broadcasts
		 * the change.
		 */
		private void initEvent(View convertView, final ContactBean cb) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AddMemberActivity.isForInviteNew) {// 针对新邀请
						if (!TmCache.isChooseTmPersonListContain(cb)) {
							MembersForTmChangeReceiverHandle
									.sendBroadForInviteNew(
											historyFragment.getActivity(), cb);
						} else {
							ToastUtils.display(
									historyFragment.getActivity(),
									R.string.tm_toast_hadchoose);
						}
					} else {
						if (TmCache.isChooseTmPersonListContain(cb)) {
							TmCache.removeOneFromChooseTmPersonList(cb);
						} else {
							TmCache.getChooseTmPersonData().add(cb);
						}
						notifyDataSetChanged();
						MembersForTmChangeReceiverHandle.sendBroad(context);
					}
				}
			});
		}
	}

	/**
	 * 参会人员对象
	 */
	public class SubItemHolder {
		TextView alpha;
		ImageView iv_head;
		TextView tv_headtag;
		TextView tv_left;
		TextView name;
		TextView number;
	}
}
