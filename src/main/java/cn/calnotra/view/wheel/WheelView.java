/*
 * A vertical picker that draws the adapter's items around a current index and moves them by a
 * pixel offset. Touch moves feed doScroll directly. A fling or an animated setCurrentItem drives a
 * Scroller whose steps the animation runnable passes to doScroll. doScroll turns each whole item
 * height of offset into a change of current item. When motion stops, justify starts a short scroll
 * that snaps the offset to 0, and the next idle animation step then calls finishScrolling. Item
 * height is measured once from item 0 and cached until the adapter or its data changes.
 */
package cn.calnotra.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of the adapter's items with the current item in the middle. Dragging or
 * flinging moves it; when it stops it snaps to the nearest item. Changed listeners hear every
 * change of the current item, scrolling listeners the start and end of each scroll.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 400;
	private static final int LINE_COLOR = 0xFFB0B0B0;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	private int itemHeight = 0;
	/** Pixels the items are moved down from their rest position, always less than one item. */
	private int scrollingOffset = 0;
	/**
	 * This makes startScrolling and finishScrolling notify only at real transitions.
	 */
	private boolean isScrollingPerformed = false;
	private boolean touching = false;
	private float lastTouchY;
	/**
	 * The Scroller's last reported y. The animation turns its change since then into a pixel
	 * delta, so it must be reset to 0 whenever a new scroll or fling starts at 0.
	 */
	private int lastScrollY;

	private Scroller scroller;
	private GestureDetector gestureDetector;
	private Paint linePaint;
	/** Item views reused from one draw to the next, one per visible slot. */
	private View[] itemViews = new View[0];

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A zero height forces getItemHeight to re-measure item 0 with the new data.
			itemHeight = 0;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			// The old adapter stops notifying this wheel before the new one is attached.
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		itemHeight = 0;
		itemViews = new View[0];
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		// The measured height is visibleItems item heights plus padding, so the layout must be
		// redone.
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the items wraps on a cyclic wheel and is ignored otherwise. Animated, the
	 * wheel scrolls there (the short way round when cyclic) with scrolling notifications.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// For example, with 10 items a cyclic wheel maps -1 to 9 and 12 to 2.
				index = wrap(index, count);
			} else {
				return;
			}
		}
		if (index == currentItem) {
			return;
		}
		// Without a measured item height there is nothing to scroll by, so the change is applied
		// at once.
		if (animated && itemHeight > 0) {
			int itemsToScroll = index - currentItem;
			if (isCyclic) {
				// The item distance the other way round the cycle. For example, with 10 items,
				// going from 1 to 9 is 8 forward but 10 + 1 − 9 = 2 backward, so the shorter
				// backward move is taken.
				int scroll = count + Math.min(index, currentItem) - Math.max(index, currentItem);
				if (scroll < Math.abs(itemsToScroll)) {
					itemsToScroll = itemsToScroll < 0 ? scroll : -scroll;
				}
			}
			removeCallbacks(animation);
			// A running scroll is stopped so the new one starts from the current offset.
			scroller.forceFinished(true);
			startScrolling();
			lastScrollY = 0;
			// Moving to a later item moves the items up.
			scroller.startScroll(0, 0, 0, -itemsToScroll * itemHeight - scrollingOffset, SCROLL_DURATION);
			postOnAnimation(animation);
		} else {
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		// A listener added twice is kept once.
		if (!changingListeners.contains(listener)) {
			changingListeners.add(listener);
		}
	}

	/**
	 * A listener added twice is kept once.
	 */
	public void addScrollingListener(OnWheelScrollListener listener) {
		if (!scrollingListeners.contains(listener)) {
			scrollingListeners.add(listener);
		}
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		// The list is copied, so a listener may add or remove listeners during the callback.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	private static int wrap(int index, int count) {
		// Adding count before the second modulo turns Java's negative remainders into 0..count-1.
		return ((index % count) + count) % count;
	}

	/**
	 * Moves the items by delta pixels (down when positive). Every whole item passed changes the
	 * current item; a non-cyclic wheel stops at its first and last item.
	 */
	private void doScroll(int delta) {
		// Callers only get here with an adapter and a non-zero itemHeight, which the division
		// below needs.
		int count = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so after the subtraction below the offset always
		// lies strictly between −itemHeight and itemHeight. For example, with height 40, an offset
		// of 90 moves 2 items and leaves 10.
		int itemsMoved = scrollingOffset / itemHeight;
		int pos = currentItem - itemsMoved;
		boolean clamped = false;
		if (isCyclic) {
			pos = wrap(pos, count);
		} else if (pos < 0) {
			// Only the items up to the first one are taken. For example, at item 1 an offset of 90
			// keeps 50, and the check below then zeroes it.
			itemsMoved = currentItem;
			pos = 0;
			clamped = true;
		} else if (pos >= count) {
			itemsMoved = currentItem - (count - 1);
			pos = count - 1;
			clamped = true;
		}
		scrollingOffset -= itemsMoved * itemHeight;
		if (!isCyclic) {
			// At an end, an offset that would show space beyond the first or last item is dropped.
			if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
				scrollingOffset = 0;
				clamped = true;
			}
		}
		// A fling that runs into an end stops there.
		if (clamped && !touching) {
			scroller.forceFinished(true);
		}
		// Listeners are told only when the index really changes.
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	/**
	 * Snaps to the nearest item; when already there the scroll is finished.
	 */
	private void justify() {
		if (viewAdapter == null || itemHeight == 0 || scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		int offset = scrollingOffset;
		int delta;
		// More than half an item snaps on to the next item, which doScroll then makes current. For
		// example, with height 40 an offset of 25 gets +15, while an offset of 10 gets −10 back to
		// rest.
		if (Math.abs(offset) > itemHeight / 2) {
			delta = offset > 0 ? itemHeight - offset : -itemHeight - offset;
		} else {
			delta = -offset;
		}
		lastScrollY = 0;
		// The snap takes half the normal duration.
		scroller.startScroll(0, 0, 0, delta, SCROLL_DURATION / 2);
		postOnAnimation(animation);
	}

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (viewAdapter == null || itemHeight == 0) {
				scroller.forceFinished(true);
				finishScrolling();
				return;
			}
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				int delta = y - lastScrollY;
				lastScrollY = y;
				// A zero step skips doScroll, so listeners hear no repeated positions.
				if (delta != 0) {
					doScroll(delta);
				}
				if (!scroller.isFinished()) {
					postOnAnimation(this);
					return;
				}
			}
			// When the scroll ends, justify runs; this keeps going until the offset is 0 and
			// justify finishes the scroll. A finger still down defers this to ACTION_UP.
			if (!touching) {
				justify();
			}
		}
	};

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Consuming the down event lets the detector go on to recognise a later fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			// Y bounds of ±Integer.MAX_VALUE leave a fling unbounded; doScroll stops it at the
			// ends of a non-cyclic wheel. Positive velocity (downward) moves items down, toward
			// earlier indices.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			startScrolling();
			postOnAnimation(animation);
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is still consumed, so a wheel with no items or height swallows touches without
		// moving.
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0 || itemHeight == 0) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				lastTouchY = event.getY();
				// Touching stops a running fling or snap on the spot.
				scroller.forceFinished(true);
				removeCallbacks(animation);
				if (getParent() != null) {
					// This keeps a scrolling parent from taking over the vertical drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int delta = (int) (event.getY() - lastTouchY);
				if (delta != 0) {
					startScrolling();
					// Only the whole pixels used are added, so the fractional rest carries into
					// the next move.
					lastTouchY += delta;
					doScroll(delta);
				}
				break;
		}
		// The detector must see ACTION_UP before the check below, so that a fling it starts there
		// makes the scroller unfinished and justify waits for it.
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
			// After a fling the animation justifies when it ends.
			if (scroller.isFinished()) {
				justify();
			}
		}
		return true;
	}

	private int getItemHeight() {
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View v = viewAdapter.getItem(0, null, null);
			if (v != null) {
				// Measured with no constraints, so the item's own padding and text size decide the
				// height all rows share.
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = v.getMeasuredHeight();
			}
		}
		return itemHeight;
	}

	private int getMaxItemWidth() {
		int max = 0;
		if (viewAdapter != null) {
			View scrap = null;
			for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
				// Each item is measured, reusing the previous view as the convertView.
				scrap = viewAdapter.getItem(i, scrap, null);
				if (scrap != null) {
					scrap.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					max = Math.max(max, scrap.getMeasuredWidth());
				}
			}
		}
		return max;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		int width = getMaxItemWidth() + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0 || getItemHeight() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		// One extra slot on each side covers the item moving in while scrolling.
		int half = visibleItems / 2 + 1;
		if (itemViews.length != 2 * half + 1) {
			itemViews = new View[2 * half + 1];
		}
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = wrap(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			View v = viewAdapter.getItem(index, itemViews[i + half], null);
			itemViews[i + half] = v;
			if (v == null) {
				continue;
			}
			v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			v.layout(0, 0, width, itemHeight);
			// Example: center 100, height 40, offset 10, slot −1 gives top 100 − 20 − 40 + 10 =
			// 50.
			int top = center - itemHeight / 2 + i * itemHeight + scrollingOffset;
			canvas.save();
			canvas.translate(getPaddingLeft(), top);
			v.draw(canvas);
			canvas.restore();
		}
		// Lines above and below the current item.
		float lineTop = center - itemHeight / 2f;
		float lineBottom = center + itemHeight / 2f;
		canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
		canvas.drawLine(0, lineBottom, getWidth(), lineBottom, linePaint);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A pending animation step is dropped so that it does not run after the view leaves the
		// window.
		removeCallbacks(animation);
	}
}
