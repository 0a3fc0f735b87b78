/*
 * Unit tests for CharactorUtils. ID card checks return an empty string when the number is valid
 * and a message for the broken rule otherwise. Dates must be zero-padded yyyy-MM-dd days that
 * exist in the calendar. City letters come from the first letter of the pinyin, with # when it
 * does not start with a letter.
 */
package com.briroza.factoryfamily.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 身份证号、日期和城市首字母的规则（申请资料、身份信息和城市列表依赖它们）
 */
public class CharactorUtilsTest {

	@Test
	public void idCardRules() throws Exception {
		assertEquals("", CharactorUtils.IDCardValidate("310101199503151237"));
		// A lower-case x is accepted as the check digit.
		assertEquals("", CharactorUtils.IDCardValidate("11010519491231002x"));
		assertEquals("身份证号码长度应该为18位。", CharactorUtils.IDCardValidate("310101950315123"));
		assertEquals("身份证号码除最后一位外，都应为数字。", CharactorUtils.IDCardValidate("3101011995031512A7"));
		assertEquals("身份证生日无效。", CharactorUtils.IDCardValidate("310101199002301237"));
		// Year 2999 is a real date but lies outside the allowed birth range.
		assertEquals("身份证生日不在有效范围。", CharactorUtils.IDCardValidate("310101299901011237"));
		assertEquals("身份证无效，不是合法的身份证号码。", CharactorUtils.IDCardValidate("310101199503151238"));
	}

	@Test
	public void dateRules() {
		assertTrue(CharactorUtils.isDataFormat("2020-02-29"));
		assertFalse(CharactorUtils.isDataFormat("2021-02-29"));
		assertFalse(CharactorUtils.isDataFormat("2020-1-05"));
		assertFalse(CharactorUtils.isDataFormat("20200105"));
	}

	@Test
	public void cityLetters() {
		assertEquals("S", CharactorUtils.getAlpha(CharactorUtils.getPingYin("上海")));
		assertEquals("#", CharactorUtils.getAlpha(CharactorUtils.getPingYin("1号")));
	}
}
