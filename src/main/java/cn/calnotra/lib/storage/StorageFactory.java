package cn.calnotra.lib.storage;

import android.content.Context;

/**
 * Gives the storage for cached files: the app's cache directory.
 */
public class StorageFactory {
	public static FileStorage getFileStorage(Context context) {
		return new FileStorage(context.getCacheDir());
	}
}
