/*
 * Exercises the static helpers in Util. Covered are string and array helpers, Hangul character
 * classing and initials, and density conversion. Also covered are dialogs, number and phone
 * formatting, lenient parsing, padding and replacing, view visibility, query-string parsing,
 * version comparison, permission checks and stop-watch logging. Most tests run on the application
 * context. The stop-watch test sets the static Config.DEBUG to true, and the @After method sets it
 * back to false so later tests do not log.
 */
package com.quavalio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	/**
	 * Application context shared by the tests that need no activity.
	 */
	private final Context cx = RuntimeEnvironment.getApplication();

	@After
	public void debugOff() {
		// Config.DEBUG is static, so turning it on in one test would otherwise stay on for every
		// later test.
		com.quavalio.android.Config.DEBUG = false;
	}

	@Test
	public void implodeExplodeAndArrayHelpers() {
		String[] abc = {"a", "b", "c"};
		assertEquals("a,b,c", Util.implode(",", abc));
		// The delimiter is taken literally, not as a regex, and the trailing empty piece is
		// dropped: "1.2." gives ["1", "2"].
		assertArrayEquals(new String[]{"1", "2"}, Util.explode(".", "1.2."));
		assertTrue(Util.inArray("b", abc));
		// putArray returns a longer array with the new item added at the end.
		assertArrayEquals(new String[]{"a", "b", "c", "d"}, Util.putArray("d", abc));
		// Every match is removed, not just the first: both "b" entries go, leaving ["a", "c"].
		assertArrayEquals(new String[]{"a", "c"}, Util.removeArray("b", new String[]{"a", "b", "c", "b"}));
		assertEquals(Arrays.asList(abc), Util.stringArrayToArrayList(abc));
	}

	@Test
	public void characterTypeAndHangulInitials() {
		assertEquals(Util.CHAR_TYPE_KOR, Util.getCharacterType("한글"));
		assertEquals(Util.CHAR_TYPE_ENG, Util.getCharacterType("Zebra"));
		assertEquals(Util.CHAR_TYPE_ETC, Util.getCharacterType("#"));
		// getIndexer yields the initial consonant of the first Hangul syllable, so 나무 gives ㄴ.
		assertEquals("ㄴ", Util.getIndexer("나무"));
		// A double initial stays double: 꿈 gives ㄲ, not ㄱ.
		assertEquals("ㄲ", Util.getIndexer("꿈"));
		// Latin text gives its first letter in upper case.
		assertEquals("A", Util.getIndexer("apple"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void dpAndPxFollowDensity() {
		// xhdpi means density 2, so 10 dp gives 10 × 2 + 0.5 = 20.5: the 0.5 rounding offset stays
		// in the float result.
		assertEquals(20.5f, Util.dp2px(cx, 10), 0.001f);
		// px2dp undoes dp2px exactly, mapping 20.5 px back to 10 dp.
		assertEquals(10f, Util.px2dp(cx, 20.5f), 0.001f);
	}

	@Test
	public void alertShowsClosableDialogButNotOnFinishingActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Util.alert(activity, "title", "body");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("body", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button click dismisses the dialog through a message on the main looper, so the queue
		// must be run before isShowing changes.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		activity.finish();
		// Once the activity is finishing, no dialog is built and null comes back.
		assertNull(Util.getAlertDialog(activity, "title", "body"));
	}

	@Test
	public void assetTextOfMissingFileIsEmpty() {
		// A missing asset yields an empty string instead of an exception.
		assertEquals("", Util.getAssetText(cx, "no-such-asset.txt"));
	}

	@Test
	public void numberAndPhoneFormats() {
		assertTrue(Util.isNumber("0123"));
		// Only digits count, so a minus sign fails; a leading zero, as in "0123", passes.
		assertFalse(Util.isNumber("-1"));
		assertFalse(Util.isNumber(""));
		assertEquals("1,234,567", Util.getNumberFormat(1234567L));
		// A string that does not parse formats as "0".
		assertEquals("0", Util.getNumberFormat("12x"));
		// Floats are shown with two decimals: 3.14159 gives "3.14".
		assertEquals("3.14", Util.getNumberFormat(3.14159f));
		// The Seoul prefix "02" is split 2-3-4 for nine digits and 2-4-4 for ten.
		assertEquals("02-123-4567", Util.getPhoneFormat("021234567"));
		assertEquals("02-1234-5678", Util.getPhoneFormat("0212345678"));
		// Another three-digit area code with ten digits gives 3-3-4, and an eleven-digit mobile
		// number gives 3-4-4.
		assertEquals("031-123-4567", Util.getPhoneFormat("0311234567"));
		assertEquals("010-1234-5678", Util.getPhoneFormat("01012345678"));
		// Input that fits none of these shapes comes back unchanged.
		assertEquals("010-1234", Util.getPhoneFormat("010-1234"));
	}

	@Test
	public void safeParsersFallBackToZero() {
		assertEquals(12, Util.parseInt("12"));
		// Each parser returns 0 on bad or empty input instead of throwing.
		assertEquals(0, Util.parseInt("x"));
		assertEquals(0L, Util.parseLong(""));
		assertEquals(1.5f, Util.parseFloat("1.5"), 0f);
	}

	@Test
	public void fillAndReplace() {
		// By default the pad character is added on the left until the length is reached;
		// FILL_RIGHT pads on the right.
		assertEquals("007", Util.fillChar("7", "0", 3));
		assertEquals("7xx", Util.fillChar("7", "x", 3, Util.FILL_RIGHT));
		// A count of -1 replaces every match, while a count of 2 replaces only the first two
		// ("aa-a" becomes "xx-a").
		assertEquals("x-b-x", Util.replace("a-b-a", "a", "x", -1));
		assertEquals("x-b-a", Util.replaceOnce("a-b-a", "a", "x"));
		assertEquals("xx-a", Util.replace("aa-a", "a", "x", 2));
	}

	@Test
	public void setVisibleWithChildHidesChildren() {
		LinearLayout parent = new LinearLayout(cx);
		TextView child = new TextView(cx);
		parent.addView(child);
		// The visibility is applied to the parent and also to its child view.
		Util.setVisibleWithChild(parent, View.GONE);
		assertEquals(View.GONE, parent.getVisibility());
		assertEquals(View.GONE, child.getVisibility());
	}

	@Test
	public void extractQueryStringKeepsEmptyValues() {
		// A key with "=" and nothing after it, and a key with no "=" at all, both map to "".
		HashMap<String, String> map = Util.extractQueryString("http://test.example/t.php?aa=bb&cc=&dd");
		assertEquals("bb", map.get("aa"));
		assertEquals("", map.get("cc"));
		assertEquals("", map.get("dd"));
		// A URL with no query part gives an empty map, not null.
		assertTrue(Util.extractQueryString("http://test.example/t.php").isEmpty());
	}

	@Test
	public void compareVerComparesNumericParts() {
		// Parts are compared as numbers, so 10 > 9 and "1.10" is newer than "1.9".
		assertTrue(Util.compareVer("1.10", "1.9"));
		assertFalse(Util.compareVer("1.9", "1.10"));
		// True only when the first version is strictly greater: a trailing ".1" counts as newer,
		// but a trailing ".0" equals the shorter form.
		assertTrue(Util.compareVer("1.2.1", "1.2"));
		assertFalse(Util.compareVer("1.2.0", "1.2"));
		assertFalse(Util.compareVer("1.2", "1.2.1"));
	}

	@Test
	public void permissionChecks() {
		// The permission and its group are registered with the shadow package manager, so "A" is
		// known to the system while "B" is not.
		ShadowPackageManager pm = shadowOf(cx.getPackageManager());
		PermissionGroupInfo group = new PermissionGroupInfo();
		group.name = "test.group";
		pm.addPermissionGroupInfo(group);
		PermissionInfo perm = new PermissionInfo();
		perm.name = "test.permission.A";
		perm.group = "test.group";
		pm.addPermissionInfo(perm);

		assertTrue(Util.isSupportPermission(cx, "test.permission.A"));
		assertFalse(Util.isSupportPermission(cx, "test.permission.B"));
		// Being declared is not being granted: "A" is supported but not yet available.
		assertFalse(Util.isAvaliablePermission(cx, "test.permission.A"));
		try {
			Util.checkPermission(cx, "test.permission.A");
			fail("declared but not granted");
		} catch (SecurityException expected) {
		}
		// An unknown permission passes checkPermission without throwing; only a known but
		// ungranted one throws.
		Util.checkPermission(cx, "test.permission.B");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("test.permission.A");
		assertTrue(Util.isAvaliablePermission(cx, "test.permission.A"));
		// After the grant, the same check passes.
		Util.checkPermission(cx, "test.permission.A");
	}

	@Test
	public void stopWatchLogsElapsedSeconds() {
		com.quavalio.android.Config.DEBUG = true;
		// The log is cleared so the index below counts only entries from this test.
		ShadowLog.clear();
		Util.stopWatchStart();
		Util.stopWatch("lap");
		// The lap line is expected as the second entry under the tag, after the entry written by
		// stopWatchStart.
		String msg = ShadowLog.getLogsForTag("QUAVALIO").get(1).msg;
		// The pattern also allows "E" and "-" because a very short time can print in scientific
		// form, such as 1.0E-4.
		assertTrue(msg, msg.matches("=+ lap : [0-9.E-]+ sec =+"));
	}
}
