/* Stand-in for the PullToRefresh library (not served as a jar): a pull-to-refresh ScrollView. The
 * content given in the layout goes into the ScrollView. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context, attrs);
		// the layout's id stays with this wrapper
		scrollView.setId(View.NO_ID);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		return child == null || scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
	}
}
