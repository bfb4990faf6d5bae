/*
 * Uses pinyin4j to turn each Chinese character into lower-case, toneless pinyin and joins the
 * results with nothing between them. Characters with no pinyin, such as letters, digits and
 * punctuation, are copied unchanged, so mixed text keeps its other parts.
 */
package com.elralio.yidongjinrong.common.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PingYinUtil {

	/**
	 * The pinyin of each Chinese character (its first reading, lower case, no tone), other characters
	 * as they are: "北京" gives "beijing".
	 */
	public static String getPingYin(String inputString) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as "v", so a reading with ü comes out spelled with v.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder output = new StringBuilder();
		// Whitespace is trimmed only at the ends; spaces inside the text are copied as they are.
		for (char c : inputString.trim().toCharArray()) {
			String[] readings = null;
			try {
				// Returns null for a character that has no Chinese reading, which falls to the
				// copy branch.
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// The format is fixed above, so this is only printed, and the character is then
				// copied unchanged.
				e.printStackTrace();
			}
			if (readings != null && readings.length > 0) {
				// Only the first reading is used, so a character with several readings always gets
				// the same one.
				output.append(readings[0]);
			} else {
				output.append(c);
			}
		}
		return output.toString();
	}
}
