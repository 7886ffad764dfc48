/*
 * Renders round text avatars as bitmaps. A 48 dp builder and a 24 dp builder are set up once when
 * the class loads. Each name is cut to its last one or two characters, given a colour from
 * TmDataTool.getRoundColor(name), drawn by the matching builder, and copied onto a new bitmap.
 */
package com.nostra13.universalimageloader.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import cn.calnotra.activity.teleconference.TmDataTool;
import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.UIUtils;

import com.nostra13.universalimageloader.core.display.textdrawable.TextDrawable;

public class TextDrawableUtil
{
	protected static TextDrawable.IBuilder	mDrawableBuilder		= null;
	
	protected static TextDrawable.IBuilder	mDrawableBuilderSmall	= null;
	
	/**
	 * Runs on first use of the class and reads SimbaApplication.mContext for the dp-to-pixel
	 * conversion.
	 */
	static
	{
		int width = UIUtils.dp2px(SimbaApplication.mContext, 48);
		mDrawableBuilder = TextDrawable.builder().beginConfig().width(width).height(width).endConfig().round();
		
		int smallwidth = UIUtils.dp2px(SimbaApplication.mContext, 24);
		mDrawableBuilderSmall = TextDrawable.builder().beginConfig().width(smallwidth).height(smallwidth).endConfig().round();
	}
	
	public static String crop(String content)
	{
		String name = "";
		if (content != null)
		{
			String username = content.trim();
			// Input is trimmed first, so whitespace-only text gives an empty label; a single
			// character is used as is.
			if (username.length() == 1)
			{
				name = username.substring(0, 1).trim();
			}
			else if (username.length() >= 2)
			{
				// Takes the last two characters and trims again: "abcd" gives "cd", while "ab c"
				// gives "c".
				name = username.substring(username.length() - 2).trim();
			}
		}
		
		return name;
	}
	
	public static Bitmap createBitmap(String name)
	{
		// The colour comes from the full name, while the label comes from the cropped text.
		return drawableToBitmap(mDrawableBuilder.build(crop(name), TmDataTool.getRoundColor(name)));
	}
	
	public static Bitmap createSmallBitmap(String name)
	{
		return drawableToBitmap(mDrawableBuilderSmall.build(crop(name), TmDataTool.getRoundColor(name)));
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// A non-positive intrinsic size, as with a drawable that has no fixed size, falls back to
		// a 48 dp square.
		if (w <= 0 || h <= 0)
		{
			w = UIUtils.dp2px(SimbaApplication.mContext, 48);
			h = w;
		}
		// Non-opaque drawables get ARGB_8888 to keep their alpha; only fully opaque ones use the
		// smaller RGB_565.
		Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must match the bitmap before drawing, or the drawable would paint at its previous
		// or empty bounds.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
