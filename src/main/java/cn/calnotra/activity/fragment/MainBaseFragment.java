package cn.calnotra.activity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.calnotra.activity.MainActivity;
import cn.calnotra.com.ChannelQuery;
import cn.calnotra.im.msg.MsgQueue;
import cn.garvavan.activity.R;

import de.greenrobot.event.EventBus;

/**
 * Base of the five main tabs. Each tab's layout carries the bottom bar (main_layout_foot); a tap on
 * another tab asks MainActivity to switch, and this tab's own button stays checked in its own bar.
 * fragmentid is set by the subclass to its MainActivity id (1-5).
 */
public class MainBaseFragment extends SimbaHeaderFragment {

	protected int fragmentid;

	protected RadioButton mDialogRbt;
	protected RadioButton mDiscoverRbt;
	protected RadioButton mUnitRbt;
	protected RadioButton mContactRbt;
	protected RadioButton mDialRbt;
	protected TextView mMsgCountText;
	protected ImageView mMsgNoticeImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		mDialogRbt = (RadioButton) view.findViewById(R.id.rbtn_dialog);
		mDiscoverRbt = (RadioButton) view.findViewById(R.id.rbtn_discover);
		mUnitRbt = (RadioButton) view.findViewById(R.id.rbtn_unit);
		mContactRbt = (RadioButton) view.findViewById(R.id.rbtn_contact);
		mDialRbt = (RadioButton) view.findViewById(R.id.rbtn_dial);
		mMsgCountText = (TextView) view.findViewById(R.id.main_text_msgcount);
		mMsgNoticeImg = (ImageView) view.findViewById(R.id.main_iv_msgnotice);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabClick(v.getId());
			}
		};
		mDialogRbt.setOnClickListener(tabListener);
		mDiscoverRbt.setOnClickListener(tabListener);
		mUnitRbt.setOnClickListener(tabListener);
		mContactRbt.setOnClickListener(tabListener);
		mDialRbt.setOnClickListener(tabListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		setMsgCountText();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			setMsgCountText();
		}
	}

	private void tabClick(int viewId) {
		int id;
		switch (viewId) {
		case R.id.rbtn_dialog:
			id = MainActivity.DIALOG_FRAGMENT_ID;
			break;
		case R.id.rbtn_discover:
			id = MainActivity.DISCOVER_FRAGMENT_ID;
			break;
		case R.id.rbtn_unit:
			id = MainActivity.UNIT_FRAGMENT_ID;
			break;
		case R.id.rbtn_contact:
			id = MainActivity.CONTACT_FRAGMENT_ID;
			break;
		case R.id.rbtn_dial:
			id = MainActivity.DIAL_FRAGMENT_ID;
			break;
		default:
			return;
		}
		// The bar belongs to this tab, so its own button is checked again for when it shows.
		checkOwnTab();
		if (id != fragmentid && getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).switchFragment(id);
		}
	}

	private void checkOwnTab() {
		switch (fragmentid) {
		case MainActivity.DIALOG_FRAGMENT_ID:
			mDialogRbt.setChecked(true);
			break;
		case MainActivity.DISCOVER_FRAGMENT_ID:
			mDiscoverRbt.setChecked(true);
			break;
		case MainActivity.UNIT_FRAGMENT_ID:
			mUnitRbt.setChecked(true);
			break;
		case MainActivity.CONTACT_FRAGMENT_ID:
			mContactRbt.setChecked(true);
			break;
		case MainActivity.DIAL_FRAGMENT_ID:
			mDialRbt.setChecked(true);
			break;
		}
	}

	/**
	 * Unread chat messages on the conversation tab; the discover tab's dot for unread notices or
	 * new channels.
	 */
	public void setMsgCountText() {
		if (mMsgCountText == null) {
			return;
		}
		int count = MsgQueue.getInstance().getCount();
		if (count > 0) {
			mMsgCountText.setText(count + "");
			mMsgCountText.setVisibility(View.VISIBLE);
		} else {
			mMsgCountText.setVisibility(View.GONE);
		}
		boolean news = MsgQueue.getInstance().getNoticeMsgCount() > 0
				|| ChannelQuery.getInstance().getNewChannel() > 0;
		mMsgNoticeImg.setVisibility(news ? View.VISIBLE : View.GONE);
	}

	/**
	 * EventBus (posted by ChannelQuery when the channel list has arrived).
	 */
	public void onEventMainThread(Integer event) {
		setMsgCountText();
	}

	@Override
	public void receiveChatMsg() {
		super.receiveChatMsg();
		setMsgCountText();
	}

	@Override
	public void receiveNoticeMsg() {
		super.receiveNoticeMsg();
		setMsgCountText();
	}

	@Override
	public void receiveSysMsg() {
		super.receiveSysMsg();
		setMsgCountText();
	}
}
