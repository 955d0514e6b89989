package com.quavalio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Util {

	private static long TimeMills = 0;
	
	/* 테스트를 위한 간단한 스톱워치 */
	public static void stopWatchStart() {
		Echo.d("=============== Stop Watch start ===============");
		TimeMills = System.currentTimeMillis();
	}
	
	public static void stopWatch() {
		stopWatch(null);
	}
	
	public static void stopWatch(String title) {
		long t = System.currentTimeMillis();
		// The time is measured since the last start or the last lap, and the mark is reset each
		// call. For example, 1500 ms prints "1.5 sec".
		Echo.d("=============== " + ((title != null) ? title + " : " : "") + ((t - TimeMills) * 0.001) + " sec ===============");
		TimeMills = t;
	}
	
	/**
	 * 구분자(Deliminator)를 기준으로 문자열 배열을 문자열로 변환한다.
	 */
	public static String implode(String delim, String[] strs) {	
		String s;
		if (strs == null) {
			s = "";
		} else {
			StringBuffer buffer = new StringBuffer();
			int cnt = strs.length;
			for (int i = 0 ; i < cnt ; i++) {
				if (strs[i] != null) {
					if (i == 0) {
						buffer.append(strs[i]);
					} else {
						buffer.append(delim + strs[i]);
					}
				}
			}
			s = buffer.toString();
		}

		return s;
	}

	/**
	 * 구분자(Deliminator)를 기준으로 문자열 분리한다.
	 */
	public static String[] explode(String delim, String str) {
		// The delimiter goes inside a regex character class, so each of its characters is a
		// separator on its own and "." matches a literal dot. Trailing empty fields are dropped,
		// so "1.2." gives {"1", "2"}.
		return (str == null) ? new String[0] : str.split("[" + delim + "]");
	}

	/**
	 * 문자열이 배열의 값에 존재하는지 확인
	 */
	public static boolean inArray(String findString, String[] strs) {
		boolean result = false;
		if (strs != null) {
			for (String str : strs) {
				// findString must not be null. Null elements in strs just fail to match. A null
				// array gives false.
				if (findString.equals(str))
					return true;
			}
		}

		return result;
	}

	/**
	 * 배열에 값을 추가한다.
	 */
	public static String[] putArray(String putStr, String[] strs) {
		String[] returnValue;
		// A null array gives null, not a one-element array. The input array is never modified.
		if (strs == null) {
			returnValue = null;
		} else {
			returnValue = new String[strs.length + 1];
			int cnt = strs.length;
			for (int i = 0 ; i < cnt ; i++)
				returnValue[i] = strs[i];
			returnValue[strs.length] = putStr;
		}

		return returnValue;
	}

	/**
	 * 배열에 값을 제거한다.
	 */
	public static String[] removeArray(String removeStr, String[] strs) {
		String[] returnValue;
		if (strs == null) {
			returnValue = null;
		} else {
			int returnCnt = 0;
			int i = 0, cnt = strs.length; 
			for (; i < cnt; i++) {
				// Every element equal to removeStr is removed and the order of the rest is kept. A
				// null element throws here.
				if (strs[i].equals(removeStr)) {
				} else {
					returnCnt++;
				}
			}
			
			returnValue = new String[returnCnt];

			int tmpNum = 0;
			for (i = 0, cnt = strs.length; i < cnt; i++) {
				if (strs[i].equals(removeStr)) {
				} else {
					returnValue[tmpNum++] = strs[i];
				}
			}
		}

		return returnValue;
	}
	
	public static final int 	CHAR_TYPE_KOR = 0, 
								CHAR_TYPE_ENG = 1, 
								CHAR_TYPE_NUM = 2,
								CHAR_TYPE_ETC = 3;
	
	// 한글, 영어, 숫자, 기타를 구분한다.
	public static int getCharacterType(String str) {
        int type = CHAR_TYPE_ETC;
        // Only the first character is checked, and an empty string gives ETC. Only ASCII letters
        // and digits are recognised.
        if (str.length() != 0) {
        	char chr = str.charAt(0);                               // 첫글자를 검사한다.
        	     if ((0xAC00 <= chr && chr <= 0xD7A3) ||    	// 한글 검사
        	         (0x3131 <= chr && chr <= 0x318E)) 
        		type = CHAR_TYPE_KOR;
        	else if ((97  <= chr && chr <= 122) ||        // 영문 검사 (소문자)
        	          (65  <= chr && chr <= 90 ))          // 영문 검사 (대문자)
        		type = CHAR_TYPE_ENG;
            else if (48  <= chr && chr <= 57)            // 숫자검사
            	type = CHAR_TYPE_NUM;
            else
            	type = CHAR_TYPE_ETC;
        }
        
        return type;
    }

	// 한글에서 초성만 추출한다. 영어, 숫자의 경우는 그대로 반환한다.
	public static String getIndexer(String str) {
		String result;
		if (str == null || str.equals("")) {
			result = "";
		} else {
			char CHO[] = {'ㄱ','ㄲ','ㄴ','ㄷ','ㄸ','ㄹ','ㅁ','ㅂ','ㅃ','ㅅ','ㅆ','ㅇ','ㅈ','ㅉ','ㅊ','ㅋ','ㅌ','ㅍ','ㅎ'};

			char prefix = str.charAt(0);
			
			if (prefix >= 0xAC00 && prefix <= 0xD7A3) {
				char uniVal = (char) (prefix - 0xAC00);
				// A syllable's offset from 0xAC00 is (initial * 21 + medial) * 28 + final. For
				// example, '나' (0xB098) gives 1176, 1176 / 28 = 42, and 42 / 21 = 2, which is 'ㄴ'.
				char cho = (char)(((uniVal - uniVal % 28) / 28 ) / 21) ;	// 초성
				result = String.valueOf(CHO[cho]);
			} else {
				// Compatibility jamo such as 'ㄱ' fall outside the syllable range and are returned
				// unchanged. Letters are upper-cased.
				result = String.valueOf(prefix).toUpperCase();
			}
		}
		return result;
	}
		
	/**
	 * 픽셀을 디바이스의 밀도 기준에 따라 dp 로 변환한다. (dp = (px-0.5) / density) 
	 * @param context ApplicationContext
	 */
	public static float px2dp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// This is the inverse of dp2px. At density 2, dp2px(10) gives 20.5 and px2dp(20.5) gives
		// 10.
		return (px - 0.5f)/scale;
	}

	/**
	 * dp 단위를 디바이스의 밀도에 따라 px 로 변환한다. (px = (dp * density) + 0.5)
	 * @param context ApplicationContext
	 */
	public static float dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (dp * scale) + 0.5f;
	}
	
	/**
	 * 단순 메세지 표시용 AlertDialog Builder 객체를 리턴한다.  
	 * @param title 타이틀
	 * @param msg 본문
	 */
	public static AlertDialog.Builder getAlertDialog(Context context, String title, String msg) {
		// The context must be an Activity. Null is returned for a finishing Activity because a
		// dialog cannot be shown on a window that is closing.
		if(((Activity)context).isFinishing()){
			return null;
		} else {
			return new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
	}
	
	/**
	 * 단순 메세지 표시용 AlertDialog 를 생성하고 보여준다.
	 * @param msg 본문
	 */
	public static void alert(Context context, String title, String msg) {
		AlertDialog.Builder builder = getAlertDialog(context, title, msg);
		// The null check matters because getAlertDialog returns null for a finishing Activity.
		if (builder != null)
			builder.show();
	}
	
	/**
	 * assets 디렉토리의 파일에서 문자열을 읽어온다. UTF-8 로 인코딩 한다.
	 */
	public static String getAssetText(Context context, String fileName) {
		InputStream is = null;
		StringBuffer buffer = new StringBuffer();
		try {
			is = context.getAssets().open(fileName);
			byte[] b = new byte[is.available()];
			while (true) {
				int len = is.read(b);
				if (len > 0) {
					buffer.append(new String(b, 0, len, "UTF-8"));
				} else {
					break;
				}
			}
		} catch (IOException io) {
			// On failure, the text read so far is returned, which may be empty.
			io.printStackTrace();
		} finally {
			if (is != null) try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return buffer.toString();
	}

	// 문자열이 숫자로만 이루어져 있는지 확인한다.
	public static boolean isNumber(String str) {
		boolean result = true;
		char ch;

		// Only ASCII digits count, so "-1", "1.5" and an empty string all give false. A null
		// argument throws.
		if (str.equals("")) {
			result = false;
		}

		for (int i = 0; i < str.length(); i++) {
			ch = str.charAt(i);
			if (ch < '0' || ch > '9') {
				result = false;
				break;
			}
		}
		return result;
	}
	
	public static String getNumberFormat(long num) {
		return NumberFormat.getInstance().format(num);
	}
	
	public static String getNumberFormat(String num) {
		// Text that cannot be parsed is formatted as "0".
		return getNumberFormat(parseLong(num));
	}

	public static String getNumberFormat(float num) {
		NumberFormat nf = NumberFormat.getInstance();
		// Up to two decimals are kept. For example, 3.14159 gives "3.14" and 2.0 gives "2".
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(2); // 소수점 처리
		return nf.format(num);
	}


	public static String getPhoneFormat(String source) {
		// Only strings made of digits alone, with no hyphen, are reformatted. Any length not
		// handled below is returned unchanged.
		if (source != null && source.indexOf("-") == -1 && isNumber(source)) {
			if (source.length() == 7) { // 전화번호 국번이 3자리인 경우 (Ex.115-1234)
				source = source.substring(0, 3) + "-" + source.substring(3, 7);
			} else if (source.length() == 8) { // 전화번호 국번이 4자리인 경우 (Ex.1234-5678)
				source = source.substring(0, 4) + "-" + source.substring(4, 8);
			} else if (source.length() == 9) { // 02-000-0000
				source = source.substring(0, 2) + "-" + source.substring(2, 5) + "-" + source.substring(5, 9);
			} else if (source.length() == 10 && source.startsWith("02")) {
				source = source.substring(0, 2) + "-" + source.substring(2, 6) + "-" + source.substring(6, 10);
			} else if (source.length() == 10 && source.startsWith("0")) { // 010-000-0000
				source = source.substring(0, 3) + "-" + source.substring(3, 6) + "-" + source.substring(6, 10);
			} else if (source.length() == 10) {
				source = source.substring(0, 4) + "-" + source.substring(4);
			} else if (source.length() == 11) {
				source = source.substring(0, 3) + "-" + source.substring(3, 7) + "-" + source.substring(7, 11);
			}
		}
		return source;
	}
	
	/**
	 * String Array to ArrayList
	 */
	public static ArrayList<String> stringArrayToArrayList(String[] str)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < str.length; i++)
		{
			list.add(str[i]);
		}
		return list;
	}

	/**
	 * String to int
	 */
	public static int parseInt(String str) {
		int value = 0;
		// Null, empty, malformed or out-of-range input all give 0, so a result of 0 cannot be told
		// apart from a real "0".
		if (str != null && !str.equals("")) {
			try {
				value = Integer.parseInt(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	/**
	 * String to long
	 */
	public static long parseLong(String str) {
		long value = 0;
		if (str != null && !str.equals("")) {
			try {
				value = Long.parseLong(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	/**
	 * String to float
	 */
	public static float parseFloat(String str) {
		float value = 0;
		if (str != null && !str.equals("")) {
			try {
				value = Float.parseFloat(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	
	public static final int FILL_LEFT = 0, FILL_RIGHT = 1;
	public static String fillChar(String str, String fillStr, int size) {
		return fillChar(str, fillStr, size, FILL_LEFT);
	}
	
	public static String fillChar(String str, String fillStr, int size, int fillType) {
		int length = str.length();
		if (length < size) {
			int fillSize = size - length;
			StringBuffer buffer = new StringBuffer();
			// fillStr is repeated once per missing character, so with fillStr "0" and size 3, "7"
			// becomes "007". A fillType other than LEFT or RIGHT returns str unchanged.
			for (int i = 0 ; i < fillSize ; i++) {
				buffer.append(fillStr);
			}
			if (fillType == FILL_LEFT) {
				str = buffer.toString() + str;
			} else if (fillType == FILL_RIGHT){
				str = str + buffer.toString();
			}
		}
		return str;
	}
	
	public static String replaceOnce(String sour, String targ, String repl) {
		return replace(sour, targ, repl, 1);
	}

	/**
	 * 문자열에서 targ 이 있을 경우 repl 로 치환한다.
	 * @param cnt (-1 일때 모두 replace)
	 */
	public static String replace(String sour, String targ, String repl, int cnt) {
		if (sour == null || targ == null || repl == null) return sour;

		StringBuffer buf = new StringBuffer(sour.length());
		int start = 0, 
			end = 0;
		// The do-while runs before cnt is decremented, so any cnt of 0 or less replaces every
		// occurrence. A cnt of n replaces at most the first n.
		do {
			end = sour.indexOf(targ, start);
			if (end != -1) {
				buf.append(sour.substring(start, end)).append(repl);
				start = end + targ.length();
			} else {
				break;
			}
		} while (--cnt != 0);

		buf.append(sour.substring(start));
		sour = buf.toString();
		return sour;
	}

	/**
	 * View 의 visible 설정시 Child(하위에 존재하는) View 가 visible gone 으로 되지 않는 버그로 인한 코드</br>
	 * view 의 visible 을 설정한다.
	 * @param visibility Visibility
	 */
	public static void setVisibleWithChild(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup)view;
				// Only direct children are updated, not deeper descendants.
				for (int i=0;i<vg.getChildCount();i++) {
					vg.getChildAt(i).setVisibility(visibility);
				}
			}
		}
	}

	/**
	 * get,post 방식의 url 형태인 경우 querystring 을 추출한다.
	 * @param url (예 : http://test.example/test/test.php?aa=bb&cc=dd) 
	 * @return HashMap (aa=bb, cc=dd 의 내용이 들어감)
	 */
	public static HashMap<String, String> extractQueryString(String url) {
		HashMap<String, String> map = new HashMap<String, String>();

		int separateNo = url.indexOf("?");
		if (separateNo >= 0) {
			String queryString = url.substring(separateNo+1);
			String[] querys = queryString.split("&");
			for (String query : querys) {
				// Values are not URL-decoded. With "a=b=c" the value is "b", and a repeated name
				// keeps its last value.
				String[] nameValue = query.split("=");
				// 값이 없는 파라미터(예: aa=, aa)는 빈 문자열로 넣는다.
				map.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
			}
		}
		return map;
	}

	/**
	 * 버전코드가 "버전코드 . 세부패치코드" 로 되어있을 경우 버전을 비교한다.
	 * @return recent 버전이 current 버전 보다 높으면 true, 아니면 false 리턴
	 */
	public static boolean compareVer(String recent, String current) {
		String[] recentVer = explode(".", recent);
		String[] currentVer = explode(".", current);
		
		int rCnt = recentVer.length;
		int cCnt = currentVer.length;
		
		int maxLen = (rCnt < cCnt)?cCnt:rCnt;
		int minLen = (rCnt > cCnt)?cCnt:rCnt;
	
		// Parts are compared numerically, and any part that is not a number counts as 0. Extra
		// trailing parts matter only when they are non-zero. "1.10" vs "1.9" gives true, "1.2.0"
		// vs "1.2" gives false, and "1.2" vs "1.2.1" gives false.
		for (int i=0;i < maxLen;i++) {
			if (i < minLen) {
				if (parseInt(recentVer[i]) > parseInt(currentVer[i])) return true;
				else if (parseInt(recentVer[i]) < parseInt(currentVer[i])) return false;
			} else {
				if (rCnt > cCnt) {
					if (parseInt(recentVer[i]) != 0) return true;
				} else {
					return false;
				}
			}
		}
		
		return false;
	}

    /** 권한이 허용되어 있는지 확인한다. */
    public static boolean isAvaliablePermission(Context context, String permission) {
    	return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isSupportPermission(Context context, String permission) {
		boolean found = false;
		PackageManager pm = context.getPackageManager();
	    List<PermissionGroupInfo> permissionGroups = pm.getAllPermissionGroups(0);
	    // Only permissions that belong to a permission group are scanned. Stopping at the first
	    // match skips the remaining groups.
	    loop1:for (PermissionGroupInfo permGrpInfo : permissionGroups) {
	    	String permGroupName = permGrpInfo.name;
	    	try {
				List<PermissionInfo> permissions = pm.queryPermissionsByGroup(permGroupName, 0);
				for (PermissionInfo permInfo : permissions) {
					if (permInfo.name.equals(permission)) {
						found = true;
						break loop1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return found;
    }

    /**
     * 권한 없으면 예외처리하도록
     */
    public static void checkPermission(Context context, String permission) {
    	// This throws only when the system declares the permission in some group and it is not
    	// granted. Permissions not found in any group pass silently.
    	if (isSupportPermission(context, permission)) {
    		if (!isAvaliablePermission(context, permission)) {
    			throw new SecurityException(String.format("Require permission : %s ", permission));
    		}
    	}
    }
    
    public static void printStack(Exception e) {
		printStackTrace(e, false);
    }
    	
    /**
     * warning 타입으로 출력한다.
     * @param printFirstLine 첫라인만 출력할지(true). 아니허면 모두 출력(false)
     */
    public static void printStackTrace(Exception e, boolean printFirstLine) {
		StringWriter sw = new StringWriter();
	    PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		
		if (printFirstLine) {
			// 첫라인만 출력
			Echo.w(sw.toString().split("\n")[0]);
		} else { 
			// 모두 출력
			Echo.w(sw.toString());
		}
    }
}
