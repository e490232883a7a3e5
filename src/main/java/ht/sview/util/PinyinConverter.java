/*
 * Turns Chinese text into Latin letters with pinyin4j, using one shared converter and one lazily
 * built output format without tones, in lowercase.
 */
package ht.sview.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinyinConverter {
	private static PinyinConverter instance;

	public static PinyinConverter getInstance() {
		if (instance == null) {
			instance = new PinyinConverter();
		}

		return instance;
	}

	private HanyuPinyinOutputFormat format = null;

	private HanyuPinyinOutputFormat getFormat() {
		if (format == null) {
			format = new HanyuPinyinOutputFormat();
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		}

		return format;
	}

	public String convertToPinyin(String rawString) {
		StringBuffer sb = new StringBuffer();
		if (rawString != null) {
			for (int i = 0; i < rawString.length(); i++) {
				// Chars up to 128 are copied as they are. Each char above that is reduced to the
				// first letter of its first reading, so "北京" becomes "bj".
				if (rawString.charAt(i) > 128) {
					sb.append(charToPinyin(rawString.charAt(i)));
				} else {
					sb.append(rawString.charAt(i));
				}
			}
		}
		return sb.toString();
	}

	public String charToPinyin(char c) {
		String result = "";
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, getFormat());
			// A char with no reading gets a null array and adds nothing; only a thrown exception
			// keeps the original char.
			if (readings != null && readings.length > 0) {
				String firstword = readings[0];
				if (firstword != null && firstword.length() > 0) {
					result += firstword.charAt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result += c;
		}

		return result;
	}

	public String convertToPinyinDirect(String rawString) {
		char[] chars = rawString.toCharArray();
		String result = "";
		for (int i = 0; i < chars.length; i++) {
			try {
				char c = chars[i];
				if (chars[i] > 128) {
					// Appends the whole first reading, so "北京" becomes "beijing". A char with no
					// reading makes the [0] index throw, and the catch appends the char itself.
					// rawString must not be null.
					result += PinyinHelper.toHanyuPinyinStringArray(c, getFormat())[0];
				} else {
					result += c;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result += chars[i];
			}
		}

		return result;
	}
}
