/*
 * String helpers that treat null as a normal input: the formatting helpers return "", and the
 * tests return true or false without throwing.
 */
package cn.calnotra.util;

/**
 * 字符串帮助类
 */
public class TextUtil {

	/**
	 * null 或长度为0
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否为 null（空串不算：调用方常以 "" 作为可选的附言传入）
	 */
	public static boolean isNull(String str) {
		return str == null;
	}

	/**
	 * 去掉首尾空格，null 返回 ""
	 */
	public static String formatDelteSpaceLeftAndRight(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * 显示用的电话号码：去掉空格和"-"，null 返回 ""
	 */
	public static String formatPhoneNumber(String phoneNumber) {
		if (phoneNumber == null) {
			return "";
		}
		// "\s" also covers tabs and newlines: "138 0013-8000" becomes "13800138000".
		return phoneNumber.replaceAll("[\\s-]", "");
	}

	/**
	 * 过滤非法字符（控制字符），null 返回 ""
	 */
	public static String getFliteStr(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// isISOControl covers U+0000–U+001F and U+007F–U+009F, so tabs and line breaks are
			// dropped too.
			if (!Character.isISOControl(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * source 是否包含 key，任一为 null 时返回 false
	 */
	public static boolean isContain(String source, String key) {
		if (source == null || key == null) {
			return false;
		}
		// An empty key counts as contained, so isContain("abc", "") is true.
		return source.contains(key);
	}

	public static boolean isContainIgnoreCase(String source, String key) {
		if (source == null || key == null) {
			return false;
		}
		return source.toLowerCase().contains(key.toLowerCase());
	}
}
