/*
 * Combines two, three or four avatar bitmaps into one square-style mosaic with transparent gaps.
 * getMontageBitmaps paints an opaque white canvas, scales each bitmap into its tile, then clears
 * chosen strips to transparency.
 */
package cn.calnotra.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class MontageHelper {
	/**
	 * 根据图集生成一张大图
	 *
	 * @param bitmaps
	 *            要合并单独的图片数组
	 * @param width  最终生成图片的宽度
	 * @param height 最终生成图片的高度
	 * @return 合并之后的图集
	 */
	public static Bitmap getMontageBitmaps(Bitmap[] bitmaps, int width, int height) {

		// A null array gives null, while an array of length 0 or 1 skips the drawing block and
		// returns the new bitmap unpainted.
		if (bitmaps == null) {
			return null;
		}

		Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (bitmaps != null && bitmaps.length > 1) {
			Canvas canvas = new Canvas(finalBitmap);
			Paint paint = new Paint();
			Paint paint1 = new Paint();
			paint.setAntiAlias(true);
			paint1.setAntiAlias(true);
			// The opaque fill matters because both paints use SRC_IN, which keeps source pixels
			// only where the destination already has alpha.
			canvas.drawARGB(0xFF, 0xFF, 0xFF, 0xFF);// 这里如果用透明色填充，abc不能隐藏
			// 必须用白色填充,这样做是为了把a,b,c遮罩住,那么图片就不能穿透了
			paint.setColor(Color.BLACK);
			// Drawing this transparent colour with SRC_IN multiplies by zero source alpha, so each
			// rectangle it paints becomes fully transparent.
			paint1.setColor(Color.TRANSPARENT);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			// Any length of 4 or more falls to default, which only reads the first four slots.
			switch (bitmaps.length) {
			case 2:
				// Two tiles sit side by side, each half the width and half the height, centred
				// vertically. For width = height = 96 the left tile is (0,24,48,72), and the
				// strips 0–24 and 72–96 are cleared.
				if (bitmaps[0] != null && bitmaps[1] != null) {
					// 左
					Rect dstLeft = new Rect(0, height / 4, width / 2, height * 3 / 4);
					// 裁剪图
					Rect srcLeft = new Rect(0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight());
					// The source rect covers the whole bitmap, so it is scaled to the tile and its
					// aspect ratio is not kept.
					canvas.drawBitmap(bitmaps[0], srcLeft, dstLeft, paint);

					// 右
					Rect dstRight = new Rect(width / 2, height / 4, width, height * 3 / 4);
					// 裁剪图
					Rect srcRight = new Rect(0, 0, bitmaps[1].getWidth(), bitmaps[1].getHeight());
					canvas.drawBitmap(bitmaps[1], srcRight, dstRight, paint);

					// a
					// 上半部分遮罩 1/4的高度
					Rect a = new Rect(0, 0, width, height / 4);
					canvas.drawRect(a, paint1);
					// b
					// 下面部分的遮罩
					Rect b = new Rect(0, height * 3 / 4, width, height);
					canvas.drawRect(b, paint1);
				} else {
					return null;
				}
				break;
			case 3:
				// One tile is centred on top, (24,0,72,48) at size 96, with two tiles below. The
				// top-left and top-right corners beside the upper tile are cleared.
				if (bitmaps[0] != null && bitmaps[1] != null && bitmaps[2] != null) {
					// 上
					Rect dstTop = new Rect(width / 4, 0, width * 3 / 4, height / 2);
					Rect srcTop = new Rect(0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight());
					canvas.drawBitmap(bitmaps[0], srcTop, dstTop, paint);

					// 左
					Rect dstBottomLeft = new Rect(0, height / 2, width / 2, height);
					Rect srcBottomLeft = new Rect(0, 0, bitmaps[1].getWidth(), bitmaps[1].getHeight());
					canvas.drawBitmap(bitmaps[1], srcBottomLeft, dstBottomLeft, paint);

					// 右
					Rect dstBottomRight = new Rect(width / 2, height / 2, width, height);
					Rect srcBottomRight = new Rect(0, 0, bitmaps[2].getWidth(), bitmaps[2].getHeight());
					canvas.drawBitmap(bitmaps[2], srcBottomRight, dstBottomRight, paint);
					// a
					// 左上部分的遮罩
					Rect a = new Rect(0, 0, width / 4, height / 2);
					canvas.drawRect(a, paint1);
					// b
					// 右上部分的遮罩
					Rect b = new Rect(width * 3 / 4, 0, width, height / 2);
					canvas.drawRect(b, paint1);
				} else {
					return null;
				}
				break;
			default:
				// This branch draws a 2×2 grid, with each tile inset by 1px. At size 96 the
				// top-left tile is (1,1,47,47), or 46×46.
				if (bitmaps[0] != null && bitmaps[1] != null && bitmaps[2] != null && bitmaps[3] != null) {
					// 左上角
					Rect dstTopLeft = new Rect(1, 1, width / 2 - 1, height / 2 - 1);
					Rect srcTopLeft = new Rect(0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight());
					canvas.drawBitmap(bitmaps[0], srcTopLeft, dstTopLeft, paint);

					// 右上角
					Rect dstTopRight = new Rect(width / 2 + 1, 1, width - 1, height / 2 - 1);
					Rect srcTopRight = new Rect(0, 0, bitmaps[1].getWidth(), bitmaps[1].getHeight());
					canvas.drawBitmap(bitmaps[1], srcTopRight, dstTopRight, paint);

					// 左下角
					Rect dstBottomLeft = new Rect(1, height / 2 + 1, width / 2 - 1, height -1);
					Rect srcBottomLeft = new Rect(0, 0, bitmaps[2].getWidth(), bitmaps[2].getHeight());
					canvas.drawBitmap(bitmaps[2], srcBottomLeft, dstBottomLeft, paint);

					// 右下角
					Rect dstBottomRight = new Rect(width / 2 + 1, height / 2 + 1, width -1, height -1);
					Rect srcBottomRight = new Rect(0, 0, bitmaps[3].getWidth(), bitmaps[3].getHeight());
					canvas.drawBitmap(bitmaps[3], srcBottomRight, dstBottomRight, paint);
					// a
					// 上部分遮罩
					Rect a = new Rect(0, 0, width, 1);
					canvas.drawRect(a, paint1);
					// b
					// 下部分的遮罩
					Rect b = new Rect(0, height - 1, width, height);
					canvas.drawRect(b, paint1);
					// c
					// 左边部分的遮罩
					Rect c = new Rect(0, 0, 1, height);
					canvas.drawRect(c, paint1);
					// d
					// 右边部分的遮罩
					Rect d = new Rect(width - 1, 0, width, height);
					canvas.drawRect(d, paint1);
					// e
					// 竖直部分的遮罩
					Rect e = new Rect(width / 2 - 1, 0, width / 2 + 1, height);
					canvas.drawRect(e, paint1);
					// f
					// 水平部分的遮罩
					Rect f = new Rect(0, height / 2 - 1, width, height / 2 + 1);
					canvas.drawRect(f, paint1);
				} else {
					// A missing bitmap in any of the needed slots discards the whole canvas and
					// returns null.
					return null;
				}
				break;
			}
		}
		return finalBitmap;
	}
}
