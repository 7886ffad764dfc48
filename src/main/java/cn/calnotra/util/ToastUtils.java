/*
 * Shows short or long toasts from literal text or a string resource id. Nothing is shown for a
 * null context, and the text variants also skip null or empty strings.
 */
package cn.calnotra.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

	public static void display(Context context, String string)
	{
		if(!TextUtils.isEmpty(string)&&context!=null)
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}
	public static void displayTimeLong(Context context, String string)
	{
		if(!TextUtils.isEmpty(string)&&context!=null)
		Toast.makeText(context, string, Toast.LENGTH_LONG).show();
	
	}
	public static void displayTimeLong(Context context, int strId)
	{
		if (context != null)
		{
			try
			{
				// An unknown id makes getString throw; the exception is printed and caught, so no
				// toast appears and nothing crashes.
				String string = context.getResources().getString(strId);
				Toast.makeText(context, string, Toast.LENGTH_LONG).show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}
	public static void display(Context context, int strId)
	{
		if(context==null){
			return;
		}
		try
		{
			String string = context.getResources().getString(strId);
			Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
}
