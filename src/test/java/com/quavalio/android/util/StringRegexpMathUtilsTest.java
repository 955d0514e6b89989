/*
 * Pins StringUtils editing and formatting, RegexpUtils validators and filters, and two MathUtils
 * geometry results to concrete input-output pairs. No state is shared between calls.
 */
package com.quavalio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavalio.android.obj.RawData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringRegexpMathUtilsTest {

	@Test
	public void stringUtilsEditAndFormat() {
		assertEquals("http://m.shop.example/a", StringUtils.parseUriString("m.shop.example/a"));
		assertEquals("abcd", StringUtils.stripSpecialCharacter("a-b_c!(d)"));
		assertEquals("a-b-c", StringUtils.replaceAll("a.b.c", ".", "-"));
		// replaceIndex swaps the span at indices 1 through 2 (bc) for X, and maskingString stars
		// the same inclusive span. fillString with true left-pads 7 with 0 up to width 3.
		assertEquals("aXde", StringUtils.replaceIndex("abcde", "X", 1, 2));
		assertEquals("007", StringUtils.fillString("7", "0", 3, true));
		assertEquals("a**d", StringUtils.maskingString("abcd", 1, 2));
		// A start of -2 counts back from the end of abcdef to e. A length of -4 from index 4
		// leaves nothing, so the result is empty.
		assertEquals("e", StringUtils.substr("abcdef", -2, 1));
		assertEquals("", StringUtils.substr("abcdef", 4, -4));
		// With one width, separate inserts the separator every 3 characters. With two widths, the
		// first group is 3 long and later groups are 4, giving 010-1234-5678.
		assertEquals("123-456-7", StringUtils.separate("1234567", "-", 3));
		assertEquals("010-1234-5678", StringUtils.separate("01012345678", "-", 3, 4));
		// encodePercent leaves ASCII letters as they are and writes each UTF-8 byte of the Korean
		// syllable as %XX. numberFormat groups thousands with commas.
		assertEquals("a%EA%B0%80", StringUtils.encodePercent("a가"));
		assertEquals("1,234.5", StringUtils.numberFormat(1234.5f));
		// StringUtils.isNumber rejects a value with a decimal point.
		assertFalse(StringUtils.isNumber("4.2"));
		assertEquals("abc", StringUtils.maxLength("abcdef", 3));
	}

	@Test
	public void trimStripsWhitespaceButKeepsPipes() {
		// trim strips spaces, tabs, carriage returns and newlines from both ends, but pipe
		// characters stay.
		assertEquals("a b", StringUtils.trim(" \t\r\na b \n"));
		assertEquals("|a|", StringUtils.trim(" |a| "));
	}

	@Test
	public void regexpValidators() {
		assertTrue(RegexpUtils.isEmail("first.last@mail.example"));
		assertFalse(RegexpUtils.isEmail("first@mail"));
		// The one-argument isNumber rejects a minus sign. With both flags true, -12.5 is accepted.
		assertFalse(RegexpUtils.isNumber("-1"));
		assertTrue(RegexpUtils.isNumber("-12.5", true, true));
		assertTrue(RegexpUtils.isKorean("한글"));
		assertFalse(RegexpUtils.isKorean("한a"));
		assertTrue(RegexpUtils.hasNoSymbol("a한1"));
		assertFalse(RegexpUtils.hasNoSymbol("a!"));
		assertFalse(RegexpUtils.hasNoSpace("a b"));
		assertTrue(RegexpUtils.isPhone("02-123-4567"));
		assertTrue(RegexpUtils.isPhone("0212345678"));
		assertTrue(RegexpUtils.isCellularPhone("010-1234-5678"));
		// The 012 prefix fails isCellularPhone while 010 passes. isUrl accepts only the input that
		// has a scheme.
		assertFalse(RegexpUtils.isCellularPhone("01212345678"));
		assertTrue(RegexpUtils.isUrl("https://m.shop.example/a?b=c"));
		assertFalse(RegexpUtils.isUrl("m.shop.example"));
	}

	@Test
	public void alphabetValidatorsAcceptWholeWords() {
		assertTrue(RegexpUtils.isAlphabet("abcXYZ"));
		assertFalse(RegexpUtils.isAlphabet("ab1"));
		assertTrue(RegexpUtils.isLowercaseAlphabet("abc"));
		assertFalse(RegexpUtils.isLowercaseAlphabet("aBc"));
		assertTrue(RegexpUtils.isUpperAlphabet("ABC"));
		assertFalse(RegexpUtils.isUpperAlphabet("AbC"));
	}

	@Test
	public void stripHtmlAndFilterText() {
		assertEquals("xy", RegexpUtils.stripHTML("<b>x</b><br\n/>y"));
		// filterText matches regardless of case and keeps only the first letter of each hit, the
		// same masking maskWord gives hello.
		assertEquals("B** word, b**!", RegexpUtils.filterText("Bad word, bad!", "bad"));
		assertEquals("h****", RegexpUtils.maskWord("hello"));
		// An unclosed < followed by many words must come back unchanged within two seconds,
		// bounding the time stripHTML spends on a tag that never closes.
		String open = "1 < 2 a b c d e f g h i j k l m n o p q r s t u v w x y z";
		long start = System.currentTimeMillis();
		assertEquals(open, RegexpUtils.stripHTML(open));
		assertTrue(System.currentTimeMillis() - start < 2000);
	}

	@Test
	public void mathDegreeAndRotation() {
		// From (0,0) to (0,5) points straight along +y, which gives 90 degrees. Rotating (20,10)
		// by 90 degrees about (10,10) gives (10,20).
		assertEquals(90f, MathUtils.getDegree(0, 0, 0, 5), 0.001f);
		RawData.RawPoint p = MathUtils.getRotationTransformation(10, 10, 20, 10, 90);
		assertEquals(10, p.x);
		assertEquals(20, p.y);
	}
}
