/*
 * Offers regex checks for integers, decimals, mobile numbers and e-mail addresses, plus lenient
 * string-to-number conversions that return a default instead of throwing. The checks use
 * matches(), so the whole string must fit and surrounding spaces fail, while the converters trim
 * first.
 */
package cn.calnotra.util;

import java.util.regex.Pattern;

/**
 * 正则校验及数字转换
 */
public class RegexUtils {

	/**
	 * "-7" matches, but "+7", "12a" and " 12" do not.
	 */
	private static final Pattern NUMERIC = Pattern.compile("-?\\d+");
	/**
	 * "1.25" matches; "3.", ".5" and "1e3" do not.
	 */
	private static final Pattern FLOAT = Pattern.compile("-?\\d+(\\.\\d+)?");
	/**
	 * A 1 followed by exactly ten digits: "13800138000" matches, while a 12-digit number fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

	/**
	 * 整数（可带负号），超出 int 范围的也算
	 */
	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}

	/**
	 * 在 long 范围内的整数
	 */
	public static boolean isLongNumeric(String str) {
		if (!isNumeric(str)) {
			return false;
		}
		try {
			// Catches values the regex accepts but long cannot hold, e.g. "9223372036854775808"
			// gives false.
			Long.parseLong(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isFloat(String str) {
		return str != null && FLOAT.matcher(str).matches();
	}

	/**
	 * 11位手机号，以1开头
	 */
	public static boolean isMobileNum(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 转换失败返回0
	 */
	public static int getInt(String str) {
		return getInt(str, 0);
	}

	/**
	 * 转换失败返回 defValue
	 */
	public static int getInt(String str, int defValue) {
		if (str == null) {
			return defValue;
		}
		try {
			// Trimming makes " 12 " give 12 even though isNumeric rejects it; "2147483648"
			// overflows and gives defValue.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/**
	 * 转换失败返回0
	 */
	public static float getFloat(String str) {
		if (str == null) {
			return 0;
		}
		try {
			// parseFloat accepts forms that isFloat rejects: "1e3" gives 1000.0 and "3." gives
			// 3.0.
			return Float.parseFloat(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 去除非数字字符
	 */
	public static String removeNonNumber(String str) {
		if (str == null) {
			return null;
		}
		// "138-0013" becomes "1380013"; a string with no digits becomes "".
		return str.replaceAll("[^0-9]", "");
	}
}
