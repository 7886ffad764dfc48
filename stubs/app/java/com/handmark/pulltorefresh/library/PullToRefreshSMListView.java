/* Stand-in for the PullToRefresh library's pull-to-refresh wrapper of a SwipeMenuListView (neither
 * served as a jar): a pull-to-refresh list whose rows open their swipe menus. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;

public class PullToRefreshSMListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

	public PullToRefreshSMListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
		SwipeMenuListView listView = new SwipeMenuListView(context, attrs);
		// the layout's id stays with this wrapper
		listView.setId(android.R.id.list);
		return listView;
	}
}
