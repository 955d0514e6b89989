/*
 * Robolectric tests for SystemUtil covering window dimming and vibration, launcher shortcut and
 * badge broadcasts, the soft keyboard, cache clearing, task and process queries, package and
 * intent queries, wake locks, the clipboard and media scanning. Each test sets state through
 * shadows on the shared application, then checks the return value or what the shadow recorded.
 * RecordingActivityManager is installed for the whole class so moveTaskToFront calls can be read
 * back.
 */
package com.quavalio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemUtilTest.RecordingActivityManager.class)
public class SystemUtilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Implements(ActivityManager.class)
	public static class RecordingActivityManager extends ShadowActivityManager {
		/**
		 * Holds {taskId, flags} of the latest moveTaskToFront call; static, so the test reads it
		 * without the shadow instance.
		 */
		static int[] moved;

		@Implementation
		protected void moveTaskToFront(int taskId, int flags) {
			moved = new int[]{taskId, flags};
		}
	}

	@Test
	public void dimBackgroundAndVibrate() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SystemUtil.setTranslateBackground(activity);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// setTranslateBackground must add FLAG_DIM_BEHIND with a dim amount of exactly 0.5, and
		// vibrate must run the vibrator for 1000 ms.
		assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
		assertEquals(0.5f, lp.dimAmount, 0f);

		SystemUtil.vibrate(app);
		assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void shortcutAndBadgeBroadcastsAndVersion() {
		Intent target = new Intent(app, Activity.class);
		SystemUtil.installShortcut(app, "Shop", target, R.drawable.app_icon);
		SystemUtil.uninstallShortcut(app, "Shop", target);
		SystemUtil.updateBadgeCount(app, 3);
		// Broadcasts are checked in send order: install, uninstall, then the badge intent naming
		// the launcher activity IntroActivity and the count 3.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
		assertEquals("Shop", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(1).getAction());
		assertEquals("com.quavalio.sample.IntroActivity", sent.get(2).getStringExtra("badge_count_class_name"));
		assertEquals(3, sent.get(2).getIntExtra("badge_count", 0));
		assertEquals("1.0", SystemUtil.getVersion(app));
	}

	@Test
	public void keyboardShowHideListenerAndEnterToClick() {
		// An array so the anonymous root can see changes; the visible frame it reports runs from
		// 75 down to this bottom, while the root is laid out 1920 tall.
		final int[] frameBottom = {1920};
		FrameLayout root = new FrameLayout(app) {
			@Override
			public void getWindowVisibleDisplayFrame(Rect outRect) {
				outRect.set(0, 75, 1080, frameBottom[0]);
			}
		};
		EditText edit = new EditText(app);
		root.addView(edit);
		root.layout(0, 0, 1080, 1920);
		edit.requestFocus();
		final List<Boolean> changes = new ArrayList<>();
		SystemUtil.setKeyboardChangeListener(edit, changes::add);
		ViewTreeObserver layout = edit.getViewTreeObserver();
		// Shrinking the visible bottom to 1200 reads as the keyboard opening, an unchanged second
		// layout pass must not report again, and restoring 1920 reports it closed: [true, false].
		frameBottom[0] = 1200;
		layout.dispatchOnGlobalLayout();
		layout.dispatchOnGlobalLayout();
		frameBottom[0] = 1920;
		layout.dispatchOnGlobalLayout();
		assertEquals(Arrays.asList(true, false), changes);

		InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		// keyboardShow and keyboardHide must toggle the soft input visibility seen by the
		// InputMethodManager shadow.
		SystemUtil.keyboardShow(app, edit);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		SystemUtil.keyboardHide(app, edit);
		assertFalse(shadowOf(imm).isSoftInputVisible());

		Button button = new Button(app);
		final boolean[] clicked = {false};
		// The click records whether the field still had text, so passing also shows the field is
		// cleared only after the click.
		button.setOnClickListener(v -> clicked[0] = edit.getText().length() > 0);
		edit.setText("query");
		SystemUtil.enterToClick(edit, button, true);
		// Key down alone must not click; the key up does, and with the third argument true the
		// field ends up empty.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertFalse(clicked[0]);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(clicked[0]);
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void clearCacheDeletesFilesAndKeepsFolders() throws Exception {
		File sub = new File(app.getCacheDir(), "sub");
		sub.mkdirs();
		assertTrue(new File(sub, "a.tmp").createNewFile());
		assertTrue(new File(app.getCacheDir(), "b.tmp").createNewFile());
		// Files are deleted at every depth but folders are kept, so the cache holds only the
		// now-empty sub.
		SystemUtil.clearApplicationCache(app);
		assertTrue(sub.isDirectory());
		assertEquals(0, sub.list().length);
		assertEquals(1, app.getCacheDir().list().length);
	}

	@Test
	public void taskAndProcessQueries() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.id = 4;
		other.baseActivity = other.topActivity = new ComponentName("x.other", "x.other.Main");
		ActivityManager.RunningTaskInfo mine = new ActivityManager.RunningTaskInfo();
		mine.id = 9;
		mine.baseActivity = mine.topActivity = new ComponentName(app, "a.Main");
		shadowOf(am).setTasks(Arrays.asList(other, mine));
		// a.Main is found in the task with id 9, which is moved with flags 0; a class no task has
		// gives false.
		assertTrue(SystemUtil.moveTaskToFront(app, "a.Main"));
		assertArrayEquals(new int[]{9, 0}, RecordingActivityManager.moved);
		assertFalse(SystemUtil.moveTaskToFront(app, "a.Missing"));
		// x.other.Main is the top activity of the first task in the list, and counts as
		// foreground.
		assertTrue(SystemUtil.isForegroundActivity(app, "x.other.Main"));

		RunningAppProcessInfo proc = new RunningAppProcessInfo(app.getPackageName(), 321, null);
		proc.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// getPid takes the pid of the process named after the package; only IMPORTANCE_FOREGROUND
		// counts as foreground, so changing proc in place to VISIBLE flips the result.
		shadowOf(am).setProcesses(Arrays.asList(proc));
		assertEquals(321, SystemUtil.getPid(app));
		assertTrue(SystemUtil.isForegroundApp(app));
		proc.importance = RunningAppProcessInfo.IMPORTANCE_VISIBLE;
		assertFalse(SystemUtil.isForegroundApp(app));

		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.service = new ComponentName(app, "a.PushService");
		shadowOf(am).setServices(Arrays.asList(service));
		// Running services are matched by class name.
		assertTrue(SystemUtil.isRunningService(app, "a.PushService"));
	}

	@Test
	public void packageQueriesLaunchAndChooser() {
		assertTrue(SystemUtil.isInstalledApp(app, app.getPackageName()));
		assertFalse(SystemUtil.isInstalledApp(app, "x.absent"));
		// Launching by package starts its launch activity, IntroActivity here; an absent package
		// gives false.
		assertTrue(SystemUtil.startActivityForPackage(app, app.getPackageName()));
		assertEquals("com.quavalio.sample.IntroActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(SystemUtil.startActivityForPackage(app, "x.absent"));

		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.shop.example/"));
		// The send intent resolves to one activity and the view intent to two, so the view query
		// returns 2.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, resolve("a.mail", "a.mail.Send"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, resolve("a.mail", "a.mail.Send"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, resolve("b.web", "b.web.Browser"));
		assertTrue(SystemUtil.isAvailableIntent(app, view));
		assertEquals(2, SystemUtil.getAvailableIntent(app, view).size());

		// The chooser's initial intents hold only b.web.Browser, not the a.mail activity that also
		// answers the send intent; with no intents the chooser is null. The three-argument
		// getAvailableIntent picks the resolution from package b.web.
		Intent chooser = SystemUtil.createIntentChooser(app, "Share", send, view);
		Parcelable[] extra = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(1, extra.length);
		assertEquals("b.web.Browser", ((Intent) extra[0]).getComponent().getClassName());
		assertNull(SystemUtil.createIntentChooser(app, "Share"));
		assertEquals("b.web.Browser", SystemUtil.getAvailableIntent(app, view, "b.web").getComponent().getClassName());
	}

	/**
	 * Builds a ResolveInfo whose activityInfo has only the package and class name set.
	 */
	private static ResolveInfo resolve(String pkg, String cls) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = cls;
		return info;
	}

	@Test
	public void wakeAndTimedKeyguardLocksAreReleased() throws Exception {
		SystemUtil.wakeScreenLock(app);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		SystemUtil.releaseScreenLock();
		assertFalse(lock.isHeld());
		// Waking twice and releasing once must leave neither lock held, so the second wake does
		// not strand the first.
		SystemUtil.wakeScreenLock(app);
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		SystemUtil.wakeScreenLock(app);
		SystemUtil.releaseScreenLock();
		assertFalse(first.isHeld() || ShadowPowerManager.getLatestWakeLock().isHeld());

		// The timed lock releases itself; the loop polls every 20 ms for up to 500 rounds, about
		// 10 s, before the final check.
		SystemUtil.wakeKeyguardLock(app, 50);
		lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		for (int i = 0; i < 500 && lock.isHeld(); i++) Thread.sleep(20);
		assertFalse(lock.isHeld());
	}

	@Test
	public void clipboardAndMediaScan() {
		SystemUtil.saveClipboard(app, "copied");
		// loadClipboard returns saved text as is, a raw Uri clip as its string form, and "" once
		// the clip is cleared.
		assertEquals("copied", SystemUtil.loadClipboard(app));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("http://m.shop.example/a")));
		assertEquals("http://m.shop.example/a", SystemUtil.loadClipboard(app));
		clipboard.clearPrimaryClip();
		assertEquals("", SystemUtil.loadClipboard(app));

		final List<String> events = new ArrayList<>();
		SystemUtil.startMediaScan(app, "/sdcard/a.jpg", new SystemUtil.OnMediaScanListener() {
			public void onStart() { events.add("start"); }
			public void onFinish() { events.add("finish"); }
		});
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file:///sdcard/a.jpg", scan.getDataString());
		// Started and finished broadcasts reach the listener once the main looper idles; after
		// finish a new started broadcast is not heard, so events stays at two.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, Uri.parse("file:///sdcard")));
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("start", "finish"), events);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, events.size());

		// Without a listener the scan request is still sent.
		SystemUtil.startMediaScan(app, null);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
	}
}
