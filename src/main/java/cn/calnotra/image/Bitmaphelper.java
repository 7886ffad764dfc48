/*
 * Static bitmap helpers: resolving a content uri to a file path through MediaStore, drawing
 * rounded or circular copies, decoding large files at a power-of-two sample size, scaling, and
 * writing a bitmap to a file. The square variant crops the centre first and hands the result to
 * getRoundedCornerBitmap.
 */
package cn.calnotra.image;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class Bitmaphelper {

	/**
	 * getimage 解码后的最大宽高
	 */
	private static final int MAX_WIDTH = 800;
	/**
	 * Only getimage uses these two limits.
	 */
	private static final int MAX_HEIGHT = 800;

	/**
	 * content uri 对应的图片文件路径，查不到时返回null
	 */
	public static String getImageRealPathFromURI(Activity activity, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// Index -1 means the provider has no DATA column and moveToFirst is false on an empty
			// result; both give null, and finally closes the cursor on every path.
			if (index != -1 && cursor.moveToFirst()) {
				return cursor.getString(index);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 圆角图片
	 * @param roundPx 圆角半径，0 表示取短边的一半（圆形）
	 * @return bitmap 为 null 时返回 null
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, width, height);
		// A 120x80 bitmap with roundPx 0 gets radius 40, so its short side is fully round; a
		// negative roundPx acts like 0.
		float radius = roundPx > 0 ? roundPx : Math.min(width, height) / 2f;
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps source pixels only where the rounded shape was drawn, so the shape must be
		// drawn before the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 先从中间截成正方形，再做圆角（0 为圆形）
	 */
	public static Bitmap getRoundedCornerBitmapbAastrict(Bitmap bitmap, int roundPx) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// A 300x200 bitmap gives size 200 with offsets 50 and 0, keeping the centre square.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size);
		return getRoundedCornerBitmap(square, roundPx);
	}

	/**
	 * 按比例缩小解码本地图片，宽高不超过 MAX_WIDTH x MAX_HEIGHT
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sampleSize = 1;
		// A 3000x2000 image: at 1 and 2 the width is still over 800, at 4 it is 750x500, so it
		// decodes at a quarter size.
		while (options.outWidth / sampleSize > MAX_WIDTH || options.outHeight / sampleSize > MAX_HEIGHT) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(srcPath, options);
	}

	/**
	 * 缩放到指定宽高，bitmap 为 null 时返回 null
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 保存图片到文件
	 */
	public static void saveMyBitmap(File file, Bitmap bitmap, CompressFormat format) throws IOException {
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Quality 100 is the best JPEG setting and PNG ignores it; the stream is closed in
			// finally even if compress throws.
			bitmap.compress(format, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
