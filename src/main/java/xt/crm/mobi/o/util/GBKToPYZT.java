/*
 * Builds initials for search by looking up each character's pinyin with pinyin4j, lowercase and
 * without tones.
 */
package xt.crm.mobi.o.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音字头: each Chinese character becomes the lowercase first letter of its pinyin, every other
 * character is kept, e.g. "张三abc" gives "zsabc".
 */
public class GBKToPYZT {

	public static String parse(String str) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuffer s = new StringBuffer();
		for (char c : str.toCharArray()) {
			String[] py = null;
			try {
				// Characters without a pinyin reading give null here and are kept as they are
				// below.
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// If the format is rejected, py stays null and the character is copied unchanged.
				e.printStackTrace();
			}
			if (py != null && py.length > 0 && py[0].length() > 0) {
				// For a character with several readings, only the first reading's letter is used.
				s.append(py[0].charAt(0));
			} else {
				s.append(c);
			}
		}
		return s.toString();
	}
}
