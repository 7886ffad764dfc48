package cn.calnotra.lib.storage;

import java.io.File;

/**
 * A directory the app keeps files in; paths are relative to its root.
 */
public class FileStorage {
	private String mRootPath;

	public FileStorage(File root) {
		mRootPath = root.getAbsolutePath() + File.separator;
	}

	/**
	 * Root directory, ending with a separator.
	 */
	public String getRootPath() {
		return mRootPath;
	}

	/**
	 * Creates the directory (and its parents) below the root if missing.
	 */
	public boolean createPath(String path) {
		File dir = new File(mRootPath + path);
		return dir.isDirectory() || dir.mkdirs();
	}
}
