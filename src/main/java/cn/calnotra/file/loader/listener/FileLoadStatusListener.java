package cn.calnotra.file.loader.listener;

/**
 * 文件下载状态回调，见 FileLoader.fileLoadStatusCallBack
 */
public interface FileLoadStatusListener {

	/**
	 * 文件已下载过
	 * @param filePath 本地文件路径
	 */
	void onAlreadyExists(String filePath);

	/**
	 * 正在下载
	 */
	void onFileLoading();

	/**
	 * 等待下载
	 */
	void onFileWaitLoading();

	/**
	 * sd卡不存在
	 */
	void onSdCardIsNotExist();

	/**
	 * 未开始下载
	 */
	void onUnStart();
}
