/*
 * Backs a list of past conferences. Each row shows the organizer, participant names and count,
 * subject and start time, and can expand to show a nested member list. Expansion is a
 * per-conference isExpand flag toggled by the row's button, which redraws the whole adapter and
 * scrolls the outer list given to setListView. In picking mode, tapping a member flips its
 * selection and mirrors it into the fragment's checked list. In start mode, the start button
 * copies the selected members into TmCache.
 */
package cn.calnotra.activity.teleconference.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activity.teleconference.api.beans.TmConferenceInfo;
import cn.calnotra.activity.teleconference.api.beans.TmMemberInfo;
import cn.calnotra.activity.teleconference.base.BaseListAdapter;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.lib.ToolUtil;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryMeetingAdapter extends BaseListAdapter {
	String tag = "HistoryMeetingAdapter";
	// 数据对象
	List<TmConferenceInfo> lst_conferenceInfo = new ArrayList<TmConferenceInfo>();

	private LayoutInflater mInflater;

	ListView lv;// 历史会议列表

	/**
	 * Set at construction. When false, an expanded row keeps the start button hidden, and member
	 * taps also update the fragment's checked list.
	 */
	public boolean isNeedStartMeeting = true;// false为选中状态

	public HistoryMeetingAdapter(HistoryFragment fragment,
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
	 * Supplies the shared checked-contact list and receives noteCheckChange calls in picking mode.
	 */
	HistoryFragment historyFragment;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TmConferenceInfo info = lst_conferenceInfo.get(position);
		final ItemHolder holder;
		// Only fresh rows are inflated and given an ItemHolder; recycled rows reuse the holder
		// stored as the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tm_item_history_meeting,
					null);
			holder = new ItemHolder();
			holder.tv_organizer = (TextView) convertView
					.findViewById(R.id.itemDeskMeeting_tv_organizer);
			holder.tv_parter = (TextView) convertView
					.findViewById(R.id.itemDeskMeeting_tv_parter);
			holder.tv_parterNum = (TextView) convertView
					.findViewById(R.id.itemDeskMeeting_tv_parterNum);
			holder.tv_theme = (TextView) convertView
					.findViewById(R.id.itemDeskMeeting_tv_theme);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.itemDeskMeeting_tv_title);
			holder.btn_start = (Button) convertView
					.findViewById(R.id.itemHistoryMeeting_btn_start);
			holder.btn_down = (Button) convertView
					.findViewById(R.id.itemHistoryMeeting_btn_down);
			holder.lv = (ListView) convertView
					.findViewById(R.id.itemHistoryMeeting_lv);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// The listener is reattached on every bind so that it captures this row's info and
		// position, not those of the conference the recycled view showed before. setListView must
		// have been called first, because lv is scrolled here.
		holder.btn_down.setOnClickListener(new View.OnClickListener() {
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
		holder.tv_organizer.setText(info.getUserName());// 组织者
		// Removes the first member flagged as chair, then stops, so the count and nested list
		// leave the organizer out; 5 members with one chair show (4人).
		final List<TmMemberInfo> list_members = info.getTmMemberInfos();// 参会成员（含组织者）
		for (int i = 0; i < list_members.size(); i++) {
			TmMemberInfo memb = list_members.get(i);
			if (memb.isChair()) {// 组织者
				list_members.remove(i);
				break;
			}
		}
		holder.tv_parterNum.setText("(" + list_members.size() + "人)");
		holder.tv_parter.setText(getParterStr(info));
		holder.tv_theme.setText(info.getSubject());
		holder.tv_title.setText(getTitle(info));
		holder.tv_title.setTextColor(0xff269DC3);
		// 根据展开状态
		if (info.isExpand) {
			holder.btn_down.setText("收起");

			// An expanded row shows the start button only in start mode; a collapsed row always
			// hides it.
			if (!isNeedStartMeeting) {
				holder.btn_start.setVisibility(View.INVISIBLE);
			} else {
				holder.btn_start.setVisibility(View.VISIBLE);
			}
			// A new SubAdapter is built on each bind over list_members, so nested rows draw the
			// current isSelect flags.
			SubAdapter subAdapter = new SubAdapter(list_members);
			holder.lv.setAdapter(subAdapter);
			holder.lv.setVisibility(View.VISIBLE);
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
			holder.btn_down.setText("查看");
			holder.btn_start.setVisibility(View.INVISIBLE);
			holder.lv.setVisibility(View.GONE);
		}

		// 收集选中的参会人员
		holder.btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shared start list first, so it holds only this conference's selected
				// members, each copied as a new selected ContactBean.
				TmCache.clearLstBeanForStartTm();

				// 添加选中
				for (int i = 0; i < list_members.size(); i++) {
					TmMemberInfo bean = list_members.get(i);
					if (bean.isSelect) {
						ContactBean contactBean = new ContactBean();
						contactBean.isSelect = true;
						contactBean.setDisplayName(bean.getMemberName());
						contactBean.setPhoneNum(bean.getMobile());
						TmCache.addOneContactBeanForStartTm(contactBean);
					}
				}

				// 判断最低参会人员
				if (TmCache.getLst_beanForStartTm().size() < 1) {
					// When nothing is selected only a toast is shown; the cache is left as filled
					// above in either case.
					ToolUtil.toast(context, "参会人员不能少于一人");
				}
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
	 * Prefixes the start time as formatted by ToolUtil.getChinaDate1; getView uses the result as
	 * the row title.
	 */
	private String getTitle(TmConferenceInfo info) {
		return "会议时间： " + ToolUtil.getChinaDate1(info.getStartTimeLong());
	}

	/**
	 * Needed before any expand toggle, since both expand paths scroll this list.
	 */
	public void setListView(ListView lv) {
		this.lv = lv;
	}

	/**
	 * 会议
	 */
	public class ItemHolder {
		TextView tv_title;
		TextView tv_organizer;
		TextView tv_parterNum;
		TextView tv_parter;
		TextView tv_theme;
		Button btn_start;
		Button btn_down;

		ListView lv;
	}

	/**
	 * 参会人员
	 * 
	 */
	public class SubAdapter extends BaseAdapter {
		/**
		 * Holds the same list passed in, so the outer listener's changes to isSelect show up here
		 * after notifyDataSetChanged.
		 */
		List<TmMemberInfo> lst_members = new ArrayList<TmMemberInfo>();

		public SubAdapter(List<TmMemberInfo> lst_members) {
			this.lst_members = lst_members;
		}

		@Override
		public int getCount() {
			return lst_members.size();
		}

		@Override
		public Object getItem(int position) {
			return lst_members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TmMemberInfo info = lst_members.get(position);
			// Inflates a new view on every call and ignores convertView. The left marker uses the
			// selected or unselected drawable according to isSelect.
			convertView = mInflater.inflate(R.layout.tm_subitem_history, null);
			SubItemHolder subHolder;
			subHolder = new SubItemHolder();
			subHolder.tv_left = (TextView) convertView
					.findViewById(R.id.subitemHistory_tv_left);
			subHolder.tv_name = (TextView) convertView
					.findViewById(R.id.subitemHistory_tv_name);
			subHolder.tv_num = (TextView) convertView
					.findViewById(R.id.subitemHistory_tv_num);

			if (info.isSelect) {
				subHolder.tv_left
						.setBackgroundResource(R.drawable.i_global_select_1);
			} else {
				subHolder.tv_left
						.setBackgroundResource(R.drawable.i_global_select_0);
			}
			subHolder.tv_name.setText(info.getMemberName());
			subHolder.tv_num.setText(info.getMobile());

			return convertView;
		}
	}

	/**
	 * Holds the nested row's views; SubAdapter fills a new one on each call and never stores it as
	 * a tag.
	 */
	public class SubItemHolder {
		TextView tv_left;
		TextView tv_name;
		TextView tv_num;
	}
}
