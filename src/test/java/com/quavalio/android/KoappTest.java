/*
 * Robolectric tests for Koapp's update check and SDK start-up and for CatchExceptionService's
 * crash-log reader and check loop. StubServer collects request lines in requests, posted crash
 * logs as maps in logs, and answers with the versions ver and mver. These fields and Config.DEBUG
 * are static, so setUp empties both lists and tearDown resets both versions to 1.0 and DEBUG to
 * false. Update callbacks are recorded as strings, and the reader is fed logcat lines directly.
 */
package com.quavalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;
import com.quavalio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KoappTest {
	private Application app;
	private Activity activity;
	private final List<String> updates = new ArrayList<String>();
	private final Koapp.OnVersionChangeListener listener = new Koapp.OnVersionChangeListener() {
		@Override
		public void onUpdate(String currentVer, String updateVer, boolean isForceUpdate) {
			// Each callback becomes one "current update forced" string such as "1.0 2.0 true", so
			// a whole run compares with updates.toString().
			updates.add(currentVer + " " + updateVer + " " + isForceUpdate);
		}
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		StubServer.start();
		StubServer.requests.clear();
		StubServer.logs.clear();
	}

	@After
	public void tearDown() {
		StubServer.ver = "1.0";
		StubServer.mver = "1.0";
		Config.DEBUG = false;
	}

	/** Sends the status request and runs the main looper until the listener hears (or 0.5 s after the request). */
	private String sendLog() throws Exception {
		int heard = updates.size();
		Koapp.sendLog(activity, "app1", listener);
		Wait.until(() -> !StubServer.requests.isEmpty());
		// The deadline counts from when the request is seen, not from the call, so a slow request
		// does not use it up.
		long settle = System.currentTimeMillis() + 500;
		Wait.until(() -> updates.size() > heard || System.currentTimeMillis() > settle);
		return StubServer.requests.get(0);
	}

	/**
	 * With app version 1.0, ver 2.0 and mver 1.5 the callback is forced; the model is URL-encoded,
	 * "Tab A&B" becoming Tab%20A%26B, and the id is IMEI_ plus the device id. A forced update also
	 * toasts update_msg with (v2.0) and starts a market VIEW intent for the app's package.
	 */
	@Test
	public void newerForcedVersionOpensStore() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		ShadowBuild.setModel("Tab A&B");
		StubServer.ver = "2.0";
		StubServer.mver = "1.5";
		assertEquals("GET appupdate.example /mobile/status.html?app=app1&id=IMEI_356938035643809&model=Tab%20A%26B", sendLog());

		assertEquals("[1.0 2.0 true]", updates.toString());
		assertEquals(app.getString(R.string.update_msg) + "(v2.0)", ShadowToast.getTextOfLatestToast());
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.quavalio.sample", store.getDataString());
	}

	@Test
	public void withoutImeiTheMacIdIsSavedAndReused() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ShadowWifiInfo info = shadowOf(wifi.getConnectionInfo());
		info.setMacAddress("02:1a:2b:3c:4d:5e");
		// Without a device id the Wi-Fi MAC is sent, prefixed MAC_ with colons encoded as %3A; ver
		// 2.0 with mver left at 1.0 is unforced, so no store activity starts.
		StubServer.ver = "2.0";
		assertTrue(sendLog().contains("&id=MAC_02%3A1a%3A2b%3A3c%3A4d%3A5e&"));
		assertEquals("[1.0 2.0 false]", updates.toString());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The id is saved on first use: after the MAC changes, the next request still carries the
		// first one.
		info.setMacAddress("02:00:00:00:00:99");
		StubServer.requests.clear();
		assertTrue(sendLog().contains("&id=MAC_02%3A1a%3A2b%3A3c%3A4d%3A5e&"));
	}

	/**
	 * A null ver, or a null mver with ver set, must give no callback and no toast; sendLog then
	 * returns through its 500 ms deadline.
	 */
	@Test
	public void missingVersionDoesNothing() throws Exception {
		StubServer.ver = null;
		sendLog();
		StubServer.ver = "2.0";
		StubServer.mver = null;
		StubServer.requests.clear();
		sendLog();
		assertEquals("[]", updates.toString());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sdksAndServiceStartOnlyInRelease() {
		// Crittercism and FlurryAgent keep static state, so it is cleared first and earlier tests
		// cannot decide the nulls below.
		Crittercism.init(app, null);
		FlurryAgent.setUserId(null);
		FlurryAgent.onEndSession(app);
		// With DEBUG on, none of the three start calls may take effect: no app id, session key,
		// user id or started service.
		Config.DEBUG = true;
		Koapp.crittercism(activity, "crit");
		Koapp.flurryStart(activity, "flurry", "user1");
		Koapp.catchExceptionService(activity);
		assertNull(Crittercism.getAppId());
		assertNull(FlurryAgent.getSessionKey());
		assertNull(FlurryAgent.getUserId());
		assertNull(shadowOf(activity).getNextStartedService());

		Config.DEBUG = false;
		Koapp.crittercism(activity, "crit");
		// An empty user id leaves the user unset; a second flurryStart replaces the session key
		// and sets the user, and flurryEnd clears the key.
		Koapp.flurryStart(activity, "flurry", "");
		assertEquals("crit", Crittercism.getAppId());
		assertEquals("flurry", FlurryAgent.getSessionKey());
		assertNull(FlurryAgent.getUserId());
		Koapp.flurryStart(activity, "flurry2", "user1");
		assertEquals("user1", FlurryAgent.getUserId());
		assertEquals("flurry2", FlurryAgent.getSessionKey());
		Koapp.flurryEnd(activity);
		assertNull(FlurryAgent.getSessionKey());
		Koapp.catchExceptionService(activity);
		assertEquals(CatchExceptionService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	private CatchExceptionService.LogCatch logcat(CatchExceptionService service) {
		// LogCatch is an inner class, so each reader needs an outer service instance.
		return service.new LogCatch("LogCatch");
	}

	private CatchExceptionService startService() {
		ServiceController<CatchExceptionService> c = Robolectric.buildService(CatchExceptionService.class).create().startCommand(0, 1);
		return c.get();
	}

	/** Feeds an AndroidRuntime block of this process (and one line of another) to the reader. */
	private void crash(CatchExceptionService.LogCatch reader, String where) {
		String pid = String.valueOf(SystemUtil.getPid(app));
		// A pid different from this process's, so the middle line must be ignored.
		String other = pid.equals("7") ? "8" : "7";
		reader.onNewline("E/AndroidRuntime(" + pid + "): FATAL EXCEPTION: main");
		reader.onNewline("E/AndroidRuntime(" + other + "): another process");
		reader.onNewline("E/AndroidRuntime(" + pid + "): java.lang.RuntimeException: boom");
		reader.onNewline("E/AndroidRuntime(" + pid + "): \tat " + where + ".onCreate(IntroActivity.java:9)");
	}

	@Test
	public void crashBlockIsPostedAtNextErrorLine() {
		CatchExceptionService.LogCatch reader = logcat(startService());
		// Nothing is posted while the block is being collected; the next error line, from another
		// tag, ends it.
		crash(reader, "com.quavalio.sample.IntroActivity");
		assertTrue(StubServer.logs.isEmpty());
		reader.onNewline("E/ActivityManager( 61): Force finishing activity");

		assertEquals(1, StubServer.logs.size());
		Map<String, String> log = StubServer.logs.get(0);
		// Each line from this process loses its "E/AndroidRuntime(pid): " prefix and ends with a
		// newline, and the other process's line is left out; device is the model followed by the
		// release in brackets.
		assertEquals("FATAL EXCEPTION: main\njava.lang.RuntimeException: boom\n\tat com.quavalio.sample.IntroActivity.onCreate(IntroActivity.java:9)\n", log.get("log"));
		assertEquals("com.quavalio.sample", log.get("package"));
		assertEquals("1.0", log.get("version"));
		assertEquals(Build.MODEL + "(" + Build.VERSION.RELEASE + ")", log.get("device"));
	}

	@Test
	public void blockWaitsForNetworkAndOtherAppsAreDropped() {
		CatchExceptionService.LogCatch reader = logcat(startService());
		// A block whose stack frame is org.other.Main, not a class of the app's package, is
		// dropped at the next error line.
		crash(reader, "org.other.Main");
		reader.onNewline("E/ActivityManager( 61): Force finishing activity");
		assertTrue(StubServer.logs.isEmpty());

		crash(reader, "com.quavalio.sample.IntroActivity");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the app's block is kept and posted at the first error line after
		// the network returns, without the dropped block.
		shadowOf(cm).setActiveNetworkInfo(null);
		reader.onNewline("E/ActivityManager( 61): Force finishing activity");
		assertTrue(StubServer.logs.isEmpty());
		shadowOf(cm).setActiveNetworkInfo(network);
		reader.onNewline("E/ActivityManager( 61): Force finishing activity");
		assertEquals(1, StubServer.logs.size());
		assertFalse(StubServer.logs.get(0).get("log").contains("org.other"));
	}

	private static long checks() {
		// Counts "running ^^" lines under the QUAVALIO tag, the trace the tests below use to see
		// the check loop run.
		return ShadowLog.getLogsForTag("QUAVALIO").stream().filter(l -> l.msg.equals("running ^^")).count();
	}

	@Test
	public void oneCheckLoopForEveryStartAndNoneAfterDestroy() {
		// DEBUG is on so the log line is emitted; two start commands must still give one check in
		// the first second, and three idle seconds after destroy add none.
		Config.DEBUG = true;
		ServiceController<CatchExceptionService> c = Robolectric.buildService(CatchExceptionService.class).create().startCommand(0, 1).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, checks());
		c.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, checks());
	}

	@Test
	public void serviceStopsWhenAppLeavesForeground() {
		CatchExceptionService service = startService();
		// The service keeps running until the process list shows the app's process at
		// IMPORTANCE_CACHED; the next second of looper time then makes it stop itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(shadowOf(service).isStoppedBySelf());

		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.quavalio.sample", 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		processes.add(process);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
