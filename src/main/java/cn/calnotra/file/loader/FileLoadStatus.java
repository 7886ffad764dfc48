package cn.calnotra.file.loader;

/**
 * 文件下载状态
 */
public enum FileLoadStatus {
	/**正在下载*/
	loading,
	/**等待下载*/
	waitLoad,
	/**已下载过*/
	alreadyexists,
	/**sd卡不存在*/
	sdcardnotexists,
	/**未开始下载*/
	unstart
}
