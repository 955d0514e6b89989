/*
 * Robolectric tests that drive NotificationBuildManager through its chained setters and then read
 * back what reached the application's NotificationManager. Before each test, setUp captures the
 * shadow of that service. Each test builds a manager, calls show or getNotification, and checks
 * the resulting Notification's fields, extras and content PendingIntent. The cases cover replacing
 * a notification by id, the defaults when options are left unset, broadcast versus service
 * intents, and which expanded style takes effect.
 */
package com.quavalio.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationBuildManagerTest {
	private static final int ICON = android.R.drawable.ic_dialog_info;
	private Application app;
	private ShadowNotificationManager posted;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The shadow records what is posted through the app's NotificationManager, so its size and
		// lookups show what the manager posted or cancelled.
		posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void showPostsWithOptionsAndOverwritesById() {
		Uri sound = Uri.parse("content://media/internal/audio/media/3");
		NotificationBuildManager m = new NotificationBuildManager(app).setSound(sound).setVibrator(true).setLedOn(true)
				.setNumber(4).setTopPriority().setAutoClear(false).setOverwrite(true).setUseBigStyle(true)
				.setIntentType(NotificationBuildManager.INTENT_TYPE_BROADCAST);
		// With overwrite on, two shows with id 7 leave one entry, and the big text assertion below
		// shows that the second content replaced the first.
		m.show(ICON, "ticker", "title", "first", new Intent("a.b"), 7);
		m.show(ICON, "ticker", "title", "second", new Intent("a.b"), 7);

		assertEquals(1, posted.size());
		// Posted notifications are found under the tag "NOTIFY_TAG" together with the id given to
		// show.
		Notification n = posted.getNotification("NOTIFY_TAG", 7);
		assertEquals(sound, n.sound);
		// The vibration pattern is zero delay followed by 1000 ms of vibration.
		assertEquals("[0, 1000]", Arrays.toString(n.vibrate));
		assertEquals(0xff0000ff, n.ledARGB);
		assertEquals(4, n.number);
		// setTopPriority stores Integer.MAX_VALUE in the priority field.
		assertEquals(Integer.MAX_VALUE, n.priority);
		assertEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals("second", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// Big style without a picture gives the big text the content and the summary "Sample".
		assertEquals("Sample", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
		ShadowPendingIntent pi = shadowOf(n.contentIntent);
		assertTrue(pi.isBroadcast());
		// The manager puts EXTRA_IS_NOTIFY with the value true into the intent it wraps.
		assertTrue(pi.getSavedIntent().getBooleanExtra(NotificationBuildManager.EXTRA_IS_NOTIFY, false));

		m.cancel(7);
		assertEquals(0, posted.size());
	}

	@Test
	public void unsetNumberAndPriorityAreLeftAlone() {
		new NotificationBuildManager(app).setOverwrite(true).show(ICON, "ticker", "title", "content");
		// The four-argument show posts under id 695846.
		Notification n = posted.getNotification("NOTIFY_TAG", 695846);
		assertEquals(0, n.number);
		// Unset number and priority keep 0 and PRIORITY_DEFAULT, and auto-cancel is on unless it
		// is turned off.
		assertEquals(Notification.PRIORITY_DEFAULT, n.priority);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// A fresh manager's cancel() with no id still removes the notification with the default
		// id.
		new NotificationBuildManager(app).cancel();
		assertEquals(0, posted.size());
	}

	@Test
	public void withoutOverwriteEachShowIsNew() {
		NotificationBuildManager m = new NotificationBuildManager(app).setIntentType(NotificationBuildManager.INTENT_TYPE_SERVICE);
		m.show(ICON, "ticker", "title", "content", new Intent("a.b"), 7);
		m.show(ICON, "ticker", "title", "content", new Intent("a.b"), 7);
		// Without overwrite, two shows with the same id give two entries, so each show must post
		// under a new id or tag.
		assertEquals(2, posted.size());
		assertTrue(shadowOf(posted.getAllNotifications().get(0).contentIntent).isService());
	}

	@Test
	public void pictureOrOwnStyleReplaceBigText() {
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Passing a picture selects big-picture style, and the summary then holds the content
		// text. getNotification also accepts a null intent.
		Notification n = new NotificationBuildManager(app).setUseBigStyle(true, picture).getNotification(ICON, "t", "title", "content", null);
		assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
		assertEquals("content", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

		// An explicit style replaces the big text style, so the inbox line appears in
		// EXTRA_TEXT_LINES.
		n = new NotificationBuildManager(app).setUseBigStyle(true).setStyle(new NotificationCompat.InboxStyle().addLine("line"))
				.getNotification(ICON, "t", "title", "content", new Intent("a.b"));
		assertEquals("line", n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
	}
}
