/*
 * Decodes the full byte array into a Bitmap; the charset argument is unused.
 */
package cn.calnotra.lib.ajax;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageParser extends Parser<byte[], Bitmap>{
	private static final String LOG_TAG = ImageParser.class.getName();
	@Override
	public Bitmap parse(byte[] source, String charset) throws Exception {
		
		// BitmapFactory returns null for bytes it cannot decode.
		return BitmapFactory.decodeByteArray(source, 0, source.length);
	}

}
