package cn.calnotra.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import cn.garvavan.activity.R;

import java.io.File;
import java.util.Locale;

/**
 * 用系统中的应用打开文件
 */
public class OpenFileUtils {

	/**
	 * 按扩展名对应的 MIME 类型打开，未知类型同 getAllIntent
	 */
	public static Intent openFile(String filePath) {
		String mimeType = null;
		// The search runs over the whole path: "/a.b/c" yields "b/c", which has no MIME type, so
		// the generic intent is used.
		int pos = filePath.lastIndexOf(".");
		if (pos != -1) {
			// Lowercased so that "PDF" and "pdf" look up the same type.
			String ext = filePath.substring(pos + 1).toLowerCase(Locale.ENGLISH);
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		if (mimeType == null) {
			return getAllIntent(filePath);
		}
		return viewIntent(filePath, mimeType);
	}

	/**
	 * 任意类型，由用户选择应用
	 */
	public static Intent getAllIntent(String filePath) {
		return viewIntent(filePath, "*/*");
	}

	private static Intent viewIntent(String filePath, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType);
		return intent;
	}

	/**
	 * 直接打开文件，没有能打开的应用时提示
	 */
	public static void openFileIntent(Context context, File file) {
		try {
			context.startActivity(openFile(file.getPath()));
		} catch (ActivityNotFoundException e) {
			ToastUtils.display(context, R.string.openfile_fail);
		}
	}
}
