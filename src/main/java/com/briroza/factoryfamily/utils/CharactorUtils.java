/*
 * Offers static text helpers: converting Chinese characters to pinyin, taking an upper-case
 * initial for grouping, and validating an 18-character ID number or a yyyy-MM-dd string. Each
 * method is independent and keeps no state.
 */
package com.briroza.factoryfamily.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 汉字转拼音、首字母，身份证号与日期校验
 */
public class CharactorUtils {

	/** 身份证前17位的加权因子 **/
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 加权和模11对应的校验码 **/
	private static final String ID_CHECK_CODES = "10X98765432";

	/** 汉字转为小写无声调的拼音，其他字符原样保留 **/
	public static String getPingYin(String src) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A character with several readings uses the first one. A character with no reading,
			// such as a Latin letter or digit, is copied unchanged, so mixed text like "A1" comes
			// back as is.
			sb.append(pinyin == null || pinyin.length == 0 ? String.valueOf(c) : pinyin[0]);
		}
		return sb.toString();
	}

	/** 首字母，A-Z，其他为# **/
	public static String getAlpha(String str) {
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		// Only the first non-blank character is tested, so a Chinese string gives "#" unless it is
		// first converted to pinyin.
		char c = Character.toUpperCase(str.trim().charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	/**
	 * 校验18位身份证号：位数、出生日期、校验码
	 *
	 * @return 有效返回""，否则返回提示信息
	 */
	public static String IDCardValidate(String idStr) throws ParseException {
		if (idStr.length() != 18) {
			return "身份证号码长度应该为18位。";
		}
		String ai = idStr.substring(0, 17);
		if (!ai.matches("\\d{17}")) {
			return "身份证号码除最后一位外，都应为数字。";
		}
		String birth = ai.substring(6, 14);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date birthday = sdf.parse(birth);
		// Default parsing is lenient, so an impossible day such as February 31 rolls over into
		// March. Formatting the result and comparing it with the input catches that case.
		if (!sdf.format(birthday).equals(birth)) {
			return "身份证生日无效。";
		}
		if (birthday.after(new Date())) {
			return "身份证生日不在有效范围。";
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (ai.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// The weighted sum modulo 11 indexes the check-code table, so a remainder of 2 requires an
		// X as the 18th character. A lower-case x is accepted through toUpperCase.
		if (Character.toUpperCase(idStr.charAt(17)) != ID_CHECK_CODES.charAt(sum % 11)) {
			return "身份证无效，不是合法的身份证号码。";
		}
		return "";
	}

	/** 是否为 yyyy-MM-dd 格式的有效日期 **/
	public static boolean isDataFormat(String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setLenient(false);
		return str.matches("\\d{4}-\\d{2}-\\d{2}") && sdf.parse(str, new ParsePosition(0)) != null;
	}
}
