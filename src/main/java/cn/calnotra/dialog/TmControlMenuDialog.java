/*
 * Builds a bottom-sheet style menu for one teleconference participant and turns row taps into
 * calls on an OnMenuClickListener. Which constructor is used decides whether contactBean or
 * tmMemberStatusInfo is set. onCreate places the window and then fills a ListView through the
 * inner MenuAdapter. initData picks the number of rows from type and the member's chair and
 * in-conference flags, and getView branches on the same flags to label each row and attach its
 * action. Global labels and actions read the TmCurrentState singleton. Every action row dismisses
 * the dialog after notifying the listener.
 */
package cn.calnotra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.calnotra.activity.teleconference.TmCurrentState;
import cn.calnotra.activity.teleconference.api.beans.TmMemberStatusInfo;
import cn.calnotra.bean.ContactBean;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

public class TmControlMenuDialog extends AlertDialog implements
		android.view.View.OnClickListener {

	private static final String TAG = TmControlMenuDialog.class.getSimpleName();

	private Button cancelBtn;
	private ListView lv;

	/**
	 * Set only by the not-started constructor; read by the MENU_TYPE_tmUnstart_attender rows for
	 * the header text and for removeOneCheck.
	 */
	ContactBean contactBean;

	public static final int MENU_TYPE_tmUnstart_attender = 0;
	public static final int MENU_TYPE_tmStart = 1;
	/**
	 * Compared only against MENU_TYPE_tmUnstart_attender, so any other value takes the
	 * started-conference branches.
	 */
	int type;// 0：未开始 1：已开始

	/**
	 * Set only by the started-conference constructor; its chair and in-conference flags choose
	 * both the row count and the row contents.
	 */
	TmMemberStatusInfo tmMemberStatusInfo;

	/**
	 * Receives every menu action; the row click handlers call it with no null check.
	 */
	OnMenuClickListener clickListener;

	/**
	 * 对话框位置，默认底部
	 */
	private int mOp = Gravity.BOTTOM;

	private Context mContext;

	/**
	 * Started-conference constructor; contactBean stays null, so this form is meant for types
	 * other than MENU_TYPE_tmUnstart_attender.
	 */
	public TmControlMenuDialog(Context context,
			TmMemberStatusInfo tmMemberStatusInfo, int type,
			OnMenuClickListener clickListener) {
		super(context);
		this.clickListener = clickListener;
		this.tmMemberStatusInfo = tmMemberStatusInfo;
		mContext = context;
		this.type = type;
	}

	/**
	 * 通话未开始时的界面
	 * 
	 * @param context
	 * @param contactBean
	 * @param type
	 * @param clickListener
	 */
	public TmControlMenuDialog(Context context, ContactBean contactBean,
			int type, OnMenuClickListener clickListener) {
		// tmMemberStatusInfo stays null here, so with any type other than
		// MENU_TYPE_tmUnstart_attender initData skips the member branches and the menu shows no
		// rows.
		super(context);
		this.contactBean = contactBean;
		mContext = context;
		this.type = type;
		this.clickListener = clickListener;
	}

	/**
	 * setContentView must come before initComponent, because findViewById only finds the views
	 * after the layout is set; initEvent and initData then rely on cancelBtn and lv being filled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tm_dialog_choose_number);
		// 获取Dialog布局
		Window window = getWindow();
		// 设置弹出位置
		if (mOp == Gravity.TOP) {
			window.setGravity(Gravity.TOP);
			// 设置弹出动画
			window.setWindowAnimations(R.style.mystyle_top);
		} else if (mOp == Gravity.LEFT) {
			window.setGravity(Gravity.LEFT);
			// 设置弹出动画
			window.setWindowAnimations(R.style.mystyle_left);
		} else if (mOp == Gravity.RIGHT) {
			window.setGravity(Gravity.RIGHT);
			// 设置弹出动画
			window.setWindowAnimations(R.style.mystyle_right);
		} else {
			window.setGravity(Gravity.BOTTOM);
			// 设置弹出动画
			window.setWindowAnimations(R.style.mystyle_bottom);
		}

		// Edits the window's own attribute object to get a full-width, content-high, slightly
		// translucent dialog with a strong dim behind it.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.95f; // 透明度
		lp.dimAmount = 0.8f; // 黑暗度
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		initComponent();
		initEvent();
		initData();
	}

	private void initComponent() {
		cancelBtn = (Button) this
				.findViewById(R.id.tm_dialogChooseNum_btn_cancel);
		lv = (ListView) this.findViewById(R.id.tm_dialogChooseNum_lv_numbers);
	}

	private void initData() {

		List<Integer> lst_data = new ArrayList<Integer>();

		// Two rows: the contact header and the remove action.
		if (type == MENU_TYPE_tmUnstart_attender) {// 表示拨号界面的移除
			lst_data.add(0);
			lst_data.add(1);
		} else {

			// With a null member the list stays empty, so the adapter never calls getView and
			// never reads the null member.
			if (tmMemberStatusInfo != null) {
				// 是主持人，且以接入会议
				if (tmMemberStatusInfo.isChair()
						&& tmMemberStatusInfo.isInConference()) {
					// Chair already in the conference: four global controls (recording, mute all,
					// theme, ring).
					lst_data.add(0);
					lst_data.add(1);
					lst_data.add(2);
					lst_data.add(3);
				} else if (!tmMemberStatusInfo.isChair()
						&& tmMemberStatusInfo.isInConference()) {// 不是主持人，且以接入会议
					// Non-chair in the conference: header plus four member controls, five rows.
					lst_data.add(0);
					lst_data.add(1);
					lst_data.add(2);
					lst_data.add(3);
					lst_data.add(4);
				} else if (!tmMemberStatusInfo.isChair()
						&& !tmMemberStatusInfo.isInConference()) {// 不是主持人且未接入会议
					// Non-chair not yet in the conference: header plus a call action.
					lst_data.add(0);
					lst_data.add(1);
				} else {
					// Chair not in the conference: a single header row.
					lst_data.add(0);
				}
			}
		}
		// Each stored value equals its index, and the adapter's getView decides everything from
		// the position alone.
		lv.setAdapter(new MenuAdapter(lst_data, mContext));
	}

	private void initEvent() {
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.tm_dialogChooseNum_btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Row labels, colours and click handlers are all worked out from the row position and the
	 * outer dialog's fields, so its branches must line up one-to-one with those in initData.
	 */
	private class MenuAdapter extends BaseAdapter {
		List<Integer> lst_data = new ArrayList<Integer>();

		LayoutInflater inflater = null;
		Context context;
		int color_gray;
		int color_blue;

		public MenuAdapter(List<Integer> lst_data, Context context) {
			if (lst_data != null) {
				// Copies the items into the adapter's own list; a null argument leaves the menu
				// empty.
				this.lst_data.addAll(lst_data);
			}
			this.context = context;
			inflater = LayoutInflater.from(context);
			// Resolves both text colours once, so getView does not look them up again for each
			// row.
			color_gray = context.getResources().getColor(
					R.color.tm_wordcolor_black_currentattendnumber);
			color_blue = context.getResources().getColor(
					R.color.common_tv_blue);
		}

		public int getCount() {
			return lst_data.size();
		}

		public Object getItem(int position) {
			return lst_data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call inflates a new row, then labels it, wires its click handler and picks a
		 * background by its position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = inflater.inflate(R.layout.tm_item_choosenum, parent,
					false);
			View bg = view.findViewById(R.id.tm_itemchoosenum_ll_bg);
			TextView num = (TextView) view
					.findViewById(R.id.tm_itemchoosenum_tv_num);
			TextView icon = (TextView) view
					.findViewById(R.id.tm_itemchoosenum_tv_icon);
			icon.setVisibility(View.GONE);
			// The branch order here must match initData; otherwise a position could fall into a
			// setUI method's default case and show an unlabelled row.
			if (type == MENU_TYPE_tmUnstart_attender) {
				setUI_tmUnstart_attender(view,num,position);
			} else {
				// 已接入会议，并且是主持人
				if (tmMemberStatusInfo.isChair()
						&& tmMemberStatusInfo.isInConference()) {
					setUI_tmstart_ischair_isinconference(view,num,position);
					
				} else if (!tmMemberStatusInfo.isChair()
						&& tmMemberStatusInfo.isInConference()) {// 不是主持人，且以接入会议
					setUI_tmstart_notchair_isinconference(view,num,position);
				} else if (!tmMemberStatusInfo.isChair()
						&& !tmMemberStatusInfo.isInConference()) {// 不是主持人且未接入会议
					setUI_tmstart_notchairNotinconference(view,num,position);
				} else {
					// Chair not in the conference: the single row shows name and phone and gets no
					// click handler.
					num.setText(tmMemberStatusInfo.getMemberName() + "("
							+ tmMemberStatusInfo.getMemberPhone() + ")");
				}
			}

			// Rounded backgrounds by position; for example, with 4 rows position 0 is top, 3 is
			// bottom, and 1 and 2 are middle; with 2 rows only top and bottom are used.
			if (lst_data.size() == 1) {
				bg.setBackgroundResource(R.drawable.x_itemone_bg);
			} else if (lst_data.size() == 2) {
				if (position == 0) {
					bg.setBackgroundResource(R.drawable.x_itemtop_bg);
				} else {
					bg.setBackgroundResource(R.drawable.x_itembottom_bg);
				}
			} else if (lst_data.size() > 2) {
				if (position == 0) {
					bg.setBackgroundResource(R.drawable.x_itemtop_bg);
				} else if (position == lst_data.size() - 1) {
					bg.setBackgroundResource(R.drawable.x_itembottom_bg);
				} else {
					bg.setBackgroundResource(R.drawable.x_itemmiddle_bg);
				}
			}

			return view;
		}
		
		/**
		 * 未开始时的界面
		 * @param convertView
		 * @param num
		 * @param position
		 */
		private void setUI_tmUnstart_attender(View convertView,TextView num,int position)
		{
			// The header row is grey and its click handler is cleared, so tapping it does nothing.
			if (position == 0) {
				num.setText(contactBean.getDisplayName() + "("
						+ contactBean.getPhoneNum() + ")");
				convertView.setOnClickListener(null);
				num.setTextColor(color_gray);
			}
			// The blue row removes this contact through the listener and closes the menu.
			if (position == 1) {
				num.setTextColor(color_blue);
				num.setText("移除");
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clickListener.removeOneCheck(contactBean);
						dismiss();
					}
				});
				
			}
		}
		
		/**
		 * 已开始  自己是主持人的UI
		 * @param convertView
		 * @param num
		 * @param position
		 */
		private void setUI_tmstart_ischair_isinconference(View convertView,TextView num,int position)
		{
			switch (position) {
			case 0:// 录音控制
				// The label reflects the recording state when the row is bound, but the click
				// handler reads it again, so the command sent matches the state at tap time.
				if (!TmCurrentState.getInstance().isRecording()) {
					num.setText("会议录音");
				} else {
					num.setText("取消会议录音");
				}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!TmCurrentState
								.getInstance().isRecording()) {
							clickListener.tmControl("startRecord");
						} else {
							clickListener.tmControl("pauseRecord");
						}
						dismiss();
					}
				});
				break;
			case 1:
				// Same pattern: the label and the command both follow the conference-wide mute
				// flag, sending muteAll or cancelMuteAll.
				if (!TmCurrentState.getInstance()
						.isCurrentTmIsMute()) {
					num.setText("全场禁止发言");
				} else {
					num.setText("取消全场禁止发言");
				}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!TmCurrentState.getInstance()
								.isCurrentTmIsMute()) {
							clickListener.tmControl("muteAll");
						} else {
							clickListener.tmControl("cancelMuteAll");
						}
						dismiss();
					}
				});
				break;
			case 2:
				num.setText("修改会议主题");
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clickListener.tmEditTheme();
						dismiss();
					}
				});
				break;
			case 3:
				// The test is the opposite of the rows above: a true ring flag offers cancelling,
				// a false flag offers opening.
				if (TmCurrentState.getInstance()
						.isCurrentTmIsOpenRing()) {
					num.setText("取消全局彩铃");
				} else {
					num.setText("打开全局彩铃");
				}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (TmCurrentState.getInstance()
								.isCurrentTmIsOpenRing()) {
							clickListener.tmControl("cancelConferenceRing");
						} else {
							clickListener.tmControl("openConferenceRing");
						}
						dismiss();
					}
				});
				break;
			default:
				break;
			}
		}
		
		/**
		 * 不是主持人，未接入时的UI
		 * @param convertView
		 * @param num
		 * @param position
		 */
		private void setUI_tmstart_notchairNotinconference(View convertView,TextView num,int position)
		{
			switch (position) {
			case 0:
				// Same grey, non-clickable header row as the in-conference menu.
				num.setText(tmMemberStatusInfo.getMemberName() + "("
						+ tmMemberStatusInfo.getMemberPhone() + ")");
				num.setTextColor(color_gray);
				convertView.setOnClickListener(null);
				break;
			case 1:
				num.setText("呼叫");
				num.setTextColor(color_blue);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The member id is turned into a String by concatenation before being
						// passed with the invite command.
						clickListener.tmMemberControl(tmMemberStatusInfo
								.getMemberId() + "", "invite");
						dismiss();
					}
				});
				break;
			default:
				break;
			}
		}
		
		/**
		 * 非主持人，已接入时的UI
		 * @param convertView
		 * @param num
		 * @param position
		 */
		private void setUI_tmstart_notchair_isinconference(View convertView,TextView num,int position)
		{
			switch (position) {
			case 0:
				num.setText(tmMemberStatusInfo.getMemberName() + "("
						+ tmMemberStatusInfo.getMemberPhone() + ")");
				num.setTextColor(color_gray);
				convertView.setOnClickListener(null);
				break;
			case 1:
				num.setTextColor(color_blue);
				// isCanListen true means the member can hear, so the row offers setSilence; false
				// offers cancelSetSilence.
				if (tmMemberStatusInfo.isCanListen()) {
					num.setText("静音");
				} else {
					num.setText("取消静音");
				}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (tmMemberStatusInfo.isCanListen()) {
							clickListener.tmMemberControl(tmMemberStatusInfo
									.getMemberId() + "", "setSilence");
						} else {
							clickListener
									.tmMemberControl(tmMemberStatusInfo
											.getMemberId() + "",
											"cancelSetSilence");
						}
						dismiss();
					}
				});
				break;
			case 2:
				// The member's own mute flag picks between the mute and cancelMute commands, both
				// at bind time and at tap time.
				if (!tmMemberStatusInfo.isMute()) {
					num.setText("禁止发言");
				} else {
					num.setText("取消禁止发言");
				}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!tmMemberStatusInfo.isMute()) {
							clickListener
									.tmMemberControl(tmMemberStatusInfo
											.getMemberId() + "", "mute");
						} else {
							clickListener
									.tmMemberControl(tmMemberStatusInfo
											.getMemberId() + "", "cancelMute");
						}
						dismiss();
					}
				});
				break;
			case 3:
				num.setText("收听彩铃");
				num.setText("收听彩铃");
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clickListener.tmMemberControl(tmMemberStatusInfo
								.getMemberId() + "", "openMemberRing");
						dismiss();
					}
				});
				break;
			// The last row of the five-row menu, so it gets the bottom background.
			case 4:
				num.setText("挂断");
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clickListener.tmMemberControl(tmMemberStatusInfo
								.getMemberId() + "", "hangup");
						dismiss();
					}
				});
				break;
			default:
				break;
			}
		
		}

	}

	/**
	 * Every callback is fired just before dismiss; the type strings are the command names passed
	 * by the rows above.
	 */
	public interface OnMenuClickListener {
		/** 会议成员控制 */
		void tmMemberControl(String uid, String type);

		/** 会议全局控制 */
		void tmControl(String type);

		/** 修改会议主题 */
		void tmEditTheme();
		
		/**
		 * 移除号码
		 * @param contactBean
		 */
		void removeOneCheck(ContactBean contactBean);
	}

	public static class Menubean {

	}

}
