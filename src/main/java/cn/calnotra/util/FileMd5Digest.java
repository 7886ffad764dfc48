/*
 * Reads a file in 8 KB chunks into an MD5 digest, so memory stays constant for any file size. It
 * closes the stream in finally and formats the 16 digest bytes with MD5Util.toHex.
 */
package cn.calnotra.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件内容的 MD5（32位小写十六进制）
 */
public class FileMd5Digest {

	public static String getFileMD5(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return MD5Util.toHex(md.digest());
	}
}
