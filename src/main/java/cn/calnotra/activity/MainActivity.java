/*
 * Hosts the main tabs as fragments in R.id.content beside a sliding menu. switchFragment hides
 * every known fragment, then shows or adds the requested one, tagged with its numeric id as a
 * string. It also records which page is current and which main tab was last shown, and the back
 * key uses these to return from settings or about to that tab. A manager query through
 * JudgeManagerControl is retried every 1.5 s while the network is up, stopped on network loss or
 * destroy, and restarted on reconnect when it has not succeeded. Each resume registers a VoIP
 * registration receiver, which pause removes, and schedules a version update.
 */
package cn.calnotra.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.calnotra.activity.base.BaseFragmentActivity;
import cn.calnotra.activity.fragment.AboutSimbaFragment;
import cn.calnotra.activity.fragment.ContactFragment;
import cn.calnotra.activity.fragment.DialFragment;
import cn.calnotra.activity.fragment.DialogFragment;
import cn.calnotra.activity.fragment.DiscoverFragment;
import cn.calnotra.activity.fragment.OrganizationFragment;
import cn.calnotra.activity.fragment.SetFragment;
import cn.calnotra.adapter.OrganizationAdapter;
import cn.calnotra.dialog.ExitDialog;
import cn.calnotra.lib.httpinterface.ismanager.JudgeManagerControl;
import cn.calnotra.receiver.ConnectivityReceiverHandle;
import cn.calnotra.receiver.VoipRegistReceiverHandle;
import cn.calnotra.util.NetWorkUtils;
import cn.calnotra.util.SharePrefs;
import cn.calnotra.util.VersionUpdateHelper;
import cn.garvavan.activity.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MainActivity extends BaseFragmentActivity implements
		VoipRegistReceiverHandle.VoipRegistStateBackHandle,ConnectivityReceiverHandle.ConnectivityCallBackHandle {
	public static final String TAG = "MainActivity";
	
	/**
	 * Marks mCurreentFragmentId while one of the main tabs (ids 1–5) is showing; no fragment uses
	 * this id.
	 */
	public static final int MAINTABID = 7;
	public static final String CHILDID = "chldid";
	public static final String DIALOG_TAG = "first";
	public static final String CONTACT_TAG = "second";
	public static final String UNIT_TAG = "five";
	public static final String EIGHT_INTENT_TAG = "eight";
	/**
	 * Fragments are tagged with their id as a string, e.g. "8", so they can be found again after a
	 * restore.
	 */
	public static final int SET_FRAGMENT_ID = 8;

	public void onActivityCreate() {
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().getDecorView().setBackgroundDrawable(null);
	}

	public static final String SET_TAG = "six";
	public static final String ABOUT_TAG = "sever";
	public static final String PHONE_TAG = "four";
	public static final String DIAL_TAG = "three";

	public static final int DIALOG_FRAGMENT_ID = 1;
	public static final int DISCOVER_FRAGMENT_ID = 2;
	public static final int UNIT_FRAGMENT_ID = 3;
	public static final int CONTACT_FRAGMENT_ID = 4;
	public static final int DIAL_FRAGMENT_ID = 5;
	public static final int ABOUT_FRAGMENT_ID = 6;
	
	/**
	 * Holds MAINTABID for main tabs, or 6 or 8 while about or settings is shown.
	 */
	public int mCurreentFragmentId;
	/**
	 * The last main tab shown, which is where the back key returns from settings or about.
	 */
	public int mPreFragmentId = -1;
	
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	private DiscoverFragment mDiscoverFragment;
	private DialogFragment mDialogFragment;
	private ContactFragment mContactFragment;
	private DialFragment mDialFragment;
	private SetFragment mSetFragment;
	private AboutSimbaFragment mAboutSimbaFragment;

	private LinearLayout contain;

	private VoipRegistReceiverHandle voipRegistReceive;
	
	/**
	 * The handler's "what" code for retrying the manager query.
	 */
	public static final int MessageWhatCode = 1;
	private OrganizationFragment mOrganizationFragment;
	
	/**
	 * Created and registered in initComponent, then unregistered in onDestroy.
	 */
	ConnectivityReceiverHandle conReceiveHandle = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// initStatus and switchFragment depend on this manager, so it must be set first.
		mFragmentManager = getSupportFragmentManager();
		/** 初始化一些成份的状态. */
		initStatus(savedInstanceState);
		/** 初始化组件 */
		initComponent();
		/** 初始化事件 */
		initEvent();

		/** 切换到相应的tab */
		initFragment(getIntent());
	}

	/**
	 * A fresh start shows the dialog tab. On restore it looks up the existing fragments by tag,
	 * then replaces the container with a new ContactFragment tagged "4" and sets the state to
	 * match the contact tab. It runs from both onCreate and onRestoreInstanceState.
	 */
	protected void initStatus(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			switchFragment(DIALOG_FRAGMENT_ID);
			// Runs the add at once, so the fragment is attached before initFragment switches tabs
			// again.
			mFragmentManager.executePendingTransactions();
		} else {
			mContactFragment = (ContactFragment) mFragmentManager
					.findFragmentByTag(CONTACT_FRAGMENT_ID + "");
			mAboutSimbaFragment = (AboutSimbaFragment) mFragmentManager
					.findFragmentByTag(ABOUT_FRAGMENT_ID + "");
			mDialFragment = (DialFragment) mFragmentManager
					.findFragmentByTag(DIAL_FRAGMENT_ID + "");
			
			mDialogFragment = (DialogFragment) mFragmentManager
					.findFragmentByTag(DIALOG_FRAGMENT_ID + "");
			mOrganizationFragment = (OrganizationFragment)mFragmentManager
					.findFragmentByTag(UNIT_FRAGMENT_ID+"");
			mDiscoverFragment = (DiscoverFragment) mFragmentManager
			.findFragmentByTag(DISCOVER_FRAGMENT_ID+"");
			
			mSetFragment = (SetFragment) mFragmentManager
			.findFragmentByTag(SET_FRAGMENT_ID+"");
			mCurreentFragmentId = MAINTABID;
			mPreFragmentId = CONTACT_FRAGMENT_ID;
			mFragmentTransaction = mFragmentManager.beginTransaction();
			hideFragments(mFragmentTransaction);
			mContactFragment = ContactFragment.newInstance();
			// replace removes all fragments in R.id.content, so references found above may no
			// longer be added. switchFragment checks isAdded() and creates new instances in that
			// case.
			mFragmentTransaction.replace(R.id.content, mContactFragment,
					mPreFragmentId + "");
			mFragmentTransaction.show(mContactFragment);
			mFragmentTransaction.commitAllowingStateLoss();
		}
	}

	
	/**
	 * Returns true without sending a request when offline. If starting the request fails, a retry
	 * is posted after 1500 ms, and the handler calls this method again. That loop ends only when a
	 * start succeeds or the message is removed.
	 */
	public boolean startGetIsManager(){
		boolean optIsSuccess = true;
		if(NetWorkUtils.isAvailable(this)){
			optIsSuccess = JudgeManagerControl.getRequestIsManagerOutAct(handler);
			if(!optIsSuccess){
				handler.sendEmptyMessageDelayed(MessageWhatCode, 1500);
			}
		}
		return optIsSuccess;
	}
	
	@Override
	public void loginSuccee(){
		super.loginSuccee();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending retry so it cannot run after the activity is gone.
		handler.removeMessages(MessageWhatCode);
		JudgeManagerControl.stopRequestIsManagerOutAct();
		conReceiveHandle.cancelRegisterReceive();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (voipRegistReceive == null) {
			voipRegistReceive = new VoipRegistReceiverHandle(this, this);
		}
		// A new receiver is registered on every resume, because onPause cancels it and sets it to
		// null.
		voipRegistReceive.registerReceive();
		/**客户机版本更新*/
		handler.sendEmptyMessageDelayed(3, 300);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (voipRegistReceive != null) {
			voipRegistReceive.cancelRegisterReceive();
			voipRegistReceive = null;
		}
	}

	public void initFragment(Intent intent) {
		if (intent != null) {
			// A missing extra defaults to 1, the dialog tab, and 0 leaves the current tab as it
			// is. Any other value is passed to switchFragment, where unknown ids fall back to the
			// organization tab.
			int childId = intent.getIntExtra(CHILDID, 1);
			if (childId != 0) {
				switchFragment(childId);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		initStatus(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initFragment(intent);
	}

	@Override
	public void initComponent() {
		super.initComponent();
		contain = (LinearLayout) findViewById(R.id.content);
		
		// This is a static field, so it sets the adapter mode for every use of
		// OrganizationAdapter.
		OrganizationAdapter.module = OrganizationAdapter.NORMALMODULE;
		
		conReceiveHandle = new ConnectivityReceiverHandle(this);
		conReceiveHandle.setConnectivityCallBackHandle(this);
		conReceiveHandle.registerReceive();
		
		// Stops any earlier request first, so only one is running.
		JudgeManagerControl.stopRequestIsManagerOutAct();
		startGetIsManager();
	}

	@Override
	public void initEvent() {
		super.initEvent();
		
		/**发现tab新功能 提示*/
		final View view = findViewById(R.id.main_ll_pop);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				SharePrefs.set(getBaseContext(), "newdiscover", true);
			}
		});
		// The new-feature tip stays hidden once tapping it has stored "newdiscover" as true.
		if (SharePrefs.get(getBaseContext(), "newdiscover", false)) {
			view.setVisibility(View.GONE);
		}

	}

	@Override
	public void onOpened() {
		super.onOpened();
		// Closes the dialog tab's search bar when the menu opens while that tab is the last main
		// tab shown.
		if (mPreFragmentId == DIALOG_FRAGMENT_ID && mDialogFragment != null) {
			mDialogFragment.cancelSearchBar();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled fully here and returns true without calling super. In order, back closes
		// the menu, cancels a search, leaves settings or about, or exits on a double press.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sMenu.isMenuShowing()) {
				sMenu.toggle(true);
			} else if (mPreFragmentId == DIALOG_FRAGMENT_ID
					&& mDialogFragment != null
					&& mDialogFragment.isSearching()) {
				mDialogFragment.cancelSearchBar();// 处理搜索条
			} else if (mCurreentFragmentId == SET_FRAGMENT_ID //设置、关于
				|| mCurreentFragmentId == ABOUT_FRAGMENT_ID
				) {
				switchFragment(mPreFragmentId);
				mMenuFrag.showLineView();
			} else {
				// Example: a press at 10000 ms shows the toast and records the time. A press at
				// 11500 ms is within 2000 ms and sends the task to the background. A press at
				// 12500 ms is 2500 ms later, so it shows the toast again.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(),
							R.string.press_it_again_will_exit_interface, Toast.LENGTH_SHORT)
							.show();
					exitTime = System.currentTimeMillis();
				} else {
					// Only moves the task to the background; the activity is not finished.
					moveTaskToBack(true);
				}
			}
		}else if (keyCode == KeyEvent.KEYCODE_MENU) {
			new ExitDialog(this, Gravity.BOTTOM).show();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Starts at 0, so the first back press always shows the toast.
	 */
	private long exitTime = 0;
	
	/**
	 * The first switch updates the state. Ids 1–5 set current to MAINTABID and record the tab;
	 * other ids set current to themselves and leave the recorded tab as it is. For example,
	 * switchFragment(8) from contacts gives current 8 and previous 4, and back then calls
	 * switchFragment(4).
	 */
	public void switchFragment(int fragmentId) {
		switch (fragmentId) {
		case DIALOG_FRAGMENT_ID:
		case DISCOVER_FRAGMENT_ID:
		case UNIT_FRAGMENT_ID:
		case CONTACT_FRAGMENT_ID:
		case DIAL_FRAGMENT_ID:
			mCurreentFragmentId = MAINTABID;
			mPreFragmentId = fragmentId;
			break;
		default:
			mCurreentFragmentId = fragmentId;
			break;
		}
		// Turns off swipe-to-open on the content while each page is switched.
		sMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
		mFragmentTransaction = mFragmentManager.beginTransaction();
		hideFragments(mFragmentTransaction);
		switch (fragmentId) {
		case DIALOG_FRAGMENT_ID:
			// Reuses the fragment if it is still attached, and otherwise adds a new one tagged
			// with its id.
			if (mDialogFragment != null && mDialogFragment.isAdded()) {
				mFragmentTransaction.show(mDialogFragment);
			} else {
				mDialogFragment = DialogFragment.newInstance();
				mFragmentTransaction.add(R.id.content, mDialogFragment,
						fragmentId + "");
			}
			break;
		case DISCOVER_FRAGMENT_ID:
			if (mDiscoverFragment != null && mDiscoverFragment.isAdded()) {
				mFragmentTransaction.show(mDiscoverFragment);
			} else {
				mDiscoverFragment = DiscoverFragment.newInstance();
				mFragmentTransaction.add(R.id.content, mDiscoverFragment,
						fragmentId + "");
			}
			break;
		case UNIT_FRAGMENT_ID:
			if (mOrganizationFragment != null && mOrganizationFragment.isAdded()) {
				mFragmentTransaction.show(mOrganizationFragment);
			} else {
				mOrganizationFragment = OrganizationFragment
						.newInstance();
				mFragmentTransaction.add(R.id.content,
						mOrganizationFragment, fragmentId + "");
			}
			break;
		case CONTACT_FRAGMENT_ID:
			if (mContactFragment != null && mContactFragment.isAdded()) {
				mFragmentTransaction.show(mContactFragment);
			} else {
				mContactFragment = ContactFragment.newInstance();
				mFragmentTransaction.add(R.id.content, mContactFragment,
						fragmentId + "");
			}
			break;
		case DIAL_FRAGMENT_ID:
			if (mDialFragment != null && mDialFragment.isAdded()) {
				mFragmentTransaction.show(mDialFragment);
			} else {
				mDialFragment = DialFragment.newInstance();
				mFragmentTransaction.add(R.id.content, mDialFragment,
						fragmentId + "");
			}
			break;
		case ABOUT_FRAGMENT_ID:
			if (mAboutSimbaFragment != null && mAboutSimbaFragment.isAdded()) {
				mFragmentTransaction.show(mAboutSimbaFragment);
			} else {
				mAboutSimbaFragment = AboutSimbaFragment.newInstance();
				mFragmentTransaction.add(R.id.content, mAboutSimbaFragment,
						fragmentId + "");
			}
			break;
		case SET_FRAGMENT_ID://主菜单页面
			if(mSetFragment != null && mSetFragment.isAdded()){
				mFragmentTransaction.show(mSetFragment);
			}else{
				mSetFragment = SetFragment.newInstance();
				mFragmentTransaction.add(R.id.content, mSetFragment,
						fragmentId + "");
			}
			break;
		default:
			// Unknown ids, such as 7, show the organization tab and record it as the last main
			// tab. Current stays set to the passed id.
			mPreFragmentId = UNIT_FRAGMENT_ID;
			if (mOrganizationFragment != null
					&& mOrganizationFragment.isAdded()) {
				mFragmentTransaction.show(mOrganizationFragment);
			} else {
				mOrganizationFragment = OrganizationFragment
						.newInstance();
				mFragmentTransaction.add(R.id.content,
						mOrganizationFragment, UNIT_FRAGMENT_ID + "");
			}
			break;
		}
		// Allows the commit even after state has been saved, instead of throwing.
		mFragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		if (sMenu != null && sMenu.isMenuShowing()) {
			sMenu.showMenu(false);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 组装数据
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible.
		initComponentValue();
	}

	@Override
	public void initComponentValue() {
		super.initComponentValue();
	}

	@Override
	public void handleRegistState(int registState) {
		// 1.在注册的服务中进行广播
		// 2.正在注册 3，不进行处理，4，注册失败，5注册成功
		if (registState == VoipRegistReceiverHandle.RegistState_false) {
			Toast.makeText(this, R.string.voice_register_failure, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.voice_register_successfully, Toast.LENGTH_SHORT).show();
		}

	}

	private void hideFragments(FragmentTransaction transaction) {
		// Hides every fragment reference that is not null, whether or not it is still added; a
		// null transaction does nothing.
		if (null != transaction) {

			if (mOrganizationFragment != null) {
				transaction.hide(mOrganizationFragment);
			}
			if (mContactFragment != null) {

				transaction.hide(mContactFragment);
			}
			if (mDialFragment != null) {
				transaction.hide(mDialFragment);
			}

			if (mDialogFragment != null) {
				transaction.hide(mDialogFragment);
			}
			if (mDiscoverFragment != null)
				transaction.hide(mDiscoverFragment);
			
			if(mSetFragment != null){
				transaction.hide(mSetFragment);
			}
			if (mAboutSimbaFragment != null){
				transaction.hide(mAboutSimbaFragment);
			}
		}
	}
	private static final int VERSION_CODE = 3;
	/**
	 * Created while the activity is being built on the main thread, so its messages run on the UI
	 * thread. Case 1 retries the manager query, and case 3 runs the version update posted from
	 * onResume.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageWhatCode:
				startGetIsManager();
				break;
			case 3:
				
				VersionUpdateHelper.updateVersion(MainActivity.this);
				break;
			}
		}
	};

	@Override
	public void clientVersionUpdate() {
		VersionUpdateHelper.updateVersion(this);
	}
	
	@Override
	public void onNetIsAviable() {
		// Restarts the query on reconnect only while the flag shows no successful result yet.
		if(!JudgeManagerControl.isSuccessOpt){
			startGetIsManager();
		}
	}
	
	@Override
	public void onNetIsUnaviable() {
		//当网络断开时且还未成功获取管理员数据时，去除尝试获取管理员的动作
		handler.removeMessages(MessageWhatCode);
		JudgeManagerControl.stopRequestIsManagerOutAct();
	}
}
