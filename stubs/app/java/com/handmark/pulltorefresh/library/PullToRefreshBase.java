/* Stand-in for the PullToRefresh library (not served as a jar): a vertical layout of a header label,
 * the refreshable view and a footer label. A downward drag while the view is at its top (or an
 * upward drag at its bottom, where the mode allows it) pulls the header (footer) out; let go past
 * its full height, it starts a refresh and calls the listener. setRefreshing() starts one too, and
 * onRefreshComplete() hides the label again. The mode comes from the layout's ptrMode
 * (0 disabled, 1 pullFromStart, 2 pullFromEnd, 3 both), pull-from-start if unset. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvavan.activity.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED(0), PULL_FROM_START(1), PULL_FROM_END(2), BOTH(3);

		private final int mValue;

		Mode(int value) {
			mValue = value;
		}

		static Mode mapIntToValue(int value) {
			for (Mode mode : values()) {
				if (mode.mValue == value) {
					return mode;
				}
			}
			return PULL_FROM_START;
		}

		boolean canPullStart() {
			return (mValue & 1) != 0;
		}

		boolean canPullEnd() {
			return (mValue & 2) != 0;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mTouchSlop;
	// shown height of a refreshing label; a pull let go past it starts a refresh
	private final int mRefreshHeight;

	// index 0: header (pull from start), 1: footer (pull from end)
	private final CharSequence[] mPullLabel = new CharSequence[2];
	private final CharSequence[] mReleaseLabel = new CharSequence[2];
	private final CharSequence[] mRefreshingLabel = new CharSequence[2];
	private CharSequence mLastUpdatedLabel;

	private Mode mMode;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private boolean mPullingStart = true;
	private float mInitX, mInitY;
	private int mShownHeight;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// the refreshable view gets the layout's attributes, padding included
		setPadding(0, 0, 0, 0);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, Mode.PULL_FROM_START.mValue));
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

		mPullLabel[0] = context.getString(R.string.pull_to_refresh_pull_label);
		mReleaseLabel[0] = context.getString(R.string.pull_to_refresh_release_label);
		mRefreshingLabel[0] = context.getString(R.string.pull_to_refresh_refreshing_label);
		mPullLabel[1] = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
		mReleaseLabel[1] = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
		mRefreshingLabel[1] = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);

		mHeader = createLabelView(context);
		mFooter = createLabelView(context);
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	private static TextView createLabelView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(14);
		return view;
	}

	/** Children given in the layout go into the refreshable view (a ScrollView's content). */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mLabels;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** Shows the refreshing header (the footer in pull-from-end mode) and calls the listener. */
	public final void setRefreshing() {
		if (!mRefreshing) {
			startRefreshing(mMode != Mode.PULL_FROM_END);
		}
	}

	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			show(0);
		}
	}

	private void startRefreshing(final boolean start) {
		mRefreshing = true;
		mPullingStart = start;
		show(mRefreshHeight);
		// the listener runs after the current call has returned, as after the label's scroll
		post(new Runnable() {
			@Override
			public void run() {
				if (mRefreshing) {
					callRefreshListener(start);
				}
			}
		});
	}

	private void callRefreshListener(boolean start) {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (start) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** Shows the label of the pulled side at this height with the text for the state; the other is hidden. */
	private void show(int height) {
		mShownHeight = height;
		int i = mPullingStart ? 0 : 1;
		TextView shown = mPullingStart ? mHeader : mFooter;
		TextView hidden = mPullingStart ? mFooter : mHeader;
		CharSequence label = mRefreshing ? mRefreshingLabel[i] : height >= mRefreshHeight ? mReleaseLabel[i] : mPullLabel[i];
		shown.setText(TextUtils.isEmpty(mLastUpdatedLabel) ? label : label + "\n" + mLastUpdatedLabel);
		shown.getLayoutParams().height = height;
		hidden.getLayoutParams().height = 0;
		requestLayout();
	}

	private void checkForPull(MotionEvent ev) {
		float dy = ev.getY() - mInitY;
		if (mRefreshing || Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mInitX)) {
			return;
		}
		if (dy > 0 && mMode.canPullStart() && isReadyForPullStart()) {
			mPullingStart = true;
			mBeingDragged = true;
		} else if (dy < 0 && mMode.canPullEnd() && isReadyForPullEnd()) {
			mPullingStart = false;
			mBeingDragged = true;
		}
		if (mBeingDragged) {
			mInitY = ev.getY();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitX = ev.getX();
				mInitY = ev.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mBeingDragged) {
					checkForPull(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// reached when no child took the touch
				mInitX = ev.getX();
				mInitY = ev.getY();
				mBeingDragged = false;
				return mMode != Mode.DISABLED && !mRefreshing;
			case MotionEvent.ACTION_MOVE:
				if (!mBeingDragged) {
					checkForPull(ev);
				} else {
					float dy = mPullingStart ? ev.getY() - mInitY : mInitY - ev.getY();
					show(Math.max(0, Math.round(dy / FRICTION)));
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mBeingDragged) {
					mBeingDragged = false;
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && mShownHeight >= mRefreshHeight) {
						startRefreshing(mPullingStart);
					} else {
						show(0);
					}
					return true;
				}
				break;
		}
		return false;
	}

	private final ILoadingLayout mLabels = new ILoadingLayout() {

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
			show(mShownHeight);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mHeader.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			mFooter.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel[0] = mPullLabel[1] = pullLabel;
			show(mShownHeight);
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel[0] = mRefreshingLabel[1] = refreshingLabel;
			show(mShownHeight);
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel[0] = mReleaseLabel[1] = releaseLabel;
			show(mShownHeight);
		}
	};
}
