/*
 * Converts each char with pinyin4j to lowercase pinyin without tone marks, keeping any char that
 * has no reading as it is.
 */
package cn.callatro.jmk.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转小写无声调拼音，其他字符原样保留
 */
public class PinYin {
	public static String getPinYin(String input) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		try {
			for (char c : input.toCharArray()) {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				// A character with several readings uses the first one pinyin4j lists, and a null
				// or empty array means no reading, so "李a" yields "lia".
				sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
