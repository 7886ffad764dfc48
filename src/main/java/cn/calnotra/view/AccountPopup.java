/*
 * Shows a drop-down list of stored accounts under an anchor view and reports the chosen account
 * through IAccountOper. The constructor builds a second, inner PopupWindow and inflates the
 * content once. Each show call first runs preShow, which reloads accounts from the account DAO,
 * sizes the inner window to the anchor's measured width and attaches the content, and then drops
 * that window below the anchor. Picking a row, or a delete callback from the adapter, reports an
 * account and dismisses the inner window.
 */
package cn.calnotra.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.calnotra.adapter.AccountAdapter;
import cn.calnotra.bean.AccountBean;
import cn.calnotra.db.DaoFactory;
import cn.garvavan.activity.R;

import java.util.List;

public class AccountPopup extends PopupWindow implements AccountAdapter.IOnOper {

	protected final LayoutInflater inflater;

	protected final Context context;

	protected final WindowManager windowManager;

	/**
	 * The window that show displays and every handler dismisses; the popup object itself only gets
	 * the content view in initView.
	 */
	protected final PopupWindow window;

	protected View root;

	/**
	 * Optional custom background; while it is null, preShow installs an empty BitmapDrawable
	 * instead.
	 */
	protected Drawable background = null;

	protected final View anchor;

	private IAccountOper mOper;

	private ListView lvUserList;

	private AccountAdapter mAdapter;

	public AccountPopup(View mAnchor, IAccountOper oper) {
		super(mAnchor);
		mOper = oper;
		anchor = mAnchor;
		window = new PopupWindow(anchor.getContext());
		// Touches outside the inner window close it and are consumed; every other touch passes
		// through untouched.
		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});

		windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
		context = mAnchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	protected void initView() {
		root = (ViewGroup) inflater.inflate(R.layout.account_popup, null);
		root.setFocusableInTouchMode(true);
		// setFocusableInTouchMode lets root receive key events, so the menu key closes the popup
		// while it is showing.
		root.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
				if (android.view.KeyEvent.KEYCODE_MENU == keyCode && window.isShowing()) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});
		
		lvUserList = (ListView) root.findViewById(R.id.account_popup_list);
		
		setContentView(root);

		lvUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mAdapter is created in initData, which runs from preShow, so rows can only be
				// clicked after show has been called once.
				AccountBean mUser = (AccountBean) mAdapter.getItem(position);
				mOper.onSelectAccount(mUser);
				window.dismiss();
			}
		});
	}

	/**
	 * Reads every account on the calling thread and rebinds the list; the adapter is built on the
	 * first show and reused afterwards.
	 */
	private void initData() {
		List<AccountBean> users = DaoFactory.getInstance().getAccountDao()
				.search();

		if(mAdapter == null){
			mAdapter = new AccountAdapter(context, this);
		}
		
		mAdapter.setData(users);
		lvUserList.setAdapter(mAdapter);
	}

	/**
	 * Refreshes data and window settings, drops the window directly below the anchor but 2 px
	 * higher, then fades the content from 10% to full opacity over 100 ms.
	 */
	public void show(int xoffset) {
		preShow();
		int[] location = new int[2];
		// 获得控件位于屏幕中的坐标
		anchor.getLocationOnScreen(location);

		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		window.showAsDropDown(anchor, 0, -2);

		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(200 / 2);
		root.startAnimation(aa);
	}

	protected void preShow() {
		initData();
		if (background == null) {
			window.setBackgroundDrawable(new BitmapDrawable());
		} else {
			window.setBackgroundDrawable(background);
		}

		// The width copies the anchor's measured width, so the anchor should already be laid out;
		// before layout this value is 0.
		int width = anchor.getMeasuredWidth();
		window.setWidth(width);
		window.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(root);
	}

	public interface IAccountOper {
		void onSelectAccount(AccountBean bean);
	}
	

	/**
	 * Adapter callback: reports the first account the adapter still holds, or null when it holds
	 * none, and closes the window either way.
	 */
	@Override
	public void onDelete() {
		if(mAdapter.getCount() > 0){
			AccountBean mUser = (AccountBean) mAdapter.getItem(0);
			mOper.onSelectAccount(mUser);
		}else{
			mOper.onSelectAccount(null);
		}
		window.dismiss();
	}

}
