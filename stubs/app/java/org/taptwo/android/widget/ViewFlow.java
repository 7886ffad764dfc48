/* Stand-in for the ViewFlow library (not served as a jar): an AdapterView showing one of the
 * adapter's views at a time, each a full page wide, side by side. A horizontal drag moves them;
 * let go past a fifth of the width it goes on to the next (previous) page, else back. The flow
 * indicator is told of each page change. */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {

	private final int mTouchSlop;
	private Adapter mAdapter;
	private FlowIndicator mIndicator;
	private int mCurrent;
	private boolean mDragging;
	private float mDownX, mDownY, mLastX;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews();
		}

		@Override
		public void onInvalidated() {
			resetViews();
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mCurrent = 0;
		resetViews();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		mIndicator.setViewFlow(this);
		mIndicator.onSwitched(getSelectedView(), mCurrent);
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mCurrent);
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrent;
	}

	@Override
	public void setSelection(int position) {
		snapTo(position);
	}

	private void resetViews() {
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Builds a view for every adapter position at once, where the library's ViewFlow keeps
			// only the pages close to the current one.
			addViewInLayout(mAdapter.getView(i, null, this), -1,
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		mCurrent = Math.max(0, Math.min(mCurrent, count - 1));
		requestLayout();
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrent);
		}
	}

	/**
	 * Jumps straight to the page with scrollTo, where the library's ViewFlow scrolls there with an
	 * animation.
	 */
	private void snapTo(int position) {
		position = Math.max(0, Math.min(position, getChildCount() - 1));
		scrollTo(position * getWidth(), 0);
		if (position != mCurrent) {
			mCurrent = position;
			if (mIndicator != null) {
				mIndicator.onSwitched(getSelectedView(), mCurrent);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		scrollTo(mCurrent * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - mDownX);
				if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
					mDragging = true;
					mLastX = ev.getX();
				}
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// reached when no page took the touch
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				int max = Math.max(0, (getChildCount() - 1) * getWidth());
				int scroll = getScrollX() + (int) (mLastX - ev.getX());
				scrollTo(Math.max(0, Math.min(scroll, max)), 0);
				mLastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				float moved = ev.getX() - mDownX;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && moved < -getWidth() / 5f) {
					snapTo(mCurrent + 1);
				} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && moved > getWidth() / 5f) {
					snapTo(mCurrent - 1);
				} else {
					snapTo(mCurrent);
				}
				return true;
		}
		return false;
	}
}
