/*
 * Shows an adapter's items side by side. Each layout pass measures every item to find its left
 * offset, clamps the scroll target mNextX to the range 0 to mMaxX, and adds only the items that
 * overlap the visible width. A GestureDetector handles touches: drags shift mNextX, and flings
 * start the Scroller. While a fling runs, each pass posts another requestLayout, so the fling
 * advances one layout at a time. Detached views wait in mRemovedViewQueue and go back to the
 * adapter as convertViews in both onMeasure and onLayout.
 */
package cn.calnotra.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向滚动的列表：子项从左到右排列，可拖动和快速滑动，点击子项回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter mAdapter;
	/** 当前滚动位置（内容左边缘移出的像素） */
	private int mCurrentX;
	/**
	 * The scroll target written by gestures, flings and setSelection; onLayout clamps it and
	 * copies it into mCurrentX.
	 */
	private int mNextX;
	/**
	 * Total item width minus content width, never below 0: three 100 px items in 250 px give 50.
	 */
	private int mMaxX = 0;
	/** 第一个可见子项的位置 */
	private int mFirstPosition = 0;
	/** 上次布局时各子项的左边位置 */
	private int[] mItemLefts = new int[0];
	/**
	 * A view pool shared by measuring and layout. Views are taken with poll (null when empty) and
	 * returned with offer.
	 */
	private Queue<View> mRemovedViewQueue = new LinkedList<View>();
	private Scroller mScroller;
	private GestureDetector mGesture;

	/**
	 * onChanged keeps the scroll offset, which the next layout clamps, while onInvalidated returns
	 * to the start.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated()
		{
			reset();
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context)
	{
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	private void reset()
	{
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = 0;
		// Stopping the Scroller keeps an old fling from overwriting mNextX in the next onLayout.
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
	}

	@Override
	public ListAdapter getAdapter()
	{
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (mAdapter != null)
		{
			// Unregistering the old adapter stops its changes from relaying this view.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null)
		{
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Pooled views came from the old adapter and must not be handed to the new one as
		// convertViews.
		mRemovedViewQueue.clear();
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView()
	{
		// The list has no selection, so there is never a selected view.
		return null;
	}

	/**
	 * 滚动到指定位置，使该子项显示在最左边
	 */
	@Override
	public void setSelection(int position)
	{
		mScroller.forceFinished(true);
		// Uses offsets from the last layout, so before the first layout every position goes to 0.
		// A large offset is clamped later: an item at 200 with mMaxX 50 scrolls to 50.
		if (position >= 0 && position < mItemLefts.length)
			mNextX = mItemLefts[position];
		else
			mNextX = 0;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without an exact height the list is as tall as its first item.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0)
		{
			// Only item 0 is measured, with a pooled view that goes back to the pool afterwards,
			// so taller items are cut to its height.
			View child = mAdapter.getView(0, mRemovedViewQueue.poll(), this);
			measureChild(child, heightMeasureSpec);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			mRemovedViewQueue.offer(child);
			// Under AT_MOST the height is capped at the size the parent allows.
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	/**
	 * Takes the list's own height spec and removes the padding. WRAP_CONTENT, or an unspecified
	 * parent, gives AT_MOST (or UNSPECIFIED). MATCH_PARENT gives EXACTLY the content height, and a
	 * fixed height gives exactly that value. Only a positive width is exact; any other width,
	 * MATCH_PARENT included, lets the item take its natural width.
	 */
	private void measureChild(View child, int heightMeasureSpec)
	{
		LayoutParams params = child.getLayoutParams();
		if (params == null)
		{
			// Items without params default to natural width and full height.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int childHeightSpec;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || params.height == LayoutParams.WRAP_CONTENT)
			childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		else if (params.height == LayoutParams.MATCH_PARENT)
			childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
		else
			childHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		int childWidthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null)
		{
			return;
		}
		// computeScrollOffset moves the fling to the current time and returns true while it is
		// running.
		if (mScroller.computeScrollOffset())
		{
			mNextX = mScroller.getCurrX();
		}

		// Children are laid out afresh on every pass; the old ones are reused as convertViews.
		for (int i = 0; i < getChildCount(); i++)
		{
			mRemovedViewQueue.offer(getChildAt(i));
		}
		removeAllViewsInLayout();

		int count = mAdapter.getCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Built from the full height; measureChild subtracts the padding.
		int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
		int[] widths = new int[count];
		int[] lefts = new int[count];
		int x = 0;
		// Every item is measured on every pass, so the cost grows with the item count. Each view
		// goes straight back to the pool for the next item.
		for (int pos = 0; pos < count; pos++)
		{
			View child = mAdapter.getView(pos, mRemovedViewQueue.poll(), this);
			measureChild(child, heightSpec);
			widths[pos] = child.getMeasuredWidth();
			lefts[pos] = x;
			x += widths[pos];
			mRemovedViewQueue.offer(child);
		}
		mItemLefts = lefts;
		mMaxX = Math.max(0, x - width);
		// At either edge the fling stops; when the content is narrower than the view, mMaxX is 0
		// and the offset stays 0.
		if (mNextX <= 0)
		{
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX)
		{
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		mCurrentX = mNextX;

		mFirstPosition = -1;
		for (int pos = 0; pos < count; pos++)
		{
			// With lefts 0, 100, 200, widths of 100, a width of 250 and mCurrentX 50, the items
			// start at -50, 50 and 150, and all three overlap the view.
			int childLeft = lefts[pos] - mCurrentX;
			if (childLeft + widths[pos] <= 0 || childLeft >= width)
			{
				continue;
			}
			// Visible items are contiguous, so child i is adapter position mFirstPosition + i,
			// which the tap handler relies on.
			if (mFirstPosition < 0)
			{
				mFirstPosition = pos;
			}
			// getView runs a second time for each visible item, so the adapter must return an
			// equivalent view.
			View child = mAdapter.getView(pos, mRemovedViewQueue.poll(), this);
			// addViewInLayout adds the child without triggering another layout request from inside
			// this pass.
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			measureChild(child, heightSpec);
			int l = getPaddingLeft() + childLeft;
			// Items are top-aligned at the padding, and each keeps its own measured height.
			child.layout(l, getPaddingTop(), l + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
		}
		if (mFirstPosition < 0)
		{
			// With no visible item, for example an empty adapter, the first position falls back to
			// 0.
			mFirstPosition = 0;
		}

		if (!mScroller.isFinished())
		{
			// Posting schedules the next fling step after this pass instead of inside it.
			post(mRequestLayout);
		}
	}

	private Runnable mRequestLayout = new Runnable()
	{
		@Override
		public void run()
		{
			requestLayout();
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Children see the event first; the detector always sees it as well, so a tap on a
		// clickable child can still raise an item click.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			mScroller.forceFinished(true);
			// Returning true from onDown is what makes the detector report the later scroll and
			// fling events.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// The velocity is negated: a leftward fling (negative velocityX) raises x and moves
			// the content forward, within 0 to mMaxX.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// Stops a parent, such as a vertical list or a pager, from taking over the drag.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			// distanceX is the previous x minus the current x, so dragging 10 px left adds 10. It
			// is not clamped here; onLayout clamps it.
			mNextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			Rect viewRect = new Rect();
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				// Hit rects are in this view's coordinates, the same space as the event's x and y.
				child.getHitRect(viewRect);
				if (viewRect.contains((int) e.getX(), (int) e.getY()))
				{
					// With mFirstPosition 3, tapping child 1 gives position 4.
					int position = mFirstPosition + i;
					performItemClick(child, position, mAdapter.getItemId(position));
					break;
				}
			}
			return true;
		}
	};
}
