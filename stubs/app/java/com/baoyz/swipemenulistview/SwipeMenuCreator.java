/* Stand-in for the SwipeMenuListView library (served only as an AAR): builds the menu of a row;
 * called once per row view, with the row's view type in the menu. */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
