package com.quavalio.android.util;

import com.quavalio.android.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validation helpers. Each check uses Pattern.matches, so the whole input must match the
 * expression, not just a part of it.
 */
public class RegexpUtils {

	/**
	 * 이메일 정규식 검사
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		// Word runs joined by ".", "-" or ".-"; each run is matched one way only, so a long input
		// without "@" fails in linear time.
		String emailRegexp = "^\\w+(?:(?:\\.\\-?|\\-)\\w+)*@(?:\\w+\\.)+\\w+$";
		return Pattern.matches(emailRegexp, email);
	}

	/**
	 * 숫자여부 정규식 검사
	 * 
	 * @param number
	 * @return
	 */
	public static boolean isNumber(String number) {
		return isNumber(number, false, false);
	}
	
	/**
	 * 숫자여부 정규식 검사
	 * 
	 * @param number
	 * @return
	 */
	public static boolean isNumber(String number, boolean isAllowSign, boolean isAllowDemical) {
		// With both flags set, "-12.5" passes, but "12." and "+1" fail. A sign is only ever a
		// leading minus.
		String numberRegexp = (isAllowSign ? "\\-?" : "") + "\\d+" + (isAllowDemical ? "(\\.\\d+)?" : "");
		return Pattern.matches(numberRegexp, number);
	}

	/**
	 * 알파벳(대소문자)여부 정규식 검사
	 * 
	 * @param string
	 * @return
	 */
	public static boolean isAlphabet(String string) {
		String alphabetRegexp = "[a-zA-Z]+";
		return Pattern.matches(alphabetRegexp, string);
	}

	/**
	 * 알파벳(소문자)여부 정규식 검사
	 * 
	 * @param string
	 * @return
	 */
	public static boolean isLowercaseAlphabet(String string) {
		String alphabetRegexp = "[a-z]+";
		return Pattern.matches(alphabetRegexp, string);
	}

	/**
	 * 알파벳(대문자)여부 정규식 검사
	 * 
	 * @param string
	 * @return
	 */
	public static boolean isUpperAlphabet(String string) {
		String alphabetRegexp = "[A-Z]+";
		return Pattern.matches(alphabetRegexp, string);
	}

	/**
	 * 문자열(숫자, 영, 대소문자) 정규식 검사
	 * 
	 * @param string
	 * @return
	 */
	public static boolean isWord(String string) {
		String pointWord = "\\w+";
		return Pattern.matches(pointWord, string);
	}

	/**
	 * 한글 정규식 검사
	 * 
	 * @param string
	 * @return
	 */
	public static boolean isKorean(String string) {
		String koreanRegexp = "[ㄱ-힣]+";
		return Pattern.matches(koreanRegexp, string);
	}

	/**
	 * Special Char 포함여부 정규식 검사
	 * 
	 * @param string
	 * @return
	 */
	public static boolean hasNoSymbol(String string) {
		String noSymbol = "[\\wㄱ-힣]+";
		return Pattern.matches(noSymbol, string);
	}

	/**
	 * Space 포함여부 정규식 검사
	 * 
	 * @param string
	 * @return
	 */
	public static boolean hasNoSpace(String string) {
		// Only the ASCII space is checked; tabs and line breaks still count as "no space".
		return !string.contains(" ");
	}

	/**
	 * Counts every dash in the input. The result is true only for exactly two dashes, as in
	 * "010-1234-5678".
	 */
	private static boolean isSignedNumber(String phone) {
		/* 구분자 대시 카운트 */
		int cnt = 0;

		/* 정규식 */
		String n = "\\-";
		Pattern p = Pattern.compile(n);
		Matcher m = p.matcher(phone);

		/* 일치할 여러개 검사하고 그 횟수 카운트 */
		while (m.find()) {
			cnt++;
		}

		/* 구분자가 정상적으로 2개(000-0000-0000)면 구분자를 정상적으로 사용한 정상 번호로 판단 */
		return cnt == 2 ? true : false;
	}

	/**
	 * 전화번호 정규식 검사
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean isPhone(String phone) {
		// The dash count picks the form: "02-123-4567" is checked with separators, "0212345678"
		// without. An input with one dash is checked without separators and fails.
		return isPhone(phone, isSignedNumber(phone));
	}

	/**
	 * 전화번호 정규식 검사
	 * 
	 * @param phone
	 * @param isSignedNumber
	 *            구분자 여부
	 * @return
	 */
	public static boolean isPhone(String phone, boolean isSignedNumber) {
		String phoneRegexp = "\\d{2,3}" + (isSignedNumber ? "-" : "")
				+ "\\d{3,4}" + (isSignedNumber ? "-" : "") + "\\d{4}";
		return Pattern.matches(phoneRegexp, phone);
	}

	/**
	 * 휴대전화번호 정규식 검사
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean isCellularPhone(String phone) {
		return isCellularPhone(phone, isSignedNumber(phone));
	}

	/**
	 * 휴대전화번호 정규식 검사
	 * 
	 * @param phone
	 * @param isSignedNumber
	 *            구분자 여부
	 * @return
	 */
	public static boolean isCellularPhone(String phone, boolean isSignedNumber) {
		// Only the prefixes 010, 011 and 016 to 019 are accepted.
		String cellularPhoneRegexp = "^01(0|1|[6-9])" + (isSignedNumber ? "-" : "")
				+ "(\\d{3}|\\d{4})" + (isSignedNumber ? "-" : "") + "\\d{4}$";
		return Pattern.matches(cellularPhoneRegexp, phone);
	}

	/**
	 * url 정규식 검사
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isUrl(String url) {
		String strUrlRegexp = "(http|https|ftp)://[^\\s^\\.]+(\\.[^\\s^\\.]+)*";
		return Pattern.matches(strUrlRegexp, url);
	}

	/**
	 * HTML 태그 필터링
	 * 
	 * @param htmlStr
	 * @return
	 */
	public static String stripHTML(String htmlStr) {
		// The reluctant *? removes each tag on its own, so "<b>x</b>" becomes "x". [\s\S] takes
		// any character once, line breaks too, so a "<" left open among spaces cannot backtrack
		// exponentially.
		String regExp = "<[\\s\\S]*?>"; // 1.정규표현식 대입
		Pattern p = Pattern.compile(regExp); // 2.패턴 객체 생성
		Matcher m = p.matcher(htmlStr);// 3.htmlString에 패턴 매칭
		htmlStr = m.replaceAll(""); // 4. 패턴매칭이 된 대상 모두 ""로 교체
		return htmlStr;
	}
	
	public static String filterText(String string, String... filterText) {
		// The filter words form one case-insensitive pattern, so regex metacharacters inside a
		// word act as regex.
		Pattern pat = Pattern.compile(Util.implode("|", filterText), Pattern.CASE_INSENSITIVE);
        Matcher m = pat.matcher(string);

        StringBuffer sb = new StringBuffer();
        while(m.find()) {
            m.appendReplacement(sb, RegexpUtils.maskWord(m.group()));
        }

        m.appendTail(sb);

      return sb.toString();
	}
	
	/**
	 * Keeps the first character and stars the rest: "hello" becomes "h****". An empty input
	 * returns "".
	 */
	public static String maskWord(String string) {
		StringBuffer buff = new StringBuffer();
		char ch[] = string.toCharArray();
		for(int i = 0; i<ch.length; i++){
			if(i < 1) {
				buff.append(ch[i]);
			} else {
				buff.append("*");
			}
		}
		return buff.toString();
	}
}
