/*
 * Drives the launch activity against StubServer, with its flags set before each launch, and waits
 * with await until a dialog or a started activity appears. The tests check the init POST form, the
 * settings stored from its answer, the splash image saved in the files directory and reused, retry
 * and cancel after failed or impossible init, and the first-run shortcut offer before
 * WebViewActivity opens. Request counts taken before and after a second launch show what was
 * fetched again. ShadowDialog.reset is needed before each new wait so an old dialog cannot satisfy
 * it.
 */
package com.quavalio.sample;

import static com.quavalio.sample.AppTestSupport.await;
import static com.quavalio.sample.AppTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalio.android.Prefs;
import com.quavalio.sample.ui.WebViewActivity;
import com.quavalio.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// device() starts the server and sets its flags every time, so a flag changed by one test
		// does not carry into the next.
		app = AppTestSupport.device();
	}

	private IntroActivity launch(Intent intent) {
		// setup() runs create through resume, so the init request is already under way when this
		// returns.
		return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
	}

	/**
	 * Only the latest dialog counts, and null is returned unless it is an appcompat AlertDialog
	 * still showing, which lets await keep polling.
	 */
	private static AlertDialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	private static String title(AlertDialog dialog) {
		// The appcompat layout keeps the title in alertTitle, so that view's text is read.
		return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
	}

	@Test
	public void initPostsToServerStoresSettingsAndCachesSplash() throws Exception {
		// Set before launch so its effect is seen in the stored PREF_CAULY_ON below.
		StubServer.closeAd = true;
		final IntroActivity intro = launch(new Intent());
		assertTrue(await(() -> shownDialog() != null));

		// lastForms keeps the last form posted to each path, here the init request.
		Map<String, String> form = StubServer.lastForms.get("/api/init/");
		assertEquals("1000", form.get("site_no"));
		assertEquals("Android", form.get("os"));
		assertFalse(form.get("device_id").isEmpty());
		assertEquals("http://m.storefront.example/", Prefs.getStringPref(app, "PREF_APP_MAIN_URL"));
		assertTrue(Prefs.getBooleanPref(app, "PREF_CAULY_ON"));
		// The splash image is saved as Intro_1.png in the files directory, and the view shows that
		// bitmap, 64 px wide.
		assertTrue(new File(app.getFilesDir(), "Intro_1.png").length() > 0);
		ImageView splash = (ImageView) intro.findViewById(R.id.splash_image);
		assertEquals(64, ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth());

		// The same URL again: the saved file is shown and not fetched again.
		int fetched = count("GET m.shopapp.example /img/");
		// Without this reset the first launch's dialog would end the next await at once.
		ShadowDialog.reset();
		IntroActivity again = launch(new Intent());
		assertTrue(await(() -> shownDialog() != null));
		assertEquals(fetched, count("GET m.shopapp.example /img/"));
		assertEquals(64, ((BitmapDrawable) ((ImageView) again.findViewById(R.id.splash_image)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void withoutSplashImageTheBuiltInOneShows() throws Exception {
		// With no splash in the answer, no file is written and the image view still has its
		// built-in drawable.
		StubServer.splash = false;
		IntroActivity intro = launch(new Intent());
		assertTrue(await(() -> shownDialog() != null));
		// Nothing was saved, and the built-in image shows.
		assertFalse(new File(app.getFilesDir(), "Intro_1.png").exists());
		assertNotNull(((ImageView) intro.findViewById(R.id.splash_image)).getDrawable());
	}

	@Test
	public void failedInitOffersRetryAndCancelFinishes() throws Exception {
		// The server answers init with a failure, which shows server_connect_error.
		StubServer.initOpen = false;
		IntroActivity intro = launch(new Intent());
		assertTrue(await(() -> shownDialog() != null));
		assertEquals(app.getString(R.string.server_connect_error), title(shownDialog()));

		// Counted before the retry so exactly one further POST can be checked.
		int posts = count("POST m.shopapp.example /api/init/");
		AlertDialog retry = shownDialog();
		// Reset before the click so await waits for the dialog of the retried init.
		ShadowDialog.reset();
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> shownDialog() != null));
		assertEquals(posts + 1, count("POST m.shopapp.example /api/init/"));

		// The negative button of the failure dialog finishes the activity.
		shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(await(intro::isFinishing));

		// No server at all: the connection error.
		StubServer.stop();
		try {
			ShadowDialog.reset();
			launch(new Intent());
			assertTrue(await(() -> shownDialog() != null));
			assertEquals(app.getString(R.string.http_connect_error), title(shownDialog()));
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void firstRunOffersShortcutThenOpensWebShell() throws Exception {
		// The "from" extra given here is passed on to the started WebViewActivity.
		IntroActivity intro = launch(new Intent().putExtra("from", "launcher"));
		assertTrue(await(() -> shownDialog() != null));
		assertEquals(app.getString(R.string.shotcut_title), title(shownDialog()));
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// A one-element array lets the lambda store the started intent for the assertions after
		// await.
		Intent[] next = new Intent[1];
		assertTrue(await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
		// Accepting the offer broadcasts the launcher's install-shortcut action before the shell
		// opens, and the intro finishes.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals(WebViewActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("launcher", next[0].getStringExtra("from"));
		assertTrue(intro.isFinishing());

		// Later runs go straight on, and cancel also opens the shell without a shortcut.
		ShadowDialog.reset();
		launch(new Intent());
		assertTrue(await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
		// Later launches show no dialog and open the shell straight away.
		assertNull(shownDialog());
		assertEquals(WebViewActivity.class.getName(), next[0].getComponent().getClassName());

		// Setting PREF_APP_SHOTCUT to false brings the offer back; cancelling it still opens the
		// shell, and the broadcast list cleared just before stays empty.
		Prefs.setPref(app, "PREF_APP_SHOTCUT", false);
		shadowOf(app).clearBroadcastIntents();
		launch(new Intent());
		assertTrue(await(() -> shownDialog() != null));
		shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertNotNull(next[0]);
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}
}
