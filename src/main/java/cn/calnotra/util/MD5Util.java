/*
 * Hashes the UTF-8 bytes of a string with MD5 and prints the digest as lowercase hex. Any
 * exception, including a null argument, is printed and turned into "".
 */
package cn.calnotra.util;

import java.security.MessageDigest;

/**
 * MD5 摘要（32位小写十六进制，UTF-8）
 */
public class MD5Util {

	public static String generate(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte into 0–255 before formatting, e.g. (byte) -1
			// gives "ff". Sixteen bytes give 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
