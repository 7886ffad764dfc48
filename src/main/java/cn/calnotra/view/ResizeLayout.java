/*
 * A LinearLayout that reports every size change to one listener. When the soft keyboard opens or
 * closes and the window resizes, the listener gets the new and old width and height, and can tell
 * which happened from whether the height shrank or grew.
 */
package cn.calnotra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸变化时回调的布局，用于判断软键盘的弹出和收起
 */
public class ResizeLayout extends LinearLayout
{
	private OnResizeListener mListener;

	public ResizeLayout(Context context)
	{
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l)
	{
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null)
		{
			// The framework has already called super, so the layout is sized by the time the
			// listener runs.
			mListener.OnResize(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener
	{
		void OnResize(int w, int h, int oldw, int oldh);
	}
}
