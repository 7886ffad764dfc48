/* Stand-in for the PullToRefresh library (not served as a jar): the pull-to-refresh wrapper of a
 * list, passing the adapter and listeners on to it. The list holds the library's header row at
 * position 0 (here an empty one), so the adapter's rows start at position 1. The list may be pulled
 * from its start while its first row is fully shown, and from its end while the last one is. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public abstract class PullToRefreshAdapterViewBase<T extends ListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().addHeaderView(new FrameLayout(context), null, false);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public final void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		getRefreshableView().setOnItemLongClickListener(listener);
	}

	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		T view = getRefreshableView();
		return view.getChildCount() == 0
				|| (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T view = getRefreshableView();
		int count = view.getChildCount();
		return count == 0
				|| (view.getLastVisiblePosition() == view.getCount() - 1
						&& view.getChildAt(count - 1).getBottom() <= view.getHeight() - view.getPaddingBottom());
	}
}
