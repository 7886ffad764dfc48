/*
 * Lets the user pick conference members from five tabs that take turns in one content container,
 * with a bottom strip and a confirm button that mirror the selection kept in TmCache. Every
 * selection change, whether it comes from this screen or from the receiver registered in onCreate,
 * goes through onchange, which refreshes the visible tab, the confirm label and the strip. Opened
 * with the invite-new extra, the strip is hidden and onInviteNew asks for confirmation before
 * sending an invite request, whose success or error callback closes the progress dialog. The back
 * key and the title's left button return to the recent tab before closing.
 */
package cn.calnotra.activity.teleconference.addmember;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calnotra.activity.base.BaseFragmentActivity;
import cn.calnotra.activity.teleconference.TmCache;
import cn.calnotra.activity.teleconference.TmCurrentState;
import cn.calnotra.activity.teleconference.api.mediaapi.invitenew.InviteNewControl;
import cn.calnotra.activity.teleconference.api.mediaapi.invitenew.InviteNewParse;
import cn.calnotra.activity.teleconference.history.HistoryFragment;
import cn.calnotra.activity.teleconference.receive.MembersForTmChangeReceiverHandle;
import cn.calnotra.bean.ContactBean;
import cn.calnotra.bean.TmContactRecordBean;
import cn.calnotra.db.DaoFactory;
import cn.calnotra.dialog.custom.ProgressDialogBuilder;
import cn.calnotra.lib.ajax.Ajax;
import cn.calnotra.lib.ajax.OnErrorListener;
import cn.calnotra.lib.ajax.OnSuccessListener;
import cn.calnotra.lib.ajax.Response;
import cn.calnotra.util.DialogUtil;
import cn.calnotra.util.ToastUtils;
import cn.calnotra.view.HorizontalListView;
import cn.garvavan.activity.R;

import java.util.ArrayList;
import java.util.List;

public class AddMemberActivity extends BaseFragmentActivity implements
		OnSuccessListener, OnErrorListener, MembersForTmChangeReceiverHandle.MembersChangeHandle {
	/**
	 * Tab ids: resetTabUI and refreshContentFragment switch on these values.
	 */
	public static final int TYPE_local = 0;
	public static final int TYPE_organizer = 1;
	public static final int TYPE_history = 2;
	public static final int TYPE_input = 3;
	public static final int TYPE_recent = 4;

	public static final String NAME_isInviteNew = "isforresult";// 是否作为邀请新人的一个添加入口

	private int maxMemberCount = 10;

	TextView tv_title;

	ImageView iv_arrow;
	Button btn_right, btn_left;
	private Button btn_sure;
	ManualInputFragment frag_manualInputFragment;// 手动输入
	OrganizerFragment frag_organizerFragment;// 组织架构
	HistoryFragment frag_historyFragment;// 历史记录
	LocalContactsFragment frag_localContactsFragment;// 手机通讯录
	RecentContactsFragment frag_RecentContacts;

	/**
	 * Starts at 5, which is no tab, so the first resetTabUI(TYPE_recent) in initData is not
	 * skipped by its same-page check.
	 */
	private int current_fragType = 5;

	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;

	List<ContactBean> lst_bean = new ArrayList<ContactBean>();// 底部选择的人员信息

	private HorizontalListView hlv_selected;

	MembersForChooseTmPersonAdapter adapter = null;

	/**
	 * Static so that list adapters such as LocalContactsAdapter can read the mode in their click
	 * handlers; each onCreate sets it again from the intent.
	 */
	public static boolean isForInviteNew = false;

	public enum AddResult {
		exist, overstep, success
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tm_activity_addmember);

		mFragmentManager = getSupportFragmentManager();
		isForInviteNew = getIntent().getBooleanExtra(NAME_isInviteNew, false);
		// initTitle and initView must run before initData, because resetTabUI uses the title views
		// and setButtonUI uses btn_sure.
		initTitle();
		initView();
		initData();
		initEvent();

		// Registered only after the views exist, because onchange uses btn_sure and adapter;
		// onDestroy unregisters it.
		receiveHandle = new MembersForTmChangeReceiverHandle(this, this);
		receiveHandle.registerReceive();

	}

	/**
	 * Holds the pending invitee: onInviteNew's dialog fills the name, number and time, and
	 * onSuccess turns it into a chosen contact and a stored record.
	 */
	TmContactRecordBean bean = new TmContactRecordBean();

	/**
	 * A fresh parse object is made for each request so that onSuccess and onError read only this
	 * reply; the progress dialog cannot be cancelled and is dismissed in both callbacks.
	 */
	public void httpInviteNew(String name, String phoneNumber) {

		if (inviteNewControl == null) {
			inviteNewControl = new InviteNewControl(this);
		}
		InviteNewParse = new InviteNewParse();

		pDialog = new ProgressDialogBuilder(this);
		pDialog.isCancelable(false);
		pDialog.isCancelableOnTouchOutside(false);
		inviteNewControl.inviteControl(phoneNumber, name, TmCurrentState
				.getInstance().getCurrentTmKey(), InviteNewParse, this, this);

	}

	public void initView() {

		hlv_selected = (HorizontalListView) findViewById(R.id.addmember_HorizontialListView);
		btn_sure = (Button) findViewById(R.id.addmember_btn_sure);

		adapter = new MembersForChooseTmPersonAdapter(this);

		adapter.setList(TmCache.getChooseTmPersonData());
		setButtonUI();

		hlv_selected.setAdapter(adapter);

		if (isForInviteNew) {
			// 如果是作为一个新人添加结果入口，不显示底部选中人员信息列表
			findViewById(R.id.addmember_view_bottom).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		if (receiveHandle != null) {
			receiveHandle.cancelRegisterReceive();
		}
		super.onDestroy();
	}

	public void initData() {
		resetTabUI(TYPE_recent);
	}

	public void refreshBottom() {

		adapter.notifyDataSetChanged();
	}

	/**
	 * 刷新子fragment的数据
	 * */
	public void refreshContentFragment() {
		// Only the fragment of the current tab is refreshed, and resetTabUI has created it before
		// current_fragType pointed at it.
		switch (current_fragType) {
		case TYPE_local:
			frag_localContactsFragment.refreshListData();
			break;
		case TYPE_organizer:
			frag_organizerFragment.refreshListData();
			break;
		case TYPE_history:
			frag_historyFragment.refreshListData();
			break;
		case TYPE_input:
			frag_manualInputFragment.refreshListData();
			break;
		case TYPE_recent:
			frag_RecentContacts.refreshListData();
			break;
		}

	}

	@Override
	public void initEvent() {

		hlv_selected.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping an item in the bottom strip drops that contact from the shared
				// selection, and onchange then updates the count and the lists.
				ContactBean bean = (ContactBean) adapter.getItem(position);
				TmCache.removeOneFromChooseTmPersonList(bean);

				onchange();
				refreshContentFragment();

			}
		});

		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm does nothing while the selection is empty, even though it is only faded.
				if (TmCache.getChooseTmPersonData().size() > 0) {

					// Merges the selection behind the first start-list entry, which must exist or
					// get(0) throws; e.g. start [A] and chosen [B,C] become start [A,B,C] and
					// chosen [A,B,C], and removing index 0 brings chosen back to [B,C].
					TmCache.getChooseTmPersonData().add(
							0,
							TmCache.getLst_beanForStartTm().get(
									0));
					TmCache.getLst_beanForStartTm().clear();

					TmCache
							.getLst_beanForStartTm()
							.addAll(
									TmCache.getChooseTmPersonData());
					TmCache.getChooseTmPersonData().remove(0);

					MembersForTmChangeReceiverHandle.sendBroad(getActivity());

					finish();
				}
			}
		});

	}

	InviteNewControl inviteNewControl;
	InviteNewParse InviteNewParse;
	ProgressDialogBuilder pDialog;

	@Override
	public void onSuccess(Object data, Response response) {

		// On success the invitee joins the selection, is saved as a contact record and the screen
		// closes; on a failed reply the server's message is shown instead.
		if (InviteNewParse != null && InviteNewParse.isSuccess()) {

			ContactBean contactBean = new ContactBean();
			contactBean.displayName = bean.name;
			contactBean.phoneNum = bean.phoneNumber;

			TmCache.addOneContactBeanToChooseTmPerson(contactBean);

			DaoFactory.getInstance().getmTmContactRecordDao().insert(bean);

			finish();
		} else if (InviteNewParse != null) {
			ToastUtils.display(this, InviteNewParse.getErrMsg());

		}
		pDialog.dismiss();

	}

	@Override
	public void onError(Ajax ajax, Response response) {
		if (InviteNewParse != null) {
			ToastUtils.display(this, InviteNewParse.getErrMsg());
		}
		pDialog.dismiss();

	}

	public void resetCheckManUI() {
	}

	@Override
	public void onBackPressed() {

		// The recent tab is the home page: from any other tab, back returns there instead of
		// leaving.
		if (current_fragType != TYPE_recent) {
			resetTabUI(TYPE_recent);
		} else {
			super.onBackPressed();
		}
	}

	private void initTitle() {
		tv_title = (TextView) findViewById(R.id.title_tv_left);

		iv_arrow = (ImageView) findViewById(R.id.title_btn_arrow);

		tv_title.setText(getResources().getString(R.string.addmember_title));

		btn_right = (Button) findViewById(R.id.title_btn_right);
		btn_right.setText("取消");
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_left = ((Button) this.findViewById(R.id.title_btn_left));
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (current_fragType != TYPE_recent) {
					resetTabUI(TYPE_recent);
				} else {
					finish();
				}
			}
		});
	}

	MembersForTmChangeReceiverHandle receiveHandle;

	/**
	 * Does nothing if the page is already shown; otherwise it lazily creates that tab's fragment
	 * once, reuses it afterwards, and replaces the container content. The cancel button shows only
	 * on the recent tab, and the left button with its arrow only on the other tabs.
	 */
	public void resetTabUI(int currentPage) {

		if (current_fragType != currentPage) {
			current_fragType = currentPage;
			mFragmentTransaction = mFragmentManager.beginTransaction();
			// Hidden for every tab; the TYPE_recent case shows it again.
			btn_right.setVisibility(View.GONE);
			switch (currentPage) {

			case TYPE_local:
				if (frag_localContactsFragment == null) {
					frag_localContactsFragment = new LocalContactsFragment();
				}
				tv_title.setText("手机通讯录");
				btn_left.setVisibility(View.VISIBLE);
				iv_arrow.setVisibility(View.VISIBLE);

				mFragmentTransaction.replace(R.id.addmember_ll_content,
						frag_localContactsFragment);
				break;
			case TYPE_organizer:
				if (frag_organizerFragment == null) {
					frag_organizerFragment = new OrganizerFragment();
				}
				tv_title.setText("单位通讯录");
				btn_left.setVisibility(View.VISIBLE);
				iv_arrow.setVisibility(View.VISIBLE);

				mFragmentTransaction.replace(R.id.addmember_ll_content,
						frag_organizerFragment);
				break;

			case TYPE_history:
				if (frag_historyFragment == null) {
					frag_historyFragment = new HistoryFragment();
				}
				btn_left.setVisibility(View.VISIBLE);
				iv_arrow.setVisibility(View.VISIBLE);
				tv_title.setText("历史记录");

				mFragmentTransaction.replace(R.id.addmember_ll_content,
						frag_historyFragment);

				break;

			case TYPE_input:
				if (frag_manualInputFragment == null) {
					frag_manualInputFragment = new ManualInputFragment();
				}
				tv_title.setText("手工输入");
				btn_left.setVisibility(View.VISIBLE);
				iv_arrow.setVisibility(View.VISIBLE);

				mFragmentTransaction.replace(R.id.addmember_ll_content,
						frag_manualInputFragment);
				break;

			case TYPE_recent:

				tv_title.setText("添加成员");
				if (frag_RecentContacts == null) {
					frag_RecentContacts = new RecentContactsFragment();
				}
				btn_right.setVisibility(View.VISIBLE);
				btn_left.setVisibility(View.INVISIBLE);
				iv_arrow.setVisibility(View.INVISIBLE);

				mFragmentTransaction.replace(R.id.addmember_ll_content,
						frag_RecentContacts);
				break;
			}

			mFragmentTransaction.commit();
		}

	}

	public void getAllCheckManNoDuplicate() {
	}

	/**
	 * Keeps the first of each set of equal items, compared with equals; j runs downward so a
	 * removal never moves an index that is still to be checked. E.g. [a,b,a,c,b]: i=0 removes the
	 * a at index 2, giving [a,b,c,b], and i=1 removes the last b, giving [a,b,c].
	 */
	public static void removeDuplicate(List list) {
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).equals(list.get(i))) {
					list.remove(j);
				}
			}
		}
	}

	@Override
	public void onchange() {
		refreshContentFragment();
		setButtonUI();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void setButtonUI() {
		// The label carries the count, e.g. 3 chosen gives "确定(3)"; at zero the button is dimmed
		// to 0.4 alpha.
		btn_sure.setText("确定" + "(" + TmCache.getChooseTmPersonData().size()
				+ ")");
		if (TmCache.getChooseTmPersonData().size() < 1) {
			btn_sure.setAlpha(0.4f);
		} else {
			btn_sure.setAlpha(1.0f);
		}

	}

	Dialog noteDialog;

	@Override
	public void onInviteNew(final String name, final String phoneNumber) {

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				noteDialog.dismiss();
				noteDialog = null;

				bean.name = name;
				bean.phoneNumber = phoneNumber;
				bean.sysTime = System.currentTimeMillis();

				httpInviteNew(name, phoneNumber);

			}
		};

		noteDialog = DialogUtil.showCancelOrOkDialog(this, null, "确定添加:"
				+ name + phoneNumber + "到会议?", onClickListener);

	}
}
