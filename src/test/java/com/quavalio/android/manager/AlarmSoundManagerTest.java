/*
 * Tests AlarmSoundManager against a fake media store registered under the "media" authority. It
 * checks the order of the choice list, how a saved id turns into a name and a content URI, and
 * what play does for each kind. Robolectric shadows stand in for the vibrator, the media player
 * and toasts.
 */
package com.quavalio.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;

import com.quavalio.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmSoundManagerTest {
	private Application app;
	private AlarmSoundManager sounds;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sounds = new AlarmSoundManager(app);
	}

	/** The device's media store, holding two notification sounds. */
	public static class Sounds extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "title", "title_key" });
			if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
				cursor.addRow(new Object[] { 11, "Bell", "bell" });
				cursor.addRow(new Object[] { 12, "Chime", "chime" });
			} else if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
				cursor.addRow(new Object[] { 11, "Own", "own" });
			}
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void listStartsWithFixedChoicesThenSounds() {
		// The "media" authority makes the MediaStore.Audio content URIs resolve to Sounds.
		Robolectric.buildContentProvider(Sounds.class).create("media");

		List<String> got = new ArrayList<String>();
		for (AlarmSoundManager.AlarmItem item : sounds.getList()) {
			got.add(item.getId() + " " + item.getTitle());
		}
		// Three fixed choices come first, then the external sound with its id negated (-11, kept
		// apart from internal Bell 11), then the internal sounds.
		assertEquals("[9999 " + app.getString(R.string.txt_mute) + ", 9998 " + app.getString(R.string.txt_vibrate)
				+ ", 9997 " + app.getString(R.string.txt_default) + ", -11 Own, 11 Bell, 12 Chime]", got.toString());
	}

	@Test
	public void chosenSoundIsSavedAndResolved() {
		Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/7");
		// With nothing chosen, DEFAULT is expected, and its URI is the system notification sound
		// set just above.
		assertEquals(AlarmSoundManager.DEFAULT, sounds.getUriId());
		assertEquals(app.getString(R.string.txt_default), sounds.getName());
		assertEquals("content://media/internal/audio/media/7", sounds.getUri().toString());

		sounds.setUri(12, "Chime", false);
		assertEquals(12, sounds.getUriId());
		assertEquals("Chime", sounds.getName());
		// A positive id maps under the internal URI and a negative one under the external URI
		// without its sign: -11 becomes .../external/.../11.
		assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/12", sounds.getUri().toString());
		sounds.setUri(-11, "Own", false);
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/11", sounds.getUri().toString());
	}

	@Test
	public void playEachKind() {
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		sounds.setUri(AlarmSoundManager.MUTE, "mute");
		assertFalse(shadowOf(vibrator).isVibrating());
		sounds.play(AlarmSoundManager.VIBRATE);
		assertTrue(shadowOf(vibrator).isVibrating());
		Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/7");
		for (String id : new String[] { "7", "12" }) {
			Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, id);
			// Gives the shadow player a 500 ms clip with no prepare delay for ids 7 and 12, so
			// those play without error.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(500, 0));
		}
		sounds.play(12);
		sounds.play(AlarmSoundManager.DEFAULT);
		// 12 and DEFAULT (which resolves to 7) both play, so no toast appears.
		assertNull(ShadowToast.getTextOfLatestToast());
		sounds.play(13);
		// Id 13 has no registered media, and the expected failure toast shows.
		assertEquals(app.getString(R.string.execute_failed), ShadowToast.getTextOfLatestToast());
	}
}
