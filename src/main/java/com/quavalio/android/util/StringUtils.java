/*
 * Helpers for building, escaping, reshaping and formatting strings on Android. Several feed each
 * other: replaceAll runs its target through regExSpecialCharacter so it matches literally, the
 * replaceIndex pair backs both masking and single-index edits, and fillString backs full masking.
 * The rest stand alone and return a new string built from the one they are given.
 */
package com.quavalio.android.util;

import android.net.Uri;
import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static Uri parseUri(String uriString) {
        if (!URLUtil.isNetworkUrl(uriString)) {
            uriString = "http://" + uriString;
        }
        return Uri.parse(uriString);
    }

    /**
     * Same prefixing rule as parseUri, returning the text instead of a Uri.
     */
    public static String parseUriString(String uriString) {
        if (!URLUtil.isNetworkUrl(uriString)) {
            uriString = "http://" + uriString;
        }
        return uriString;
    }

    /**
     * 특수문자 제거
     *
     * @param str
     * @return
     */
    public static String stripSpecialCharacter(String str) {
        // Each entry is used as a regular expression, so metacharacters carry a backslash to match
        // themselves, and "\\\\" is the regex for one backslash. Each entry takes its own pass
        // that removes every occurrence: "a-b_c!" becomes "abc". Letters, digits, spaces and any
        // character not listed stay.
        String[] specialChars = {"`", "~", "!", "@", "#", "%", "&", "-", "_", "=", "<", ">", ";", ":", "'", "\"", ",", "/", "\\\\", "\\$", "\\^", "\\(", "\\)", "\\[", "\\]", "\\{", "\\}", "\\*", "\\+", "\\?", "\\.", "\\|"};
        final int cnt = specialChars.length;
        for (int i = 0; i < cnt; i++) {
            str = str.replaceAll(specialChars[i], "");
        }
        return str;
    }

    public static String regExSpecialCharacter(String str) {
        // Makes a string match itself literally when used as a regex. The backslash goes first so
        // the backslashes later steps add are not doubled again; brackets are escaped before the
        // last five steps wrap *, +, ?, . and | in a class such as "[*]", so those new brackets
        // stay unescaped. Example: "a.b$" becomes "a[.]b\$".
        return str.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$", "\\\\\\$").replaceAll("\\^", "\\\\\\^").replaceAll("\\(", "\\\\\\(").replaceAll("\\)", "\\\\\\)").replaceAll("\\[", "\\\\\\[").replaceAll("\\]", "\\\\\\]").replaceAll("\\{", "\\\\\\{").replaceAll("\\}", "\\\\\\}").replaceAll("[*]", "[*]").replaceAll("[+]", "[+]").replaceAll("[?]", "[?]").replaceAll("[.]", "[.]").replaceAll("[|]", "[|]");
    }

    public static String replaceAll(String string, String target, String replacement) {
        // Only the target is escaped; the replacement still follows Matcher.replaceAll rules,
        // where "$" and "\" are special.
        return string.replaceAll(StringUtils.regExSpecialCharacter(target), replacement);
    }

    /**
     * 문자열 수정
     *
     * @param string
     * @param replacement
     * @param index
     * @return
     */
    public static String replaceIndex(String string, String replacement, int index) {
        // Start and end are the same index, so exactly the one character at index is replaced.
        return StringUtils.replaceIndex(string, replacement, index, index);
    }

    /**
     * 문자열 수정
     *
     * @param string
     * @param replacement
     * @param startIndex
     * @param endIndex
     * @return
     */
    public static String replaceIndex(String string, String replacement, int startIndex, int endIndex) {
        // endIndex is inclusive: ("abcdef", "X", 1, 2) keeps "a" and "def" and gives "aXdef".
        // Indexes outside the string throw StringIndexOutOfBoundsException.
        return string.substring(0, startIndex) + replacement + string.substring(endIndex + 1);
    }

    /**
     * 문자열 채우기
     *
     * @param string
     * @param fillString
     * @param size
     * @return
     */
    public static String fillString(String string, String fillString, int size) {
        return fillString(string, fillString, size, false);
    }

    /**
     * 문자열 채우기
     *
     * @param string
     * @param fillString
     * @param size
     * @return
     */
    public static String fillString(String string, String fillString, int size, boolean fillLeft) {
        // size is compared with the length in chars, and fillString is appended size - length
        // times whatever its own length, so ("7", "0", 3, true) gives "007" but ("7", "ab", 3,
        // false) gives "7abab". A string already at size or longer comes back unchanged.
        final int length = string.length();
        if (length < size) {
            final int fillSize = (size - length);
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < fillSize; i++) {
                buffer.append(fillString);
            }
            if (fillLeft) {
                string = buffer.toString() + string;
            } else {
                string = string + buffer.toString();
            }
        }
        return string;
    }

    /**
     * 문자열 마스킹
     *
     * @param string
     * @return
     */
    public static String maskingString(String string) {
        // Filling the empty string with "*" up to the length yields one star per char: "abcd"
        // becomes "****".
        return StringUtils.fillString("", "*", string.length());
    }

    /**
     * 문자열 마스킹
     *
     * @param string
     * @param index
     * @return
     */
    public static String maskingString(String string, int... index) {
        // Each replacement is one char, so the length never changes and later indexes still point
        // at the same positions: ("1234", 1, 2) gives "1**4". A repeated index just masks the same
        // char again.
        final int cnt = index.length;
        for (int i = 0; i < cnt; i++) {
            string = StringUtils.replaceIndex(string, "*", index[i]);
        }
        return string;
    }

    /**
     * Negative start counts from the end, and negative length stops that far from the end. For
     * example, ("abcdef", -2, 1) gives "e", and ("abcdef", 1, -2) gives "bcd". An end before the
     * start gives "".
     */
    public static String substr(String string, int start, int length) {
        final int len = string.length();
        int s = start >= 0 ? start : (len + start);
        // Both ends are clamped to 0..len so substring never gets an out-of-range index; Math.max
        // below turns an end before the start into an empty result.
        if (s < 0) {
            s = 0;
        } else if (s > len) {
            s = len;
        }
        int e = length >= 0 ? s + length : len + length;
        if (e < 0) {
            e = 0;
        } else if (e > len) {
            e = len;
        }
        return string.substring(s, Math.max(s, e));
    }

    /**
     * 문자열 분리
     *
     * @param string
     * @param separator
     * @param size
     * @return
     */
    public static String separate(String string, String separator, int size) {
        // Cuts the string into chunks of size chars joined by separator: ("1234567", "-", 3) gives
        // "123-456-7". Because i is always a multiple of size, len % size is exactly what remains
        // for the short last chunk. A size of 0 returns the string unchanged.
        String value = "";
        if (size != 0) {
            StringBuffer buffer = new StringBuffer();
            int len = string.length();

            for (int i = 0; i < len; i += size) {
                int addIndex = 0;
                if ((i + size) <= len) {
                    addIndex = size;
                } else {
                    addIndex = len % size;
                }
                buffer.append((i != 0 ? separator : "")).append(string.substring(i, (i + addIndex)));
            }
            value = buffer.toString();
        } else {
            value = string;
        }
        return value;
    }

    /**
     * 문자열 분리
     *
     * @param string
     * @param separator
     * @param size
     * @return
     */
    public static String separate(String string, String separator, int... size) {
        // A call with a single size resolves to the overload above, since Java prefers a
        // non-varargs match. Sizes are taken in order and what is left after the last becomes a
        // final group: ("01012345678", "-", 3, 4) gives "010-1234-5678". A size reaching past the
        // end is cut at the end, and later sizes add nothing.
        StringBuffer buffer = new StringBuffer();
        int index = 0;
        int len = string.length();
        final int count = size.length;
        for (int i = 0; i < count; i++) {
            if (index < len) {
                int addIndex = index;
                if (size[i] + index <= len) {
                    addIndex += size[i];
                } else {
                    addIndex = len;
                }
                buffer.append((index != 0 ? separator : "")).append(string.substring(index, addIndex));
            }
            index += size[i];
        }
        if (index < len) {
            // index is 0 here only when no sizes or only zeros were given, and then the rest is
            // appended with no leading separator.
            buffer.append((index == 0 ? "" : separator)).append(string.substring(index));
        }
        return buffer.toString();
    }

    /**
     * 앞 뒤, 공백, 탭 모두 제거
     *
     * @param str
     * @return
     */
    public static String trim(String str) {
        // Removes leading and trailing runs of whitespace only; \s already covers space, tab, CR
        // and LF, and spaces inside are kept, so " a b\n" becomes "a b".
        return str.replaceAll("^[\\r\\n\\s]*|[\\r\\n\\s]*$", "");
    }

    /**
     * URI 인코딩(%)
     *
     * @param str
     * @return
     */
    public static String encodePercent(String str) {
        if (str == null || str.equals("")) {
            return str;
        }

        // Matches single Hangul jamo and syllables. The matcher keeps scanning the original text
        // while str is rebuilt, and String.replace swaps every occurrence at once, so finding the
        // same character again later changes nothing. Each becomes its UTF-8 percent form, three
        // %XX groups per character; all other characters are left as they are.
        Matcher matcher = Pattern.compile("[ㄱ-ㅎㅏ-ㅣ가-힣]").matcher(str);
        while (matcher.find()) {
            String match = matcher.group();
            try {
                str = str.replace(match, URLEncoder.encode(match, "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return str;
    }

    public static String numberFormat(String number) {
        // Text that is not a plain long, such as "1.5" or "", prints a stack trace and formats as
        // 0. Grouping follows the default locale: "1234567" gives "1,234,567" where commas group
        // thousands.
        long n = 0;
        try {
            n = Long.parseLong(number);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return NumberFormat.getInstance().format(n);
    }

    public static String numberFormat(long number) {
        return NumberFormat.getInstance().format(number);
    }

    public static String numberFormat(float number) {
        NumberFormat nf = NumberFormat.getInstance();
        // Zero to two fraction digits: 3.0f gives "3" and 3.14159f gives "3.14".
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(2);
        return nf.format(number);
    }

    public static boolean isNumber(String string) {
        // Only ASCII digits 0-9 count, so "" and signed or decimal text such as "-1" or "1.5" give
        // false.
        boolean result = true;

        if (string.equals("")) {
            result = false;
        }

        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);

            if (!('0' <= c && c <= '9')) {
                result = false;
                break;
            }
        }

        return result;
    }

    public static String maxLength(String string, int maxLength) {
        return string.length() > maxLength ? string.substring(0, maxLength) : string;
    }
}
