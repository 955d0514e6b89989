/*
 * Drives GCM registration, unregistration and message handling through GCMRegistrar, GCMManager,
 * GCMBroadcastReceiver and a GCMBaseIntentService subclass under Robolectric. Started services are
 * read from the shadow application after idling the main looper, then run with
 * IntentServiceController. StubServer, started before each test, keeps registered devices and the
 * last form posted per path. The tests check the push-use flag, the stored registration id, and
 * the notification a message builds, including its sound, vibration, big picture or big text, and
 * fixed tag and id. They also check the toast shown when an unregistration fails.
 */
package com.quavalio.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;
import com.quavalio.android.R;
import com.quavalio.android.util.DeviceUtils;
import com.quavalio.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** A library subclass that keeps the library's own onMessage and requestServer. */
	public static class PushService extends GCMBaseIntentService {
		/**
		 * Static, so the service instance Robolectric builds reads the image the test set. setUp
		 * resets it to null so the big-text style applies unless a test asks otherwise.
		 */
		static String image;
		@Override protected boolean setUseNotification(Intent intent) { return true; }
		@Override protected String getNofiticationTitle() { return "title"; }
		@Override protected String getNofiticationImage() { return image; }
		@Override protected int getNofiticationIcon() { return android.R.drawable.ic_dialog_info; }
		@Override protected String getNofiticationContent() { return "content"; }
		@Override protected Intent getNofiticationIntent(Context context) { return new Intent(context, Activity.class); }
		@Override protected String getAppID() { return "app1"; }
	}

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Gives the Robolectric device a fixed ANDROID_ID.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e0b7d4c13");
		StubServer.start();
		PushService.image = null;
	}

	private Intent nextServiceIntent() {
		// Runs posted main-thread work first so any service start has happened.
		// getNextStartedService returns null if none was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	private IntentServiceController<PushService> service(Intent intent) {
		// Only creates the service. Each test calls handleIntent itself, after any setup on the
		// instance.
		return Robolectric.buildIntentService(PushService.class, intent).create();
	}

	/** The push service hands out a token (as on a refresh), and the library's service handles it. */
	private String register() {
		GCMRegistrar.register(app, GCMManager.SENDER_ID);
		Intent intent = nextServiceIntent();
		service(intent).handleIntent();
		// The token is the registration_id extra carried by the started intent.
		return intent.getStringExtra("registration_id");
	}

	private Intent message() {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "t");
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void managerRegistersOnlyWhenPushIsOnAndNetworkUp() {
		GCMManager.reg(app);
		Intent intent = nextServiceIntent();
		// The started component is the app's GCMIntentService class name. The test still runs that
		// intent through PushService.
		assertEquals("com.quavalio.sample.gcm.GCMIntentService", intent.getComponent().getClassName());
		service(intent).handleIntent();
		assertEquals(intent.getStringExtra("registration_id"), GCMManager.getId(app));

		GCMManager.unreg(app);
		intent = nextServiceIntent();
		assertNotNull(intent.getStringExtra("unregistered"));
		service(intent).handleIntent();
		// After unregistration the stored id is the empty string, not null.
		assertEquals("", GCMManager.getId(app));

		GCMManager.setUse(app, false);
		assertFalse(GCMManager.getUse(app));
		GCMManager.reg(app);
		// With push turned off, reg starts no service.
		assertNull(nextServiceIntent());

		GCMManager.setUse(app, true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means no connection, so reg starts nothing even with push on.
		shadowOf(cm).setActiveNetworkInfo(null);
		GCMManager.reg(app);
		assertNull(nextServiceIntent());
	}

	@Test
	public void receiverRoutesToAppService() {
		Intent gcm = message();
		new GCMBroadcastReceiver().onReceive(app, gcm);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.quavalio.sample.gcm.GCMIntentService", started.getComponent().getClassName());
		assertEquals("t", started.getStringExtra("title"));
	}

	@Test
	public void messageShowsBigPictureAndWakesScreen() {
		Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/7");
		GCMManager.setUse(app, true);
		PushService.image = "http://push.shop.example/img/big.png";
		service(message()).handleIntent();

		// Every message uses tag NOTIFY_TAG and id 99099, so a newer message replaces the older
		// one, as the next test counts.
		Notification n = shadowOf(notifications()).getNotification("NOTIFY_TAG", 99099);
		assertEquals("content://media/internal/audio/media/7", String.valueOf(n.sound));
		// In the default ringer mode the test expects the system notification sound and no
		// vibration pattern.
		assertNull(n.vibrate);
		assertEquals("title", n.extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
		assertTrue(shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("EXTRA_IS_NOTIFY", false));
		// Handling the message is expected to leave a held wake lock.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void overwritingMessagesReplaceEachOther() {
		GCMManager.setUse(app, true);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		service(message()).handleIntent();
		service(message()).handleIntent();

		assertEquals(1, shadowOf(notifications()).size());
		Notification n = shadowOf(notifications()).getNotification("NOTIFY_TAG", 99099);
		assertEquals("[0, 1000]", Arrays.toString(n.vibrate));
		assertNull(n.sound);
		// With no image set, the content is shown as big text instead of a big picture.
		assertEquals("content", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
	}

	@Test
	public void messageIsDroppedWhilePushIsOff() {
		GCMManager.setUse(app, false);
		service(message()).handleIntent();
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void registrationReportsTokenAndSetsFlagOnce() {
		String token = register();
		// StubServer.devices maps the device id to its token, and the posted form carries
		// getAppID's "app1".
		assertEquals(token, StubServer.devices.get(DeviceUtils.getDeviceId(app)));
		assertEquals("app1", StubServer.lastForms.get("/device.html").get("app_id"));
		assertEquals("GCM", StubServer.lastForms.get("/device.html").get("type"));
		assertTrue(GCMManager.getUse(app));

		GCMManager.unreg(app);
		service(nextServiceIntent()).handleIntent();
		// Unregistering removes the token from the server and turns the use flag off.
		assertFalse(StubServer.devices.containsValue(token));
		assertFalse(GCMManager.getUse(app));

		// The user turned push off; a later registration leaves it off.
		register();
		assertFalse(GCMManager.getUse(app));
	}

	@Test
	public void failedUnregistrationShowsToast() {
		GCMManager.setUse(app, true);
		// A REGISTRATION intent with an "unregistered" extra arrives while push is on. The test
		// expects a setting_failed toast and the flag to stay true.
		service(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "x")).handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.setting_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(GCMManager.getUse(app));
	}

	@Test
	public void listenerReplacesServerCall() {
		GCMManager.reg(app);
		IntentServiceController<PushService> c = service(nextServiceIntent());
		// A listener set before handleIntent takes over the server report. The form then carries
		// os "Android" and app_id "app2" instead of getAppID's "app1".
		c.get().setOnGcmRegisteredListener(new RegisterAppServer(app, "app2"));
		c.handleIntent();
		assertEquals("Android", StubServer.lastForms.get("/device.html").get("os"));
		assertEquals("app2", StubServer.lastForms.get("/device.html").get("app_id"));
		assertTrue(GCMManager.getUse(app));
	}
}
