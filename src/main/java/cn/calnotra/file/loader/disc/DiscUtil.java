/*
 * Maps a file URL and display name to a cache file under a per-user directory and answers
 * questions about that file: whether it exists, its path, its length, deleting it, and recovering
 * the display name. The cache name is the name with the URL's hash code in parentheses before the
 * extension. Path and length lookups fall back to treating the URL itself as a local file path.
 * Errors are caught and turned into false, null, "" or 0, except in getTempDiscFile.
 */
package cn.calnotra.file.loader.disc;

import cn.calnotra.util.FileHelper;

import java.io.File;
import java.io.IOException;

public class DiscUtil {

	
	/**
	 * Checks only the hashed cache name. Unlike getDiscFilePath, it does not fall back to the URL
	 * as a local path.
	 */
	public static boolean hasDiscFile(String filePath,String url,String fileName) {
		if (fileName == null || url == null) {
			return false;
		}
		boolean exit = false;
		try {
			File file = getDiscFile(filePath, url, fileName);
			if (file != null && file.exists()) {
				exit = true;
			}
		} catch (Exception e) {
		}
		
		return exit;
	}

	/**
	 * 从本地磁盘获取文件本地文件
	 * 
	 * @param fileName
	 *            文件名
	 * @param url
	 * @return
	 */
	public static String getDiscFilePath(String filePath,String url,String fileName) {
		if (fileName == null || url == null) {
			return null;
		}
		String path = null;

		try {
			File file = getDiscFile(filePath, url, fileName);
			if (file != null && file.exists()) {
				path = file.getPath();
			} else {
				// url 本身可能就是本地文件路径
				File urlFile = new File(url);
				if(urlFile != null && urlFile.exists()){
					path = urlFile.getPath();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 从本地磁盘获取文件缓存文件
	 * 
	 * @param fileName
	 *            文件名，缓存名在扩展名前加上 url 的哈希值
	 * @return
	 */
	public static File getDiscFile(String filePath,String url,String fileName) {
		File file = null;
		if (fileName == null || url == null) {
			return file;
		}
		try {
			StringBuffer cacheName = new StringBuffer();

			// Keeps only the last path segment, so "a/b/Report.PDF" is treated as "Report.PDF".
			fileName = new File(fileName).getName();
			int pos = fileName.lastIndexOf(".");
			// "Report.PDF" becomes "Report(h).pdf", where h is url.hashCode() and may be negative.
			// "readme" becomes "readme(h)". Only the extension is lower-cased.
			if(pos != -1){
				cacheName.append(fileName.substring(0, pos));
				cacheName.append("(");
				cacheName.append(url.hashCode());
				cacheName.append(")");
				cacheName.append(".");
				cacheName.append(fileName.substring(pos + 1).toLowerCase());
			}else{
				cacheName.append(fileName);
                cacheName.append("(");
                cacheName.append(url.hashCode());
                cacheName.append(")");
			}

			file = new File(FileHelper.getCurrentUserFilePath(filePath), cacheName.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	
	public static String getCacheFileRealName(File file){
		if(file == null || (file != null && !file.exists())){
			return "";
		}
		String name = file.getName();
		try {
			// Uses the last parentheses pair, so "Report(-42).pdf" gives "Report.pdf". An
			// extension lower-cased by getDiscFile stays lower-case.
			int begin = name.lastIndexOf("(");
			int end = name.lastIndexOf(")");
			
			if(begin != -1 && end != -1 && begin < end){
				name = name.substring(0,begin) + name.substring(end+1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * 获取临时缓存文件
	 * 
	 * @throws IOException
	 */
	public static File getTempDiscFile() throws IOException {
		File cacheFile = null;
		try {
			// This first File is used only to get the receive directory. createTempFile then picks
			// a unique name there.
			cacheFile = new File(FileHelper.getCurrentUserReceiveFilePath(), String.valueOf(System.currentTimeMillis()) + ".filetemp");
			cacheFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".filetemp", cacheFile.getParentFile());

			if (cacheFile != null) {
				cacheFile.createNewFile();
			}
			if (cacheFile.exists()) {
				return cacheFile;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached when a non-IO exception occurs or the file does not exist; IO errors are
		// rethrown instead.
		return null;
	}

	public static boolean removeFile(String filePath,String url, String fileName) {
		if (fileName == null || url == null) {
			return false;
		}
		boolean status = false;
		try {
			File file = getDiscFile(filePath, url, fileName);
			if (file != null && file.exists()) {
				status = file.delete();
			}

		} catch (Exception e) {
		}
		return status;
	}

	/**
	 * Returns 0 when neither the cache file nor a file at the URL path exists.
	 */
	public static long getFileLength(String filePath, String url, String fileName) {
		long leng = 0;
		try {
			File file = getDiscFile(filePath, url, fileName);
			if (file != null && file.exists()) {
				leng = file.length();
			} else {
				File urlFile = new File(url);
				if (urlFile != null && urlFile.exists()) {
					leng = urlFile.length();
				}
			}
		} catch (Exception e) {
		}
		return leng;
	}

	/**
	 * Takes a full path and does a plain existence check, with no cache naming applied.
	 */
	public static boolean hasSdFile(String filePath) {
		boolean exit = false;
		File file = new File(filePath);
		if (file != null && file.exists()) {
			exit = true;
		}
		return exit;
	}
}
