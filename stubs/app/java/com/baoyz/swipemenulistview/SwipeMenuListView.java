/* Stand-in for the SwipeMenuListView library (served only as an AAR): a ListView whose rows slide
 * left under a horizontal swipe to show their menu, built by the creator for the row's view type
 * the first time that row is swiped. A tap on a menu item calls the listener with the adapter
 * position, the menu and the item's index, then closes the menu unless the listener returns true.
 * A touch anywhere else while a menu is open only closes it. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final int mTouchSlop;
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	private MenuRow mOpenRow;
	private MenuRow mTouchRow;
	private float mDownX, mDownY;
	private int mDownScroll;
	private boolean mSwiping;
	// the gesture only closed an open menu
	private boolean mClosing;

	/**
	 * This stub has only this two-argument constructor. The library also offers a constructor
	 * taking only a Context and one taking a default style attribute.
	 */
	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	private MenuRow rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mSwiping = false;
				mClosing = false;
				mDownX = ev.getX();
				mDownY = ev.getY();
				mTouchRow = rowAt(ev.getX(), ev.getY());
				if (mOpenRow != null
						&& (mTouchRow != mOpenRow || ev.getX() < mOpenRow.getRight() - mOpenRow.getScrollX())) {
					// The open menu snaps shut at once here, and on release below it snaps fully
					// open or shut. The library's list animates these moves with a scroller
					// instead.
					mOpenRow.scrollTo(0, 0);
					mOpenRow = null;
					mClosing = true;
					return true;
				}
				mDownScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mClosing) {
					return true;
				}
				float dx = ev.getX() - mDownX;
				if (!mSwiping && mTouchRow != null && Math.abs(dx) > mTouchSlop
						&& Math.abs(dx) > Math.abs(ev.getY() - mDownY) && mTouchRow.menuWidth() > 0) {
					mSwiping = true;
					// the list and the row's views let go of this gesture
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (mSwiping) {
					int scroll = mDownScroll - (int) dx;
					mTouchRow.scrollTo(Math.max(0, Math.min(scroll, mTouchRow.menuWidth())), 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mClosing) {
					mClosing = false;
					return true;
				}
				if (mSwiping) {
					mSwiping = false;
					// it opens when let go more than half open
					boolean open = ev.getActionMasked() == MotionEvent.ACTION_UP
							&& mTouchRow.getScrollX() > mTouchRow.menuWidth() / 2;
					mTouchRow.scrollTo(open ? mTouchRow.menuWidth() : 0, 0);
					mOpenRow = open ? mTouchRow : null;
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** The row view: the adapter's view, and to its right the menu, shown by scrolling the row. */
	private class MenuRow extends ViewGroup {

		private final int mViewType;
		private View mContent;
		private SwipeMenu mMenu;
		private LinearLayout mMenuView;
		private int mPosition;

		MenuRow(Context context, int viewType) {
			super(context);
			mViewType = viewType;
		}

		void setContent(View content) {
			if (mContent != content) {
				if (mContent != null) {
					removeView(mContent);
				}
				mContent = content;
				addView(content, 0);
			}
		}

		int menuWidth() {
			if (mMenu == null) {
				createMenu();
			}
			int width = 0;
			for (SwipeMenuItem item : mMenu.getMenuItems()) {
				width += item.width;
			}
			return width;
		}

		/**
		 * The creator runs here lazily, the first time a row's width is asked for, which happens
		 * on its first swipe. The library's adapter instead builds and creates the menu when it
		 * first makes each row view.
		 */
		private void createMenu() {
			mMenu = new SwipeMenu(mViewType);
			if (mMenuCreator != null) {
				mMenuCreator.create(mMenu);
			}
			mMenuView = new LinearLayout(getContext());
			for (int i = 0; i < mMenu.getMenuItems().size(); i++) {
				mMenuView.addView(createItemView(mMenu.getMenuItems().get(i), i));
			}
			addView(mMenuView);
		}

		private View createItemView(SwipeMenuItem item, final int index) {
			LinearLayout view = new LinearLayout(getContext());
			view.setOrientation(LinearLayout.VERTICAL);
			view.setGravity(Gravity.CENTER);
			view.setLayoutParams(new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			view.setBackground(item.background);
			if (item.icon != null) {
				ImageView icon = new ImageView(getContext());
				icon.setImageDrawable(item.icon);
				view.addView(icon);
			}
			if (!TextUtils.isEmpty(item.title)) {
				TextView title = new TextView(getContext());
				title.setText(item.title);
				title.setGravity(Gravity.CENTER);
				title.setTextColor(item.titleColor);
				if (item.titleSize > 0) {
					title.setTextSize(item.titleSize);
				}
				view.addView(title);
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean keepOpen = mOnMenuItemClickListener != null
							&& mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
					if (!keepOpen) {
						close();
					}
				}
			});
			return view;
		}

		void close() {
			scrollTo(0, 0);
			if (mOpenRow == this) {
				mOpenRow = null;
			}
		}

		@Override
		public boolean canScrollHorizontally(int direction) {
			return direction > 0 ? getScrollX() < menuWidth() : getScrollX() > 0;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			ViewGroup.LayoutParams lp = mContent.getLayoutParams();
			int heightSpec = lp != null && lp.height >= 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			int height = mContent.getMeasuredHeight();
			if (mMenuView != null) {
				mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			mContent.layout(0, 0, width, b - t);
			if (mMenuView != null) {
				mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), b - t);
			}
		}
	}

	/** Hands each adapter view to the list inside a MenuRow. */
	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = (MenuRow) convertView;
			if (row == null) {
				row = new MenuRow(getContext(), mAdapter.getItemViewType(position));
				row.setContent(mAdapter.getView(position, null, parent));
			} else {
				row.close();
				row.setContent(mAdapter.getView(position, row.mContent, parent));
			}
			row.mPosition = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
