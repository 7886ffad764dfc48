/* Stand-in for the PullToRefresh library (not served as a jar): a pull-to-refresh ListView. The
 * ListView takes the layout's attributes (divider, selector...). */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// the layout's id stays with this wrapper
		listView.setId(android.R.id.list);
		return listView;
	}
}
