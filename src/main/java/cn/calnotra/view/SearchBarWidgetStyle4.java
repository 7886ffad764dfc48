/*
 * A search bar that inflates its layout and attaches text, touch, editor-action and click
 * listeners to the input field. It reports queries through one of two OnSearchListener slots, and
 * the setters keep at most one of them set. With the first listener, every text change is sent at
 * once through onSearchChange. With the second, typing only copies the text into a tap target, and
 * the query is sent when that target is tapped or the keyboard's search action fires. Touching the
 * field moves the bar to the edit state, while cancelling returns it to the view state and empties
 * the field.
 */
package cn.calnotra.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnotra.util.KeyBoardUtil;
import cn.garvavan.activity.R;

/**
 * 带搜索的bar
 *
 */
public class SearchBarWidgetStyle4 extends LinearLayout
{

	private LinearLayout mSearchCancelLayout;	        //取消按钮的容器
	private Button mSearchCancelButton;        //取消按钮
	private ImageView clearinput;
	private ImageView mSearchRightImageView;
	private EditText mSearchEditText;			//搜索框
	private OnSearchListener mOnSearchListener = null;
	private InputMethodManager imm;
	/**
	 * Fallback width for setSearchBarState, used when the cancel container reports zero width both
	 * from layout and from an unconstrained measure.
	 */
	private final int DEFAULTWIDTH = 90;
	/**
	 * Second callback slot; unlike mOnSearchListener it gets onSearchChange only on explicit
	 * submit or clear, never on each keystroke.
	 */
	private OnSearchListener mOnSearchListener2 = null;
	private View view_handclick;
	private TextView tv_handclick;

	/**
	 * Values accepted by setSearchBarState; any other value matches no case and changes no state.
	 */
	public static final int LAYOUT_STATE_VIEW = 1;
	public static final int LAYOUT_STATE_EDIT = 2;
	public static final int LAYOUT_STATE_EDIT_NO_CANCEL= 3;

	public SearchBarWidgetStyle4(Context context)
	{
		super(context);
		viewInit(context);
		logicInit();
		// Cached here so that the clear and cancel handlers can use it to hide the keyboard.
		imm = (InputMethodManager) mSearchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mSearchEditText, 0);
	}

	public SearchBarWidgetStyle4(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		viewInit(context);
		logicInit();
		imm = (InputMethodManager) mSearchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mSearchEditText, 0);
	}

	public EditText getSearchEditText(){
		return mSearchEditText;
	}
	//添加布局文件
	private void viewInit(Context context)
	{
		// Inflating with this view as root adds the layout's views as children, so the
		// findViewById calls below resolve against them. The clear icon stays hidden until the
		// text watcher sees non-empty text.
		inflate(context, R.layout.bar_search_layout_four, this);
		mSearchCancelLayout = (LinearLayout)findViewById(R.id.search_cancel_layout);
		mSearchCancelButton = (Button)findViewById(R.id.search_cancel_button);
		clearinput = (ImageView)findViewById(R.id.btn_clear_input);
		mSearchRightImageView = (ImageView)findViewById(R.id.search_right);
		mSearchEditText = (EditText)findViewById(R.id.search_text);
		view_handclick = findViewById(R.id.search_view_handclick);
		tv_handclick = (TextView)findViewById(R.id.search_tv_handclick);
		clearinput.setVisibility(View.GONE);
	}

	//初始化监听
	private void logicInit()
	{
		// Tap target that is shown while typing when the second listener is set; tapping it
		// submits the current text and sets the clear icon to match.
		view_handclick.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String filter = mSearchEditText.getText().toString();
				//输入框为空时隐藏清除按钮
				if(filter != null && filter.length() > 0){
					clearinput.setVisibility(View.VISIBLE);
				}else {
					clearinput.setVisibility(View.GONE);
				}
				if(mOnSearchListener2 != null){//更新搜索结果
					mOnSearchListener2.onSearchChange(filter);
				}
				
			}
		});
		if (mSearchCancelButton != null)
		{
			mSearchCancelButton.setOnClickListener(mSearchCancelClickListener);
		}
		if (clearinput != null)
		{
			// Clear and cancel share one listener, which tells them apart by view id.
			clearinput.setOnClickListener(mSearchCancelClickListener);
		}
		if (mSearchEditText != null)
		{
			mSearchEditText.setOnTouchListener(mSearchEditTextOnTouchListener);
			mSearchEditText.addTextChangedListener(mSearchTextWatcher);// 监听
			mSearchEditText.setOnEditorActionListener(mOnEditorActionListener);
		}
		setTextEditable(false);
	}

	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			boolean result = false;
			// Only the keyboard's search action is consumed; returning false for other actions
			// leaves them to default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH)
			{
				String filter = mSearchEditText.getText().toString();
				//输入框为空时隐藏清除按钮
				if(filter != null && filter.length() > 0){
					clearinput.setVisibility(View.VISIBLE);
				}else {
					clearinput.setVisibility(View.GONE);
				}
				if(mOnSearchListener2 != null){//更新搜索结果
					mOnSearchListener2.onSearchChange(filter);
				}
				result = true;
			}
			return result;
		}
	};

	private OnClickListener mSearchCancelClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			//如果是清空按钮
			if (v.getId() == R.id.btn_clear_input){
				// Emptying the field also fires the text watcher, which hides the clear icon and
				// the tap target before the listeners are told the query is empty.
				mSearchEditText.setText("");
				if(mOnSearchListener != null)//更新搜索结果
				{
					mOnSearchListener.onSearchChange("");
				}
				if(mOnSearchListener2 != null){//更新搜索结果
					mOnSearchListener2.onSearchChange("");;
				}
				// On clear, the keyboard is hidden only when the cancel container is not on screen
				// and the field has a window token, since hiding needs that token.
				if (mSearchCancelLayout != null && !mSearchCancelLayout.isShown() && imm != null &&
						 mSearchEditText.getWindowToken()!= null){
					imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			else{
				//隐藏取消按钮
				if (mSearchCancelLayout != null && mSearchCancelLayout.getVisibility() == View.VISIBLE)
				{
					// Switching to the view state empties the field, which in turn fires the text
					// watcher.
					setSearchBarState(LAYOUT_STATE_VIEW);
				}
				//隐藏键盘
				if (imm != null && mSearchEditText.getWindowToken() != null)
				{
					imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				if(mOnSearchListener != null)//更新搜索结果
				{
					mOnSearchListener.onSearchCancel();
				}
				if(mOnSearchListener2 != null){//更新搜索结果
					mOnSearchListener2.onSearchCancel();
				}
			}
		}
	};

	private OnTouchListener mSearchEditTextOnTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// A touch while the cancel container is not visible switches to the edit state;
			// returning false lets the field still handle the touch normally.
			if (mSearchCancelLayout != null && mSearchCancelLayout.getVisibility()!= View.VISIBLE)
			{
				setSearchBarState(LAYOUT_STATE_EDIT);
			}
			return false;
		}
	};

	/**
	 * 输入内容变化时更新清除按钮和搜索结果
	 */
	private TextWatcher mSearchTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// For example, typing "ab" with the second listener set shows the clear icon and a tap
			// target labelled "ab" but sends no query, while with the first listener
			// onSearchChange("ab") is called at once.
			String filter = s.toString();
			//输入框为空时隐藏清除按钮
			if(filter != null && filter.length() > 0){
				clearinput.setVisibility(View.VISIBLE);
			}else {
				clearinput.setVisibility(View.GONE);
				view_handclick.setVisibility(View.GONE);
			}
			// With listener2 set, typing only shows the tap-to-search view labelled with the text.
			// It is skipped for empty text, so the empty branch keeps the view hidden.
			if(mOnSearchListener2 != null && filter.length() > 0){//更新搜索结果
				view_handclick.setVisibility(View.VISIBLE);
				tv_handclick.setText(filter);
			}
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

	private void setTextEditable(boolean isEditable)
	{
	}

	/**
	 * 切换搜索栏状态
	 */
	public void setSearchBarState(int state)
	{
		// Before layout the width is 0, so the container is measured without constraints; if that
		// also gives 0, DEFAULTWIDTH of 90 is used.
		int width = mSearchCancelLayout.getWidth();
		if (width == 0)
		{
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mSearchCancelLayout.measure(w, h);
			width = mSearchCancelLayout.getMeasuredWidth();

			if (width == 0)
				width = DEFAULTWIDTH;
		}
		switch (state)
		{
		case LAYOUT_STATE_VIEW:
			if (mSearchCancelLayout.getVisibility() != View.GONE)
			{
				mSearchEditText.setText("");
				setTextEditable(false);
			}

			break;
		case LAYOUT_STATE_EDIT:
			if (mSearchCancelLayout.getVisibility() != View.VISIBLE)
			{
				setTextEditable(true);
			}
			break;
		case LAYOUT_STATE_EDIT_NO_CANCEL:
			// This state hides the cancel container and drops the reference, so the listeners'
			// null checks skip it from then on.
			setTextEditable(true);
			mSearchCancelLayout.setVisibility(View.GONE);
			mSearchCancelLayout = null;
		break;
		}
	}

	/** 隐藏输入法 */
	public void hideInputStatus()
	{
		KeyBoardUtil.hideSoftInput(mSearchEditText);
	}
	
	/** 显示输入法 */
	public void showInputStatus()
	{
		KeyBoardUtil.showKeyBoard(mSearchEditText);
	}

	//取消按钮显示逻辑
	private TranslateAnimation getButtonTranslateAnimation(boolean visible, int width)
	{
		// Slides the cancel button horizontally by width pixels over 300 ms and holds the end
		// position; with width 90, showing moves it from offset 90 to 0 and hiding moves it from 0
		// to 90.
		TranslateAnimation ta;
		if (visible)
			ta = new TranslateAnimation(width, 0f, 0f, 0f);
		else
			ta = new TranslateAnimation(0f, width, 0f, 0f);

		ta.setDuration(300);
		ta.setFillAfter(true);
		return ta;
	}

	////输入框显示逻辑
	private TranslateAnimation getImageTranslateAnimation(boolean visible, int width)
	{
		// Moves the opposite way to the button animation: with width 90, showing goes from 0 to
		// -90 and hiding goes from -90 back to 0.
		TranslateAnimation ta;
		if (visible)
			ta = new TranslateAnimation(0f, -width, 0f, 0f);
		else
			ta = new TranslateAnimation(-width, 0f, 0f, 0f);

		ta.setDuration(300);
		ta.setFillAfter(true);
		return ta;
	}

	public void setOnSearchListener(OnSearchListener mOnSearchListener)
	{
		// A null argument is ignored, so it cannot unset the current listener; a non-null one also
		// clears the second listener.
		if(mOnSearchListener!=null){
			this.mOnSearchListener = mOnSearchListener;
			this.mOnSearchListener2 = null;
		}
	}

	public void setOnSearchListener2(OnSearchListener mOnSearchListener2)
	{
		if(mOnSearchListener2!=null){
			this.mOnSearchListener2 = mOnSearchListener2;
			this.mOnSearchListener = null;
		}
	}

	/**
	 * 清除输入框中的内容
	 */
	public void clearEditText() {
		if (null != mSearchEditText) {
			mSearchEditText.setText("");
		}
	}
	
	/**
	 * 搜索回调
	 *
	 */
	public interface OnSearchListener
	{
		/**
		 * Receives the current query, or an empty string when the clear button is pressed.
		 */
		public void onSearchChange(String filter);
		/**
		 * Called when the cancel button is pressed, after the keyboard has been hidden.
		 */
		public void onSearchCancel();
	}
	
}
