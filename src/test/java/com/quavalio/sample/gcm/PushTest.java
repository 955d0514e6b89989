/*
 * Covers push handling: the consent activity writes the choice, sends a registration request and
 * arms an hourly alarm; the registration id is sent to the push endpoint once; the alarm receiver
 * registers again; and an incoming message posts a notification. deliver() lets the main looper
 * run the app's receivers, then starts each service they asked for, since Robolectric only records
 * started services. Registration requests are counted by their broadcast action, and alarms are
 * read from ShadowAlarmManager.
 */
package com.quavalio.sample.gcm;

import static com.quavalio.sample.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quavalio.android.Prefs;
import com.quavalio.sample.AppTestSupport;
import com.quavalio.sample.R;
import com.quavalio.sample.ui.DialogActivity;
import com.quavalio.sample.ui.WebViewActivity;
import com.quavalio.sample.util.DeviceUtil;
import com.quavalio.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Registration requests go out as broadcasts with this action, so counting it counts requests.
	 */
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.device();
	}

	/** Hands the GCM intents broadcast so far to the app's receiver, and runs the services it starts. */
	private void deliver() {
		// Idle first so pending broadcasts reach the receiver and queue their services; the loop
		// then drains that queue, checking each entry targets GCMIntentService.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
			assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
			// onStartCommand gets flags 0 and start id 1.
			Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
		}
	}

	private int countBroadcasts(String action) {
		int n = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			n += action.equals(intent.getAction()) ? 1 : 0;
		}
		return n;
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void consentWritesChoiceRegistersAndArmsAlarm() {
		DialogActivity confirm = Robolectric.buildActivity(DialogActivity.class).setup().get();
		// Confirming turns push on, sets PUSH_FIRST_SEND to "Y", sends one registration request,
		// arms a repeating alarm of INTERVAL_HOUR and finishes.
		confirm.findViewById(R.id.confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Prefs.getBooleanPref(app, "PREF_IS_PUSH_CONFIRM", true));
		assertTrue(Prefs.getBooleanPref(app, "PREF_APP_PUSH"));
		assertEquals("Y", Prefs.getStringPref(app, "PUSH_FIRST_SEND"));
		assertEquals(1, countBroadcasts(REGISTRATION));
		assertEquals(1, alarms().size());
		assertEquals(AlarmManager.INTERVAL_HOUR, alarms().get(0).interval);
		assertTrue(confirm.isFinishing());

		DialogActivity exit = Robolectric.buildActivity(DialogActivity.class).setup().get();
		// Declining stores push off and "N" and sends a second registration request, while the
		// alarm list still holds a single alarm.
		exit.findViewById(R.id.exit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Prefs.getBooleanPref(app, "PREF_APP_PUSH", true));
		assertEquals("N", Prefs.getStringPref(app, "PUSH_FIRST_SEND"));
		assertEquals(2, countBroadcasts(REGISTRATION));
		assertEquals(1, alarms().size());
		assertTrue(exit.isFinishing());
	}

	@Test
	public void registrationIdReachesThePushServerOnce() throws Exception {
		// "Y" with TYPE_START marks a first send pending; once the id reaches the server the pref
		// becomes empty and the type becomes TYPE_OTHER.
		Prefs.setPref(app, GCMIntentService.PUSH_FIRST_SEND, "Y");
		GCMIntentService.setRegType(app, GCMIntentService.TYPE_START);
		GCMManager.reg(app);
		deliver();
		final String device = DeviceUtil.getDeviceId(app);
		// Sending runs off the main thread, so await polls until the pending flag is cleared.
		assertTrue(await(() -> Prefs.getStringPref(app, GCMIntentService.PUSH_FIRST_SEND).isEmpty()));
		// The server keeps the id it received per device id; it must equal the one GCMManager
		// stored.
		assertEquals(GCMManager.getId(app), StubServer.pushAlerts.get(device));
		Map<String, String> form = StubServer.lastForms.get("/api/pushalert/");
		assertEquals("Y", form.get("alert_set"));
		assertEquals("1000", form.get("site_no"));
		assertEquals(GCMIntentService.TYPE_OTHER, GCMIntentService.getRegType(app));
	}

	@Test
	public void alarmReRegistersEveryHour() {
		// Boot and the package's ALARM_REGISTER action both reach the receiver, and afterwards
		// exactly one alarm is scheduled.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, GCMAlarmReceiver.class));
		app.sendBroadcast(new Intent(app.getPackageName() + ".ALARM_REGISTER").setClass(app, GCMAlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, alarms().size());

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
		// Firing the alarm sends one registration request and marks the type TYPE_ALARM.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, countBroadcasts(REGISTRATION));
		assertEquals(GCMIntentService.TYPE_ALARM, GCMIntentService.getRegType(app));
	}

	@Test
	public void pushMessageShowsNotificationThatOpensPushPage() throws Exception {
		// The message is addressed to the app's package and category and carries a title, body and
		// image URL.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("title", "오늘의 특가").putExtra("content", "전 상품 10% 할인")
				.putExtra("img_file", "http://m.shopapp.example/img/push_1.png"));
		deliver();
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted asynchronously, so await polls the manager for it.
		assertTrue(await(() -> shadowOf(manager).getAllNotifications().size() == 1));

		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("오늘의 특가", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("전 상품 10% 할인", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.noti_icon, notification.getSmallIcon().getResId());
		assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
		// The tap intent opens WebViewActivity with IS_PUSH_CLICK set to true.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(WebViewActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra(WebViewActivity.IS_PUSH_CLICK, false));
	}
}
