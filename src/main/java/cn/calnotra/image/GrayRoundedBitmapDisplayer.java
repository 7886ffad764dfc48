/*
 * Universal Image Loader displayer that redraws the loaded image in grayscale and passes it to
 * getRoundedCornerBitmap with radius 0, so the view receives a gray circle.
 */
package cn.calnotra.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 灰色圆形头像（离线用户）
 */
public class GrayRoundedBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(Bitmaphelper.getRoundedCornerBitmap(toGray(bitmap), 0));
	}

	private static Bitmap toGray(Bitmap bitmap) {
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(gray);
		Paint paint = new Paint();
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 removes all colour but keeps brightness; drawing onto a new ARGB_8888
		// bitmap leaves the source bitmap unchanged.
		matrix.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}
}
