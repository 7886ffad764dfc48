package cn.calnotra.util;

/**
 * base64 编码（不换行）
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * 字符串按 gb2312 编码，与 Base64Util.decode 对应
	 */
	public static String encode(String str) {
		return Base64Util.encode(str);
	}
}
