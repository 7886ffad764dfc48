package cn.calnotra.lib.ajax;

/**
 * Escapes text the way JavaScript's escape() does, for cookie names and values: letters, digits
 * and @*_+-./ stay, other characters below 256 become %XX, the rest %uXXXX.
 */
public class Escape {
	private static final String SAFE = "@*_+-./";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String escape(String src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(src.length() * 3);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| SAFE.indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append('%').append(HEX[(c >> 4) & 0xF]).append(HEX[c & 0xF]);
			} else {
				sb.append("%u").append(HEX[(c >> 12) & 0xF]).append(HEX[(c >> 8) & 0xF])
						.append(HEX[(c >> 4) & 0xF]).append(HEX[c & 0xF]);
			}
		}
		return sb.toString();
	}
}
