/*
 * Shows a full-width pop-up inflated from popup_lastname_remark just below an anchor view and
 * fades it in. The constructor builds a second PopupWindow held in window and wires its dismissal,
 * and show calls preShow to size and configure that window before displaying it as a drop-down, so
 * the inner window, not this object, is what appears. It closes on a touch outside it or on the
 * menu key.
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

import cn.calnotra.lib.ToolUtil;
import cn.garvavan.activity.R;

public class RemarkLastNamePopup extends PopupWindow {
	protected final View anchor;
	protected final PopupWindow window;
	protected View root;
	protected Drawable background = null;
	protected final WindowManager windowManager;
	protected final Context context;
	protected final LayoutInflater inflater;

	/**
	 * Constructor.
	 * 
	 * @param anchor
	 *            the view that the PopupWindow will be displayed next to
	 */
	public RemarkLastNamePopup(View anchor) {
		super(anchor);
		this.anchor = anchor;
		this.window = new PopupWindow(anchor.getContext());
		// when a touch even happens outside of the window
		// make the window go away
		this.window.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					RemarkLastNamePopup.this.window.dismiss();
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

	protected void initView() {
		// Inflated with no parent, so show assigns the full-width, wrap-content layout parameters.
		root = (ViewGroup) inflater.inflate(R.layout.popup_lastname_remark, null);

	    // Focusable in touch mode so the root can receive key events and the menu-key listener
	    // below fires.
	    root.setFocusableInTouchMode(true);

		root.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (keyCode == KeyEvent.KEYCODE_MENU
						&& RemarkLastNamePopup.this.window.isShowing()) {
					RemarkLastNamePopup.this.window.dismiss();

					return true;
				}
				return false;
			}
		});

		// Sets the root on this PopupWindow itself, while preShow gives the same root to window.
		setContentView(root);
	}

	public void show( int xoffset) {
		preShow();
		int[] location = new int[2];

		anchor.getLocationOnScreen(location);
		root.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Drops 2 pixels up from the anchor's bottom edge with no horizontal shift.
		window.showAsDropDown(anchor, 0, -2);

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
		int width=ToolUtil.getAppWidth(context);
		window.setWidth(width);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		// Outside touches reach the interceptor set in the constructor as ACTION_OUTSIDE, which
		// dismisses the window.
		window.setOutsideTouchable(true);

		window.setContentView(root);
	}

}
