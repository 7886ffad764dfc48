/* Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu, a library project not served as a
 * jar): only what BaseActivity and MainActivity use. The activity's content view is moved into this frame
 * above a menu view; opening slides the content to the right so the menu shows beside it, leaving
 * behindOffset pixels of the content visible. Touch: with touchModeAbove MARGIN/FULLSCREEN a drag to the
 * right (from the left edge for MARGIN) opens the menu, NONE disables that; while open, with touchModeBehind
 * other than NONE a tap on the visible content closes it. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIM_DURATION = 250;

	public interface OnOpenedListener {
		void onOpened();
	}

	private View mMenu;
	private View mContent;
	private int mBehindOffset;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mTouchModeBehind = TOUCHMODE_MARGIN;
	private boolean mShowing;
	private OnOpenedListener mOpenedListener;

	private final int mTouchSlop;
	private final int mMarginWidth;
	private float mDownX;
	private float mDownY;
	private boolean mTracking;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	/** Moves the activity's content view into this frame and puts the frame in its place. */
	public void attachToActivity(Activity activity) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mContent = content;
		addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, this, false));
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.rightMargin = mBehindOffset;
		// index 0: the menu lies under the content
		addView(menu, 0, lp);
		menu.setVisibility(mShowing ? View.VISIBLE : View.INVISIBLE);
	}

	public View getMenu() {
		return mMenu;
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset((int) getContext().getResources().getDimension(resId));
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		if (mMenu != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMenu.getLayoutParams();
			lp.rightMargin = offset;
			mMenu.setLayoutParams(lp);
		}
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setTouchModeBehind(int mode) {
		mTouchModeBehind = mode;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (mShowing) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		if (mContent == null) {
			return;
		}
		boolean wasShowing = mShowing;
		mShowing = true;
		if (mMenu != null) {
			mMenu.setVisibility(View.VISIBLE);
		}
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		slideContentTo(width - mBehindOffset, animate, wasShowing ? null : new Runnable() {
			@Override
			public void run() {
				if (mOpenedListener != null) {
					mOpenedListener.onOpened();
				}
			}
		});
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		if (mContent == null) {
			return;
		}
		mShowing = false;
		slideContentTo(0, animate, new Runnable() {
			@Override
			public void run() {
				if (!mShowing && mMenu != null) {
					mMenu.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void slideContentTo(float x, boolean animate, final Runnable end) {
		mContent.animate().cancel();
		if (animate) {
			mContent.animate().translationX(x).setDuration(ANIM_DURATION).withEndAction(end);
		} else {
			mContent.setTranslationX(x);
			if (end != null) {
				end.run();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mShowing && mContent != null) {
			mContent.animate().cancel();
			mContent.setTranslationX(w - mBehindOffset);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mContent == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTracking = false;
			if (mShowing) {
				// a touch on the visible strip of the content closes the menu
				return mTouchModeBehind != TOUCHMODE_NONE && mDownX >= mContent.getTranslationX();
			}
			mTracking = mTouchModeAbove == TOUCHMODE_FULLSCREEN
					|| (mTouchModeAbove == TOUCHMODE_MARGIN && mDownX <= mMarginWidth);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && !mShowing) {
				float dx = ev.getX() - mDownX;
				if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
					mTracking = false;
					showMenu(true);
					return true;
				}
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		}
		boolean onContent = mShowing && mContent != null && mDownX >= mContent.getTranslationX();
		if (onContent && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			showContent(true);
		}
		return onContent || super.onTouchEvent(ev);
	}
}
