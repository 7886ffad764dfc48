package cn.calnotra.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pages: a multi-touch gesture that ends on a child can make the pager's
 * intercept throw IllegalArgumentException (pointer index out of range); it is swallowed here.
 */
public class HackyViewPager extends ViewPager
{

	public HackyViewPager(Context context)
	{
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		try
		{
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
