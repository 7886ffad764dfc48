/*
 * Converts Chinese text to pinyin with pinyin4j, tones dropped. It can give the full pinyin, the
 * initials only, both at once, or a mapping of letters to phone-keypad digits. Each character is
 * looked up on its own; characters without a reading are copied unchanged, and for a character
 * with several readings only the first is used. The shared output format is built once in a static
 * initializer.
 */
package cn.calnotra.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinHelper {
	private static HanyuPinyinOutputFormat format = null;

	static {
		format = new HanyuPinyinOutputFormat();
		// Readings come back without tone marks or numbers, so the results contain only letters.
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	private static String getCharacterPinYin(char c) {
		String[] pinyin = null;
		try {
			pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		// 如果c不是汉字，toHanyuPinyinStringArray()会返回null（pinyin4j 2.5.1 返回空数组）
		if (pinyin == null || pinyin.length == 0)
			return null;
		// 只取一个发音，如果是多音字，仅取第一个发音
		return pinyin[0];
	}

	/**
	 * 将字符串中的中文转化为拼音,其他字符不变
	 */
	public static String getPinYin(String inputString) {
		// Null or empty input (per TextUtil.isEmpty) gives "". Trimming drops leading and trailing
		// spaces but keeps inner ones.
		if (!TextUtil.isEmpty(inputString)){
			String trim = inputString.trim();
			StringBuilder sb = new StringBuilder();
	
			for (int i = 0; i < trim.length(); i++) {
				String tempPinyin = getCharacterPinYin(trim.charAt(i));
				if (tempPinyin == null) {
					sb.append(trim.charAt(i));
				} else {
					sb.append(tempPinyin);
				}
			}
			return sb.toString();
		}
		
		return "";

	}

	/**
	 * 将字符串中的中文转化为拼音首字母,其他字符不变
	 */
	public static String getPinYinFirst(String inputString) {
		// Only null is tested here; an empty string still yields "" through the loop.
		if(inputString != null){
	
			String trim = inputString.trim();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < trim.length(); i++) {
				String tempPinyin = getCharacterPinYin(trim.charAt(i));
	
				if (tempPinyin == null) {
					sb.append(trim.charAt(i));
				} else {
					// A character whose first reading is "zhong" contributes only 'z'.
					sb.append(tempPinyin.charAt(0));
				}
			}
			return sb.toString();
		}
		return "";
	}
	
	/**
	 * Builds full pinyin and initials in one pass and returns {full, initials}; null input returns
	 * null rather than "".
	 */
	public static String[] getPinYinToArrays(String inputString) {
		if(inputString != null){
			String trim = inputString.trim();
			StringBuilder sb = new StringBuilder();
			StringBuilder sbFirst = new StringBuilder();
			for (int i = 0; i < trim.length(); i++) {
				String tempPinyin = getCharacterPinYin(trim.charAt(i));
	
				if (tempPinyin == null) {
					sb.append(trim.charAt(i));
					sbFirst.append(trim.charAt(i));
				} else {
					sb.append(tempPinyin);
					sbFirst.append(tempPinyin.charAt(0));
				}
			}
			return new String[]{sb.toString(),sbFirst.toString()};
		}
		return null;
	}

	/**
	 * 汉字首字母转数字
	 */
	public static String getPinyinFirstMapNum(String pinyinStr) {
		if (pinyinStr == null || pinyinStr.length() < 1)
			return "";
	
		String numStr = "";
		// Lowercasing first makes 'A' and 'a' map to the same digit.
		char[] ch = pinyinStr.toLowerCase().toCharArray();
	
		for (int i = 0; i < ch.length; i++) {
			int asc = ch[i];
	
			// Letters map to keypad groups: abc→2, def→3, ghi→4, jkl→5, mno→6, pqrs→7, tuv→8,
			// wxyz→9. For example, "zh1" gives "941".
			if (asc >= 97 && asc <= 99) {
				numStr += 2;
			} else if (asc >= 100 && asc <= 102) {
				numStr += 3;
			} else if (asc >= 103 && asc <= 105) {
				numStr += 4;
			} else if (asc >= 106 && asc <= 108) {
				numStr += 5;
			} else if (asc >= 109 && asc <= 111) {
				numStr += 6;
			} else if (asc >= 112 && asc <= 115) {
				numStr += 7;
			} else if (asc >= 116 && asc <= 118) {
				numStr += 8;
			} else if (asc >= 119 && asc <= 122) {
				numStr += 9;
			} else {
				// Characters outside a to z, such as digits or spaces, are appended unchanged.
				numStr += ch[i];
			}
		}
	
		return numStr;
	}


}
