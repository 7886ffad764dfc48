package cn.calnotra.file.loader.listener;

/**
 * Listener for file loading progress.
 * 
 */
public interface FileLoadingProgressListener {

	/**
	 * 更新加载进度
	 * @param fileUrl
	 * @param current
	 * @param total
	 */
	void onProgressUpdate(String fileUrl, long current, long total);
}
