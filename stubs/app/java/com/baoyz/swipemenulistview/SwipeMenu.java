/* Stand-in for the SwipeMenuListView library (served only as an AAR): the menu items of one row,
 * with the adapter's view type of that row. */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
	private final int mViewType;

	SwipeMenu(int viewType) {
		mViewType = viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	public int getViewType() {
		return mViewType;
	}
}
