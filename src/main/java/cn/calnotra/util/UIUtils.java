/*
 * Small view helpers: screen size in pixels, hiding the soft keyboard two ways, dp-to-pixel
 * conversion, and putting one compound drawable on a chosen side of a TextView.
 */
package cn.calnotra.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class UIUtils
{

	/**
	 * Returns {width, height} in pixels for the activity's default display, or null when no
	 * activity is given.
	 */
	public static int[] getScreenWidthHight(Activity context)
	{
		if (context == null)
			return null;

		else
		{
			DisplayMetrics metric = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels; // 屏幕宽度（像素）
			int height = metric.heightPixels; // 屏幕高度（像素）
			return new int[]
			{ width, height };
		}

	}

	public static void closeBoard(Activity mcontext)
	{
		InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The toggle runs only when the window's soft input mode is exactly unspecified, with no
		// state or adjust flags set; toggling shows the keyboard if it is currently hidden.
		if (mcontext.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public static void closeBoard(Context mcontext, View view)
	{
		if (view != null && view.getWindowToken() != null)
			{
			InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Nothing happens for a view that is not attached to a window.
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public static int dp2px(Context context, int dp){
		// The float result is truncated, so 3 dp at density 1.5 gives 4.5 and then 4.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * 设置tv有方位的图片
	 * 
	 * @param context
	 * @param tv
	 * @param resId
	 * @param dir
	 */
	public static void setTvDirectionImg(Context context, TextView tv, int resId, int dir)
	{
		if(context == null)
			return;
		
		// A resId of 0 clears drawables on all four sides. Otherwise the drawable replaces every
		// side's drawable, going left for dir 1 and for any value outside 1 to 4.
		if (resId == 0)
		{
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
		} else
		{
			Resources res = context.getResources();
			Drawable d = res.getDrawable(resId);
			if (d != null)
			{
				switch (dir)
				{
					case 1://左
						tv.setCompoundDrawablesWithIntrinsicBounds(d, null,null, null);
						break;
					case 2://右
						tv.setCompoundDrawablesWithIntrinsicBounds(null, null,d, null);
						break;
					case 3://上
						tv.setCompoundDrawablesWithIntrinsicBounds(null, d,null, null);
						break;
					case 4://下
						tv.setCompoundDrawablesWithIntrinsicBounds(null, null,null, d);
						break;
					default:
					tv.setCompoundDrawablesWithIntrinsicBounds(d, null,null, null);
						break;
				}
			}
		}
	}
}
