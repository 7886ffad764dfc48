package cn.calnotra.view.viewpager.indicator;

import android.support.v4.view.ViewPager;

/**
 * 
 * Direct clients should use {@link PageIndicator} for their generic page indicator
 * purposes. This interface extends the {@link ViewPager.OnPageChangeListener}
 * and full descendants should implement that interface to monitor page changes on the
 * associated {@link ViewPager} if desired.
 * 
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Bind the indicator to a ViewPager.
	 * @param view ViewPager
	 */
	public void setViewPager(ViewPager view);

	/**
	 * 
	 * @param view ViewPager
	 * @param initialPosition the initial position in the ViewPager
	 *  
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>Set the current page of both the ViewPager and indicator.</p>
	 * 
	 * <p>This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).</p>
	 * 
	 * @param item the current item index
	 */
	public void setCurrentItem(int item);

	/**
	 * <p>Set a page change listener which will receive forwarded events.</p>
	 * 
	 * @param listener OnPageChangeListener to receive page change events
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	public void notifyDataSetChanged();
}
