/*
 * Drives one NotifyBuilder through three executes and three kinds of cancel, checking the posted
 * notifications through the NotificationManager shadow and its alerts through the vibrator and
 * media player shadows. Settings stay on the builder from one execute to the next.
 */
package com.quavalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyBuilderTest {
	private static final int ICON = android.R.drawable.ic_dialog_info;

	@Test
	public void executePostsAndCancels() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Uri sound = Uri.parse("content://media/internal/audio/media/7");
		// The sound Uri is registered with a 500 ms duration so ShadowMediaPlayer accepts it as a
		// data source, and the create listener collects each player's shadow so the last one can
		// be checked.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		NotifyBuilder builder = new NotifyBuilder(app);
		builder.setIntentType(NotifyBuilder.INTENT_TYPE_SERVICE).setNumber(5).setVibrator(true).setSound(sound)
				.execute(new Intent("a.b"), ICON, "ticker", "title", "text", 4103);

		// Notifications are posted under DEFAULT_TAG with the given id; auto-cancel and lights are
		// on until turned off, and the service intent type wraps the Intent in a service
		// PendingIntent that carries EXTRA_NAME true.
		Notification n = posted.getNotification(NotifyBuilder.DEFAULT_TAG, 4103);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertTrue((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
		assertEquals(5, n.number);
		ShadowPendingIntent pi = shadowOf(n.contentIntent);
		assertTrue(pi.isService());
		assertTrue(pi.getSavedIntent().getBooleanExtra(NotifyBuilder.EXTRA_NAME, false));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());

		// After auto-cancel, lights and the service type are switched off, the execute without an
		// id posts under DEFAULT_NOTIFY_ID, so two notifications now exist.
		builder.setAutoCancel(false).setLed(false).setIntentType(NotifyBuilder.INTENT_TYPE_BROADCAST)
				.execute(ICON, "ticker", "title", "text");
		n = posted.getNotification(NotifyBuilder.DEFAULT_TAG, NotifyBuilder.DEFAULT_NOTIFY_ID);
		assertEquals(0, n.flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS));
		assertTrue(shadowOf(n.contentIntent).isBroadcast());
		assertEquals(2, posted.size());

		// cancel() removes only the DEFAULT_NOTIFY_ID one; cancel(4103) then leaves the new id 7
		// posted, and cancelAll clears it.
		builder.cancel();
		assertEquals(1, posted.size());
		builder.execute(ICON, "ticker", "title", "text", 7);
		builder.cancel(4103);
		assertEquals(1, posted.size());
		builder.cancelAll();
		assertEquals(0, posted.size());
	}
}
