package cn.calnotra.file.loader.listener;

/**
 * Listener for file loading process
 * 
 */
public interface FileLoadingListener {
	
	/**
	 * 开始加载任务
	 * @param fileUrl
	 */
	void onLoadingStarted(String fileUrl);
	
	/**
	 * 加载文件失败
	 * @param fileUrl
	 */
	void onLoadingFailed(String fileUrl);

	/**
	 * 加载成功
	 * @param fileUrl
	 * @param filepath
	 */
	void onLoadingComplete(String fileUrl, String filepath);

	/**
	 * 中断加载任务
	 * @param fileUrl
	 */
	void onLoadingCancelled(String fileUrl);
}
