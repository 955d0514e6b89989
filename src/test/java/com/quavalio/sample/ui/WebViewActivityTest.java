/*
 * Tests the web shell activity: its main and bottom web views load pages built from the stored
 * main URL, the device id and site number 1000, and the main view's WebViewClient shows progress,
 * explains load and certificate errors in dialogs and routes in-page links. Further tests cover
 * back navigation and the exit dialog, the file chooser, the Flurry session and the push-consent
 * prompt. Client callbacks are called directly on the objects taken from ShadowWebView, with no
 * real page loads. setUp stores the main URL and turns off the consent prompt so each activity
 * opens straight away.
 */
package com.quavalio.sample.ui;

import static com.quavalio.sample.AppTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quavalio.android.Prefs;
import com.quavalio.android.base.BaseWebView;
import com.quavalio.sample.AppTestSupport;
import com.quavalio.sample.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	private static final String MAIN = "http://m.storefront.example/";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.device();
		// The activity reads its start page from this pref, so every expected URL below is built
		// on it.
		Prefs.setPref(app, "PREF_APP_MAIN_URL", MAIN);
		// false keeps DialogActivity from being started on launch, except in the test that turns
		// it back on.
		Prefs.setPref(app, "PREF_IS_PUSH_CONFIRM", false);
	}

	private static BaseWebView main(Activity activity) {
		return (BaseWebView) activity.findViewById(R.id.main_webview);
	}

	private static String message(Dialog dialog) {
		// The platform message view holds the dialog's body text.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void loadsPagesShowsProgressAndAsksOnErrors() throws Exception {
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		ShadowWebView main = shadowOf(main(activity));
		assertEquals(MAIN, main.getLastLoadedUrl());
		// The bottom view loads api/bottom/ under the main URL with device_id and site_no=1000 as
		// query.
		assertEquals("http://m.storefront.example/api/bottom/?device_id=" + com.quavalio.sample.util.DeviceUtil.getDeviceId(app) + "&site_no=1000",
				shadowOf((android.webkit.WebView) activity.findViewById(R.id.bottom_webview)).getLastLoadedUrl());

		WebViewClient client = main.getWebViewClient();
		View progress = activity.findViewById(R.id.progress);
		client.onPageStarted(main(activity), MAIN, null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(main(activity), MAIN);
		assertEquals(View.GONE, progress.getVisibility());

		// The host-lookup message only begins the dialog text, hence startsWith.
		client.onReceivedError(main(activity), WebViewClient.ERROR_HOST_LOOKUP, "no host", MAIN);
		assertTrue(message(ShadowDialog.getLatestDialog()).startsWith(app.getString(R.string.error_host_lookup)));

		// Index 0 records proceed and index 1 records cancel.
		final boolean[] answered = new boolean[2];
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				answered[0] = true;
			}

			@Override
			public void cancel() {
				answered[1] = true;
			}
		};
		// The certificate only has to exist for the SslError to be built.
		SslCertificate certificate = new SslCertificate("CN=m.storefront.example", "CN=nobody", "2020-01-01", "2030-01-01");
		// A bad certificate cancels the load; the dialog only tells why.
		client.onReceivedSslError(main(activity), handler, new SslError(SslError.SSL_UNTRUSTED, certificate, MAIN));
		assertTrue(answered[1]);
		android.support.v7.app.AlertDialog ssl = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.ssl_connection_untrusted), message(ssl));
		// The positive button only closes the dialog; proceed is still never called.
		ssl.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(answered[0]);
		// A date error shows the general ssl_error message and again does not proceed.
		client.onReceivedSslError(main(activity), handler, new SslError(SslError.SSL_DATE_INVALID, certificate, MAIN));
		ssl = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.ssl_error), message(ssl));
		assertFalse(answered[0]);

		// Opened from a push notification: the push page.
		WebViewActivity fromPush = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra(WebViewActivity.IS_PUSH_CLICK, true)).setup().get();
		assertTrue(shadowOf(main(fromPush)).getLastLoadedUrl().startsWith("http://m.storefront.example/api/push/?device_id="));
	}

	@Test
	public void routesInPageLinks() {
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		BaseWebView view = main(activity);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The query every internal page gets: the device id and site_no 1000.
		String device = "?device_id=" + com.quavalio.sample.util.DeviceUtil.getDeviceId(app) + "&site_no=1000";

		// No dialer (a wifi tablet): the phone link opens nothing and crashes nothing.
		shadowOf(app).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(view, "tel:0212345678"));
		// Checks go off again and a dialer is registered, so the later tel: link can start one.
		shadowOf(app).checkActivities(false);
		android.content.pm.ResolveInfo dialer = new android.content.pm.ResolveInfo();
		dialer.activityInfo = new android.content.pm.ActivityInfo();
		dialer.activityInfo.packageName = "com.android.dialer";
		dialer.activityInfo.name = "com.android.dialer.Dial";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0212345678")), dialer);

		// { link, page the main view loads }
		String[][] pages = {
				{ "everyone://category", "http://m.storefront.example/api/category/" + device },
				{ "everyone://option", "http://m.storefront.example/api/option/" + device },
				{ "everyone://push", "http://m.storefront.example/api/push/" + device },
				{ "http://m.storefront.example/goods/1", "http://m.storefront.example/goods/1" },
				{ "everyone://home", MAIN } };
		// Custom-scheme names load the matching api page with the device query, storefront links
		// load as given, and home loads MAIN.
		for (String[] page : pages) {
			assertTrue(page[0], client.shouldOverrideUrlLoading(view, page[0]));
			assertEquals(page[0], page[1], shadowOf(view).getLastLoadedUrl());
		}
		// At least one of the links above cleared the history.
		assertTrue(shadowOf(view).wasClearHistoryCalled());
		// Two history entries make both back and forward possible.
		shadowOf(view).pushEntryToHistory(MAIN);
		shadowOf(view).pushEntryToHistory("http://m.storefront.example/goods/2");
		assertTrue(client.shouldOverrideUrlLoading(view, "everyone://back"));
		assertTrue(client.shouldOverrideUrlLoading(view, "everyone://forward"));
		assertEquals(1, shadowOf(view).getGoForwardInvocations());
		assertTrue(client.shouldOverrideUrlLoading(view, "everyone://close"));
		// Two goBack calls show that close, like back, steps back in history.
		assertEquals(2, shadowOf(view).getGoBackInvocations());
		// false leaves this external page to load in the web view itself.
		assertFalse(client.shouldOverrideUrlLoading(view, "https://m.facebook.com/sharer"));

		// { link, action of the started activity, its data }
		String[][] apps = {
				{ "https://www.payapp.kr/pay?id=1", Intent.ACTION_VIEW, "https://www.payapp.kr/pay?id=1" },
				{ "market://details?id=com.example.shop", Intent.ACTION_VIEW, "market://details?id=com.example.shop" },
				{ "mailto:help@shop.example", Intent.ACTION_SENDTO, "mailto:help@shop.example" },
				{ "tel:0212345678", Intent.ACTION_DIAL, "tel:0212345678" },
				{ "ispmobile://TID=1", Intent.ACTION_VIEW, "market://details?id=kvp.jjy.MispAndroid320" },
				{ "intent:kakaolink://send?msg=hi#Intent;scheme=kakaolink;package=com.kakao.talk;end", Intent.ACTION_VIEW, "kakaolink://send?msg=hi" },
				{ "intent://plusfriend/home/@shop#Intent;scheme=kakaoplus;package=com.kakao.talk;end", Intent.ACTION_VIEW, "kakaoplus://plusfriend/home/@shop" },
				{ "intent:bandapp://create/post?text=hi#Intent;package=com.nhn.android.band;end", Intent.ACTION_VIEW, "bandapp:bandapp://create/post?text=hi" },
				{ "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end", Intent.ACTION_VIEW, "market://details?id=com.example.scanner" },
				{ "market://search?q=shop", Intent.ACTION_VIEW, "market://search?q=shop" } };
		// getNextStartedActivity takes intents in order, so each link must start one activity;
		// links to apps that are missing here end up at their market page.
		for (String[] link : apps) {
			assertTrue(link[0], client.shouldOverrideUrlLoading(view, link[0]));
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(link[0], link[1], started.getAction());
			assertEquals(link[0], link[2], started.getDataString());
		}

		// The shortcut link makes the shortcut and is handled.
		assertTrue(client.shouldOverrideUrlLoading(view, "intent://addshortcut"));
		// The shortcut broadcast is posted, so the looper runs before it is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void backGoesThroughHistoryThenAsksToLeave() throws Exception {
		// The close ad is off, so leaving goes through the plain exit dialog.
		Prefs.setPref(app, "PREF_CAULY_ON", false);
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		BaseWebView view = main(activity);
		shadowOf(view).pushEntryToHistory(MAIN);
		view.loadUrl("http://m.storefront.example/goods/1");
		shadowOf(view).pushEntryToHistory("http://m.storefront.example/goods/1");
		// With goods/1 after MAIN in history, back calls goBack once and the view returns to MAIN.
		activity.onBackPressed();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertEquals(MAIN, view.getUrl());

		// No history remains, so back now asks with exit_message, and its positive button
		// finishes.
		activity.onBackPressed();
		android.support.v7.app.AlertDialog exit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.exit_message), message(exit));
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(activity::isFinishing));

		// With the close ad on, its stand-in asks; its right button leaves.
		Prefs.setPref(app, "PREF_CAULY_ON", true);
		WebViewActivity withAd = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		withAd.onBackPressed();
		// With the ad on, back shows a platform AlertDialog rather than the appcompat one and does
		// not finish until its positive button is pressed.
		android.app.AlertDialog ad = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(withAd.isFinishing());
		ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(await(withAd::isFinishing));
	}

	@Test
	public void fileChooserHandsThePickedFileToThePage() {
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		// The outer array lets the callback lambda store the Uri array it receives.
		final Uri[][] picked = new Uri[1][];
		shadowOf(main(activity)).getWebChromeClient().onShowFileChooser(main(activity), value -> picked[0] = value, null);

		// The chooser is started for result with request code 1, and an OK result's data comes
		// back to the page as a one-element Uri array.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals(1, chooser.requestCode);
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		assertArrayEquals(new Uri[] { Uri.parse("content://media/external/images/1") }, picked[0]);
	}

	@Test
	public void flurrySessionFollowsTheScreenAndConsentIsAskedOnce() {
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class).setup();
		// setup() opens a Flurry session with the configured key and site number 1000 as user id.
		assertEquals("YOUR_FLURRY_API_KEY", FlurryAgent.getSessionKey());
		assertEquals("1000", FlurryAgent.getUserId());
		// Pausing and stopping ends the session, and with consent off no activity was started.
		controller.pause().stop();
		assertNull(FlurryAgent.getSessionKey());
		assertNull(shadowOf(app).getNextStartedActivity());

		Prefs.setPref(app, "PREF_IS_PUSH_CONFIRM", true);
		Robolectric.buildActivity(WebViewActivity.class).setup();
		// With PREF_IS_PUSH_CONFIRM true, launching starts DialogActivity to ask for consent.
		assertEquals(DialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
