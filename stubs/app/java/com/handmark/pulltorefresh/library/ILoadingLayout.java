/* Stand-in for the PullToRefresh library (not served as a jar): the labels of the pull header and
 * footer, as returned by PullToRefreshBase.getLoadingLayoutProxy(). */
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
