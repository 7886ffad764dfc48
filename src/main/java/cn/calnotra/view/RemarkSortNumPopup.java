/*
 * Shows a full-width pop-up inflated from popup_sortnum_remark directly under an anchor view,
 * optionally with caller-supplied text, and fades it in. Each constructor creates an inner
 * PopupWindow in window, sets its outside-touch dismissal and builds root; show runs preShow to
 * size and configure that window and then shows it as a drop-down. The window closes on a touch
 * outside it or on the menu key.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calnotra.lib.ToolUtil;
import cn.garvavan.activity.R;

public class RemarkSortNumPopup extends PopupWindow {
	protected  View anchor;
	protected PopupWindow window;
	protected View root;
	protected Drawable background = null;
	protected WindowManager windowManager;
	protected Context context;
	protected LayoutInflater inflater;

	/**
	 * Constructor.
	 * 
	 * @param anchor
	 *            the view that the PopupWindow will be displayed next to
	 */
	public RemarkSortNumPopup(View anchor) {
		super(anchor);
		this.anchor = anchor;
		this.window = new PopupWindow(anchor.getContext());
		// when a touch even happens outside of the window
		// make the window go away
		this.window.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					RemarkSortNumPopup.this.window.dismiss();
					return true;
				}
				return false;
			}
		});

		windowManager = (WindowManager) anchor.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		context = anchor.getContext();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}
	
	/**
	 * 第二种方法需要参数
	 * 
	 * @param anchor
	 * @param content
	 */
	public RemarkSortNumPopup(View anchor,String content) {
		// Same setup as the one-argument constructor, then writes content into the
		// popup_tv_content view.
		super(anchor);
		this.anchor = anchor;
		this.window = new PopupWindow(anchor.getContext());
		// when a touch even happens outside of the window
		// make the window go away
		this.window.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					RemarkSortNumPopup.this.window.dismiss();
					return true;
				}
				return false;
			}
		});

		windowManager = (WindowManager) anchor.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		context = anchor.getContext();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		
		// Must come after initView, since root is null until the layout is inflated.
		TextView tv_content=(TextView) root.findViewById(R.id.popup_tv_content);
		tv_content.setText(content);
	}

	protected void initView() {
		// Inflated with no parent; show assigns full-width, wrap-content layout parameters.
		root = (ViewGroup) inflater.inflate(R.layout.popup_sortnum_remark, null);

	    // Focusable in touch mode so the root can receive key events and the menu-key listener
	    // fires.
	    root.setFocusableInTouchMode(true);

		root.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Consumes the menu key only while window is showing; otherwise the key passes on.
				if (keyCode == KeyEvent.KEYCODE_MENU
						&& RemarkSortNumPopup.this.window.isShowing()) {
					RemarkSortNumPopup.this.window.dismiss();

					return true;
				}
				return false;
			}
		});

		setContentView(root);
	}

	public void show( int xoffset) {
		preShow();
		int[] location = new int[2];

		anchor.getLocationOnScreen(location);
		root.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Placed flush under the anchor's bottom-left corner, with no offset.
		window.showAsDropDown(anchor, 0, 0);

		 // Fades from 10% to full opacity over 100 ms.
		 AlphaAnimation aa = new AlphaAnimation(0.1F, 1.0F);
	     aa.setDuration(100L);
	     this.root.startAnimation(aa);
	}

	/**
	 * Configures the window and sets its content view.
	 */
	protected void preShow() {

		// With no background assigned, an empty BitmapDrawable is used so the window always has
		// one.
		if (background == null)
			window.setBackgroundDrawable(new BitmapDrawable());
		else
			window.setBackgroundDrawable(background);
		// Width comes from ToolUtil.getAppWidth and height wraps the content.
		int width=ToolUtil.getAppWidth(context);
		window.setWidth(width);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		// Outside touches reach the constructor's interceptor as ACTION_OUTSIDE, which dismisses
		// the window.
		window.setOutsideTouchable(true);

		// Content is set on each show, so the same root is reused every time.
		window.setContentView(root);
	}

	
}
