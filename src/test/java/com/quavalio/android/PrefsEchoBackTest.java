/*
 * Tests Prefs' typed get, set and delete, Echo's debug-only tagged logging and Back's
 * press-twice-to-close. Config.DEBUG is static and Echo depends on it, so it is turned off after
 * each test.
 */
package com.quavalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrefsEchoBackTest {
	private final Context cx = RuntimeEnvironment.getApplication();

	@After
	public void debugOff() {
		Config.DEBUG = false;
	}

	@Test
	public void prefsSetReadWithAndWithoutDefaultsAndDelete() {
		// 1L << 40 does not fit in an int, so the long must survive the round trip intact.
		assertTrue(Prefs.setPref(cx, "s", "v") && Prefs.setPref(cx, "i", 7)
				&& Prefs.setPref(cx, "l", 1L << 40) && Prefs.setPref(cx, "b", true));
		assertEquals("v", Prefs.getStringPref(cx, "s"));
		assertEquals(7, Prefs.getIntPref(cx, "i"));
		assertEquals(1L << 40, Prefs.getLongPref(cx, "l"));
		assertTrue(Prefs.getBooleanPref(cx, "b"));

		// Missing keys give "", 0, 0L and false, or the default passed in.
		assertEquals("", Prefs.getStringPref(cx, "none"));
		assertEquals("d", Prefs.getStringPref(cx, "none", "d"));
		assertEquals(0, Prefs.getIntPref(cx, "none"));
		assertEquals(5, Prefs.getIntPref(cx, "none", 5));
		assertEquals(0L, Prefs.getLongPref(cx, "none"));
		assertEquals(9L, Prefs.getLongPref(cx, "none", 9));
		assertFalse(Prefs.getBooleanPref(cx, "none"));
		assertTrue(Prefs.getBooleanPref(cx, "none", true));

		assertTrue(Prefs.delPref(cx, "s"));
		assertEquals("", Prefs.getStringPref(cx, "s"));
	}

	@Test
	public void echoLogsUnderItsTagsOnlyInDebug() {
		ShadowLog.clear();
		Echo.d("quiet");
		Echo.e("tag", "quiet");
		// With DEBUG off nothing may be logged under any QUAVALIO tag.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.tag.startsWith("QUAVALIO")));

		Config.DEBUG = true;
		Echo.d("plain");
		Echo.w("tag", "tagged");
		Echo.e(this, "from class");
		Echo.d(1, 2, null);
		// A plain message goes under QUAVALIO, a tagged one under QUAVALIO-<tag> at the call's
		// level, and one from an object under QUAVALIO-<its simple class name>. Every call is also
		// copied to QUAVALIO-ALL, four here: the object one as "ClassName#> message", and varargs
		// joined with a trailing ", " and null printed as "null".
		assertEquals("plain", ShadowLog.getLogsForTag("QUAVALIO").get(0).msg);
		ShadowLog.LogItem tagged = ShadowLog.getLogsForTag("QUAVALIO-tag").get(0);
		assertEquals(Log.WARN, tagged.type);
		assertEquals("tagged", tagged.msg);
		assertEquals("from class", ShadowLog.getLogsForTag("QUAVALIO-PrefsEchoBackTest").get(0).msg);
		List<ShadowLog.LogItem> all = ShadowLog.getLogsForTag("QUAVALIO-ALL");
		assertEquals(4, all.size());
		assertEquals("PrefsEchoBackTest#> from class", all.get(2).msg);
		assertEquals("1, 2, null, ", all.get(3).msg);
	}

	@Test
	public void backClosesOnlyOnSecondPressAndToastsTheFirst() {
		Back back = Back.getInstance(cx);
		// The first close() returns false and toasts back_click_msg; the second, right after,
		// returns true.
		assertFalse(back.close());
		assertEquals(cx.getString(R.string.back_click_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(back.close());
	}
}
