/*
 * Universal Image Loader downloader that serves two extra uri schemes by rendering a bitmap in
 * process and returning it as a PNG stream, so the loader decodes and caches it like a downloaded
 * image; any other uri goes to BaseImageDownloader.
 */
package cn.calnotra.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.TextDrawableUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * UIL下载器扩展：
 * 1、TEXTDRAWABLE://昵称  用昵称生成的文字头像
 * 2、discussion://gid     用成员头像拼接的讨论组头像
 * 图片以PNG流交给UIL解码、缓存和显示
 */
public class SimbaImageDownloader extends BaseImageDownloader {

	public static final String TEXTDRAWABLE = "TEXTDRAWABLE";
	private static final String TEXTDRAWABLE_PREFIX = "textdrawable://";
	private static final String DISCUSSION_PREFIX = "discussion://";

	public SimbaImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
		String lower = imageUri.toLowerCase(Locale.US);
		if (lower.startsWith(TEXTDRAWABLE_PREFIX)) {
			return toPngStream(TextDrawableUtil.createBitmap(imageUri.substring(TEXTDRAWABLE_PREFIX.length())));
		}
		if (lower.startsWith(DISCUSSION_PREFIX)) {
			// A gid that is not a number throws NumberFormatException here, not IOException.
			int gid = Integer.parseInt(imageUri.substring(DISCUSSION_PREFIX.length()));
			// null when the group has one member or none: UIL then shows the options' fail image
			Bitmap bitmap = DiscussionImageHelper.getDiscussionImageByDisc(gid);
			if (bitmap == null) {
				throw new IOException("no discussion image for " + imageUri);
			}
			return toPngStream(bitmap);
		}
		return super.getStreamFromOtherSource(imageUri, extra);
	}

	private static InputStream toPngStream(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole PNG is kept in memory before being handed over as a stream.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return new ByteArrayInputStream(out.toByteArray());
	}
}
