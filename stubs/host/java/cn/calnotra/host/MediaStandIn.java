package cn.calnotra.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks: its file scan
 * (MediaStore.scanFile, called by Android when a camera intent names a file:// output) gives each file a
 * content:// address, and that address opens the file; its gallery lists the pictures added with addImage.
 * Tests register it with Robolectric.setupContentProvider.
 */
public class MediaStandIn extends ContentProvider {

	private final List<File> files = new ArrayList<File>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Bundle call(String method, String arg, Bundle extras) {
		// MediaStore.scanFile: the file's path comes as the argument
		Bundle out = new Bundle();
		if (arg != null) {
			files.add(new File(arg));
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
		}
		return out;
	}

	/** The file behind a content address this provider gave out. */
	public synchronized File file(Uri uri) {
		int n = Integer.parseInt(uri.getLastPathSegment());
		return files.get(n - 1);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File f = file(uri);
		if (mode.contains("w")) {
			f.getParentFile().mkdirs();
		}
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
	}

	/** The gallery's pictures: {bucket, path}, newest last. */
	private final List<String[]> images = new ArrayList<String[]>();

	/** A picture on the device (a photo taken, a download) that the gallery lists in this bucket. */
	public synchronized void addImage(String bucket, File file) {
		images.add(new String[] {bucket, file.getPath()});
	}

	/** The gallery's pictures (MediaStore.Images.Media: bucket name, data path, id), newest first; one item's address (ending in its id) answers that picture alone. */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!uri.getPath().contains("/images/")) {
			return null;
		}
		String id = uri.getLastPathSegment();
		android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
		for (int i = images.size() - 1; i >= 0; i--) {
			if (android.text.TextUtils.isDigitsOnly(id) && Integer.parseInt(id) != i + 1) {
				continue;
			}
			Object[] row = new Object[projection.length];
			for (int k = 0; k < projection.length; k++) {
				String col = projection[k];
				row[k] = col.equals(android.provider.MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? images.get(i)[0]
						: col.equals(android.provider.MediaStore.Images.Media.DATA) ? images.get(i)[1]
						: col.equals(android.provider.BaseColumns._ID) ? (Object) (i + 1) : null;
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
