/*
 * Downloads a URL into a file in the audio folder under FileHelper's root, returning null for any
 * status other than 200.
 */
package cn.calnotra.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 语音文件下载
 */
public class AudioFileDownloadUtils {

	/**
	 * 下载到 audio 目录下的 fileName
	 * @return 下载的文件；服务器未返回200时为null
	 */
	public static File fetchFile(String url, String fileName) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Timeouts are in milliseconds (15 s connect, 30 s read) and must be set before
			// getResponseCode, which opens the connection.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// getBasePath creates the audio folder and throws IOException if it cannot. A file
			// with the same name is overwritten because the stream is not opened for append.
			File file = new File(FileHelper.getBasePath("audio"), fileName);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} finally {
			conn.disconnect();
		}
	}
}
