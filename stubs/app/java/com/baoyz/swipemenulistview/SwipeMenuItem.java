/* Stand-in for the SwipeMenuListView library (served only as an AAR): one button of a swipe menu:
 * its background, width, and an icon and/or a title. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private final Context mContext;
	Drawable background;
	int width;
	Drawable icon;
	String title;
	int titleColor;
	int titleSize;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int resId) {
		icon = mContext.getResources().getDrawable(resId);
	}

	public void setTitle(int resId) {
		title = mContext.getString(resId);
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	/** In sp. */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}
}
