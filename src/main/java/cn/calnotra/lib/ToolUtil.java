package cn.calnotra.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small static helpers used by the ajax library and a few screens.
 */
public class ToolUtil
{
	public static String base64Encode(byte[] data)
	{
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of str.
	 */
	public static String getMD5(String str)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest)
			{
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static long getCurrentTime()
	{
		return System.currentTimeMillis();
	}

	public static String getStackTraceString(Throwable tr)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * Turns \\uXXXX escapes in the text into the characters they stand for.
	 */
	public static String decodeUnicode(String str)
	{
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length())
		{
			char c = str.charAt(i);
			if (c == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u' && isHex(str, i + 2, 4))
			{
				sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
				i += 6;
			}
			else
			{
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String str, int start, int len)
	{
		for (int i = start; i < start + len; i++)
		{
			if (Character.digit(str.charAt(i), 16) < 0)
			{
				return false;
			}
		}
		return true;
	}

	public static void toast(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows an alert with up to three buttons: the first is the positive button
	 * (DialogInterface.BUTTON_POSITIVE), the second the negative, the third the neutral one. All
	 * report to listener.
	 */
	public static void dialog(Activity activity, String title, String msg, String[] buttons,
			DialogInterface.OnClickListener listener, boolean cancelable)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		if (buttons != null)
		{
			if (buttons.length > 0)
			{
				builder.setPositiveButton(buttons[0], listener);
			}
			if (buttons.length > 1)
			{
				builder.setNegativeButton(buttons[1], listener);
			}
			if (buttons.length > 2)
			{
				builder.setNeutralButton(buttons[2], listener);
			}
		}
		builder.setCancelable(cancelable);
		builder.show();
	}

	public static String toDate(long time, String format)
	{
		return new SimpleDateFormat(format).format(new Date(time));
	}

	/**
	 * Width of the screen in pixels.
	 */
	public static int getAppWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, int dip)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * For example 2014年03月05日 14:30.
	 */
	public static String getChinaDate1(Long time)
	{
		return toDate(time, "yyyy年MM月dd日 HH:mm");
	}
}
