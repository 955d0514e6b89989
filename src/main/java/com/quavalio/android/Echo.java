/*
 * Wraps android.util.Log for debug-only output: every call does nothing unless Config.DEBUG is
 * true. Each message that is kept is written twice, once under its own tag and once under the
 * combined tag "QUAVALIO-ALL", so one logcat filter shows everything. Tags are built from prefix,
 * suffixSeparator and either a given tag or the caller's simple class name. A null message is
 * printed as "null". The tag pieces are public, non-final statics, so changing one changes every
 * later call.
 */
package com.quavalio.android;

import android.util.Log;

public class Echo {

	public static String prefix = "QUAVALIO";
	public static String all 	= "ALL";
	public static String suffixSeparator = "-";
	public static String classSeparator = "#> ";
	
	/**
	 * Joins every argument with ", ", including a trailing one, so d(1, null) logs "1, null, ".
	 * The joining runs even when DEBUG is off.
	 */
	public static void d(Object...arg) {
		String inlineStr = "";
		for(int i=0; i < arg.length; i++) {
			if(arg[i] == null) {
				inlineStr += "null, ";
			}else {
				inlineStr += arg[i].toString()+", ";
			}
		}
		// Resolves to d(String), the more specific overload for a single String, so this does not
		// recurse.
		d(inlineStr);
	}
	public static String convNull(String msg) { return msg == null ? "null": msg; }
	/** 디버그 로그 */
	public static void d(String msg) {
		if (Config.DEBUG) {
			String str = convNull(msg);
			// The default tag is the bare prefix, for example "QUAVALIO"; the second copy goes to
			// "QUAVALIO-ALL".
			Log.d(prefix, str);
			Log.d(prefix + suffixSeparator + all, str);
		}
	}

	/** 디버그 로그 */
	public static void d(String tag, String msg) {
		if (Config.DEBUG) {
			String str = convNull(msg);
			// A call with two Strings picks this overload, so the first String is used as a tag,
			// not as a class.
			Log.d(prefix + suffixSeparator + tag, str);
			Log.d(prefix + suffixSeparator + all, str);
		}
	}

	/** 디버그 로그 */
	public static void d(Object cls, String msg) {
		if (Config.DEBUG) {
			String str = convNull(msg);
			// Uses cls.getClass(), so cls must be non-null. For an instance of MainActivity the
			// tags are "QUAVALIO-MainActivity" and "QUAVALIO-ALL", and the combined copy reads
			// "MainActivity#> msg".
			Log.d(prefix + suffixSeparator + cls.getClass().getSimpleName(), str);
			Log.d(prefix + suffixSeparator + all, cls.getClass().getSimpleName() + classSeparator + str);
		}
	}

	/** 인포메이션 로그 */
	public static void i(String msg) {
		// The info, error, verbose and warning groups below repeat the d scheme exactly, changing
		// only the Log level.
		if (Config.DEBUG) {
			String str = convNull(msg);
			Log.i(prefix, str);
			Log.i(prefix + suffixSeparator + all, str);
		}
	}

	/** 인포메이션 로그 */
	public static void i(String tag, String msg) {
		if (Config.DEBUG) {
			String str = convNull(msg);
			Log.i(prefix + suffixSeparator + tag, str);
			Log.i(prefix + suffixSeparator + all, str);
		}
	}

	/** 인포메이션 로그 */
	public static void i(Object cls, String msg) {
		if (Config.DEBUG) {
			String str = convNull(msg);
			Log.i(prefix + suffixSeparator + cls.getClass().getSimpleName(), str);
			Log.i(prefix + suffixSeparator + all, cls.getClass().getSimpleName() + classSeparator + str);
		}
	}
	
	/** 에러 로그 */
	public static void e(String msg) {
		// The error level is also gated by DEBUG, so release builds log nothing through this
		// class.
		if (Config.DEBUG) {
			String str = convNull(msg);
			Log.e(prefix, str);
			Log.e(prefix + suffixSeparator + all, str);
		}
	}

	/** 에러 로그 */
	public static void e(String tag, String msg) {
		if (Config.DEBUG) {
			String str = convNull(msg);
			Log.e(prefix + suffixSeparator + tag, str);
			Log.e(prefix + suffixSeparator + all, str);
		}
	}

	/** 에러 로그 */
	public static void e(Object cls, String msg) {
		if (Config.DEBUG) {
			String str = convNull(msg);
			Log.e(prefix + suffixSeparator + cls.getClass().getSimpleName(), str);
			Log.e(prefix + suffixSeparator + all, cls.getClass().getSimpleName() + classSeparator + str);
		}
	}
	
	/** 자세한 로그 */
	public static void v(String msg) {
		if (Config.DEBUG) {
			String str = convNull(msg);
			Log.v(prefix, str);
			Log.v(prefix + suffixSeparator + all, str);
		}
	}

	/** 자세한 로그 */
	public static void v(String tag, String msg) {
		if (Config.DEBUG) {
			String str = convNull(msg);
			Log.v(prefix + suffixSeparator + tag, str);
			Log.v(prefix + suffixSeparator + all, str);
		}
	}

	/** 자세한 로그 */
	public static void v(Object cls, String msg) {
		if (Config.DEBUG) {
			String str = convNull(msg);
			Log.v(prefix + suffixSeparator + cls.getClass().getSimpleName(), str);
			Log.v(prefix + suffixSeparator + all, cls.getClass().getSimpleName() + classSeparator + str);
		}
	}


	/** 경고 로그 */
	public static void w(String msg) {
		// Warning level; the tag and class overloads below follow the same two-copy rule.
		if (Config.DEBUG) {
			String str = convNull(msg);
			Log.w(prefix, str);
			Log.w(prefix + suffixSeparator + all, str);
		}
	}

	/** 경고 로그 */
	public static void w(String tag, String msg) {
		if (Config.DEBUG) {
			String str = convNull(msg);
			Log.w(prefix + suffixSeparator + tag, str);
			Log.w(prefix + suffixSeparator + all, str);
		}
	}

	/** 경고 로그 */
	public static void w(Object cls, String msg) {
		if (Config.DEBUG) {
			String str = convNull(msg);
			Log.w(prefix + suffixSeparator + cls.getClass().getSimpleName(), str);
			Log.w(prefix + suffixSeparator + all, cls.getClass().getSimpleName() + classSeparator + str);
		}
	}

}
