/*
 * Builds immutable download options whose only setting is the save directory,
 * SimbaConfiguration.RECEIVEFILE_PATH unless setFilePath replaces it before build is called.
 */
package cn.calnotra.file.loader;

import cn.calnotra.application.SimbaConfiguration;

/**
 * 文件下载配置
 */
public class FileLoaderOptions {

	/**
	 * 保存目录名（当前用户目录下），默认为接收文件目录
	 */
	public final String filePath;

	private FileLoaderOptions(Build build) {
		filePath = build.filePath;
	}

	public static class Build {

		private String filePath = SimbaConfiguration.RECEIVEFILE_PATH;

		public Build setFilePath(String filePath) {
			this.filePath = filePath;
			return this;
		}

		public FileLoaderOptions build() {
			return new FileLoaderOptions(this);
		}
	}
}
