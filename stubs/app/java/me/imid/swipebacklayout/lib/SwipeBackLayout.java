/* Stand-in for the SwipeBackLayout library (served only as an AAR): wraps an activity's window
 * content. A drag to the right that starts at the tracked (left) edge moves the content with the
 * finger; let go past a third of the width, the content slides out and the activity finishes,
 * otherwise it moves back. setEnabled(false) or setEnableGesture(false) turns the drag off. */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

	public static final int EDGE_LEFT = 1;

	private static final int DURATION = 200;

	private final int mTouchSlop;
	private final int mEdgeSize;
	private View mContentView;
	private int mEdgeFlags = EDGE_LEFT;
	private boolean mEnable = true;
	private boolean mTracking;
	private boolean mDragging;
	private float mDownX, mDownY;

	public SwipeBackLayout(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mEdgeSize = (int) (20 * getResources().getDisplayMetrics().density);
	}

	public void setEdgeTrackingEnabled(int edgeFlags) {
		mEdgeFlags = edgeFlags;
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/** Moves the window's content into this layout. */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mContentView = decor.getChildAt(0);
		decor.removeView(mContentView);
		addView(mContentView);
		decor.addView(this);
	}

	/** Slides the content out to the right, then finishes the activity (this layout's context). */
	public void scrollToFinishActivity() {
		final Activity activity = (Activity) getContext();
		if (mContentView == null || getWidth() == 0) {
			activity.finish();
			return;
		}
		mContentView.animate().translationX(getWidth()).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}

	private void checkForDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = Math.abs(ev.getY() - mDownY);
		if (dx > mTouchSlop && dx > dy) {
			mDragging = true;
		} else if (dy > mTouchSlop) {
			mTracking = false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				mTracking = isEnabled() && mEnable && mContentView != null && (mEdgeFlags & EDGE_LEFT) != 0
						&& mDownX < mEdgeSize;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mTracking && !mDragging) {
					checkForDrag(ev);
				}
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// reached when no child took the touch
				return mTracking;
			case MotionEvent.ACTION_MOVE:
				if (mTracking && !mDragging) {
					checkForDrag(ev);
				}
				if (mDragging) {
					mContentView.setTranslationX(Math.max(0, ev.getX() - mDownX));
				}
				return mTracking;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTracking = false;
				if (mDragging) {
					mDragging = false;
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && mContentView.getTranslationX() > getWidth() / 3) {
						scrollToFinishActivity();
					} else {
						mContentView.animate().translationX(0).setDuration(DURATION);
					}
					return true;
				}
				break;
		}
		return false;
	}
}
