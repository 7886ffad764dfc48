/*
 * A search bar with two faces. A front strip is shown while idle; the input area (edit text, clear
 * button, optional cancel button) is shown while searching. Touching the strip or the edit text
 * calls startSearch, which switches faces, shows the keyboard and calls prepareSearch on the
 * listeners. cancel() reverses this. Two listener modes are exclusive: listener1 gets every text
 * change live through the text watcher. Listener2 only hears text when the user taps the labelled
 * tap-to-search view, presses the IME search key or clears the input. mState, mIsSearching and
 * mToggleCancelBtn together decide which views are visible.
 */
package cn.calnotra.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.util.KeyBoardUtil;
import cn.garvavan.activity.R;

/**
 * 带搜索的bar（样式三）
 * 未搜索时显示前景条(searchbar3_front)，点击后切换到输入区(searchbar3_back)开始搜索，
 * 取消后回到设置的状态。
 */
public class SearchBarWidgetStyle3 extends LinearLayout
{

	private View mFrontView;			//未搜索时的搜索条
	private View mBackView;				//搜索输入区
	private View mSearchCancelLayout;	//取消按钮的容器
	private View mSearchCancelButton;	//取消按钮
	private ImageView clearinput;
	private EditText mSearchEditText;	//搜索框
	private View view_handclick;
	private TextView tv_handclick;
	private OnSearchListener mOnSearchListener = null;
	private OnSearchListener mOnSearchListener2 = null;

	/**
	 * The layout state last passed to setSearchBarState; cancel returns to it.
	 */
	private int mState = LAYOUT_STATE_VIEW;
	/**
	 * True from startSearch until cancel. It keeps the input area visible even when mState is
	 * LAYOUT_STATE_VIEW.
	 */
	private boolean mIsSearching = false;
	/** 取消按钮只在搜索时显示 */
	private boolean mToggleCancelBtn = false;

	public static final int LAYOUT_STATE_VIEW = 1;
	public static final int LAYOUT_STATE_EDIT = 2;
	public static final int LAYOUT_STATE_EDIT_NO_CANCEL= 3;

	public SearchBarWidgetStyle3(Context context)
	{
		super(context);
		// viewInit must run before logicInit, because the listeners are attached to the views it
		// looks up.
		viewInit(context);
		logicInit();
	}

	public SearchBarWidgetStyle3(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		viewInit(context);
		logicInit();
	}

	//添加布局文件
	private void viewInit(Context context)
	{
		inflate(context, R.layout.bar_search_layout_three, this);
		mFrontView = findViewById(R.id.searchbar3_front);
		mBackView = findViewById(R.id.searchbar3_back);
		mSearchCancelLayout = findViewById(R.id.search_cancel_layout);
		mSearchCancelButton = findViewById(R.id.search_cancel_button);
		clearinput = (ImageView)findViewById(R.id.btn_clear_input);
		mSearchEditText = (EditText)findViewById(R.id.search_text);
		view_handclick = findViewById(R.id.search_view_handclick);
		tv_handclick = (TextView)findViewById(R.id.search_tv_handclick);
		clearinput.setVisibility(View.GONE);
		// The tap-to-search views are optional in the layout, so every use of them is
		// null-checked.
		if (view_handclick != null)
			view_handclick.setVisibility(View.GONE);
		// At this point mIsSearching is false, so the bar starts with the front strip visible.
		setSearchBarState(LAYOUT_STATE_VIEW);
	}

	//初始化监听
	private void logicInit()
	{
		if (mFrontView != null)
		{
			mFrontView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startSearch();
				}
			});
		}
		// Tapping this view sends the current text to listener2.
		if (view_handclick != null)
		{
			view_handclick.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mOnSearchListener2 != null){//更新搜索结果
						mOnSearchListener2.onSearchChange(mSearchEditText.getText().toString());
					}
				}
			});
		}
		if (mSearchCancelButton != null)
		{
			mSearchCancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
		}
		clearinput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing keeps the search open; listener1 hears "" from the text watcher.
				mSearchEditText.setText("");
				if(mOnSearchListener2 != null){
					mOnSearchListener2.onSearchChange("");
				}
			}
		});
		mSearchEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The first touch starts the search. Returning false lets the EditText still
				// handle the touch for focus and cursor.
				if (!mIsSearching && event.getAction() == MotionEvent.ACTION_DOWN)
				{
					startSearch();
				}
				return false;
			}
		});
		mSearchEditText.addTextChangedListener(mSearchTextWatcher);
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					if(mOnSearchListener2 != null){
						mOnSearchListener2.onSearchChange(mSearchEditText.getText().toString());
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 输入内容变化时更新清除按钮和搜索结果
	 */
	private TextWatcher mSearchTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			String filter = s.toString();
			clearinput.setVisibility(filter.length() > 0 ? View.VISIBLE : View.GONE);
			// With listener2 set, typing only shows the tap-to-search view labelled with the text.
			if(mOnSearchListener2 != null && view_handclick != null){
				view_handclick.setVisibility(filter.length() > 0 ? View.VISIBLE : View.GONE);
				tv_handclick.setText(filter);
			}
			// Listener1 gets every change live.
			if(mOnSearchListener != null)
			{
				mOnSearchListener.onSearchChange(filter);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

	/**
	 * 进入搜索：显示输入区，弹出键盘，通知监听准备搜索
	 */
	private void startSearch()
	{
		mIsSearching = true;
		if (mFrontView != null)
			mFrontView.setVisibility(View.GONE);
		if (mBackView != null)
			mBackView.setVisibility(View.VISIBLE);
		// With the toggle off, setSearchBarState has already decided whether the cancel button
		// shows. With it on, the button appears only now that a search has started.
		if (mToggleCancelBtn && mState != LAYOUT_STATE_EDIT_NO_CANCEL && mSearchCancelLayout != null)
			mSearchCancelLayout.setVisibility(View.VISIBLE);
		// Focus comes first, because the keyboard is shown for the focused edit text.
		mSearchEditText.requestFocus();
		KeyBoardUtil.showKeyBoard(mSearchEditText);
		if (mOnSearchListener != null)
			mOnSearchListener.prepareSearch();
		if (mOnSearchListener2 != null)
			mOnSearchListener2.prepareSearch();
	}

	/**
	 * 取消搜索：清空输入，收起键盘，回到设置的状态并通知监听
	 */
	public void cancel()
	{
		// The flag is cleared before setSearchBarState. For example, with mState =
		// LAYOUT_STATE_VIEW, edit becomes false and the front strip comes back.
		mIsSearching = false;
		// Clearing the text fires the text watcher, so listener1 hears onSearchChange("") before
		// onSearchCancel.
		mSearchEditText.setText("");
		hideInputStatus();
		setSearchBarState(mState);
		if(mOnSearchListener != null)
		{
			mOnSearchListener.onSearchCancel();
		}
		if(mOnSearchListener2 != null){
			mOnSearchListener2.onSearchCancel();
		}
	}

	public boolean isSearching()
	{
		return mIsSearching;
	}

	/**
	 * 切换搜索栏状态：1 显示前景条，2 显示输入框，3 显示输入框且无取消按钮
	 */
	public void setSearchBarState(int state)
	{
		mState = state;
		// States 2 and 3 always show the input area. State 1 shows it only during a search.
		boolean edit = state != LAYOUT_STATE_VIEW || mIsSearching;
		if (mFrontView != null)
			mFrontView.setVisibility(edit ? View.GONE : View.VISIBLE);
		if (mBackView != null)
			mBackView.setVisibility(edit ? View.VISIBLE : View.GONE);
		if (mSearchCancelLayout != null)
		{
			// Example: with the toggle on and no search running, the button is hidden even in
			// state 2. Once startSearch runs, it shows.
			if (state == LAYOUT_STATE_EDIT_NO_CANCEL || (mToggleCancelBtn && !mIsSearching))
				mSearchCancelLayout.setVisibility(View.GONE);
			else
				mSearchCancelLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设为true时取消按钮只在搜索时显示
	 */
	public void setToggleCancelBtnStatusEnable(boolean enable)
	{
		mToggleCancelBtn = enable;
		// The visibility is reapplied at once with the current state.
		setSearchBarState(mState);
	}

	/** 设置输入框的提示文字 */
	public void setEditHit(String hint)
	{
		mSearchEditText.setHint(hint);
		// The hint is copied to the front strip only when that view is itself a TextView.
		if (mFrontView instanceof TextView)
			((TextView) mFrontView).setHint(hint);
	}

	/** 隐藏输入法 */
	public void hideInputStatus()
	{
		KeyBoardUtil.hideSoftInput(mSearchEditText);
	}

	public void setOnSearchListener(OnSearchListener mOnSearchListener)
	{
		// The two listeners are exclusive, so setting one drops the other.
		if(mOnSearchListener!=null){
			this.mOnSearchListener = mOnSearchListener;
			this.mOnSearchListener2 = null;
		}
	}

	public void setOnSearchListener2(OnSearchListener mOnSearchListener2)
	{
		// As with setOnSearchListener, null is ignored, and a non-null listener replaces
		// listener1.
		if(mOnSearchListener2!=null){
			this.mOnSearchListener2 = mOnSearchListener2;
			this.mOnSearchListener = null;
		}
	}

	/**
	 * 搜索回调
	 */
	public interface OnSearchListener
	{
		public void prepareSearch();
		public void onSearchChange(String filter);
		public void onSearchCancel();
	}
}
