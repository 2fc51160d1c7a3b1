/*
 * Converts a string to toneless pinyin with no separators, using pinyin4j.
 */
package xt.crm.mobi.order.tool;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转全拼 (no tones), other characters kept; used to sort customers by name.
 */
public class CnToSpell {

	public static String getFullSpell(String cnStr) {
		HanyuPinyinOutputFormat vCharFormat = new HanyuPinyinOutputFormat();
		// WITH_V writes ü as v, so 绿 becomes lv.
		vCharFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		vCharFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		try {
			// The empty separator joins syllables directly; 张三 becomes zhangsan.
			return PinyinHelper.toHanyuPinyinString(cnStr, vCharFormat, "");
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			// If the output format is rejected, the original string is returned unchanged.
			return cnStr;
		}
	}
}
