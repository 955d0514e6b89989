/*
 * Tests BaseWebView and its listeners by calling its WebViewClient and WebChromeClient directly,
 * as the page would. It covers settings, routing of non-web URLs to other apps, target=_blank
 * windows, progress and error reporting, back navigation, and the file-chooser flow, including
 * camera capture. The helper installed makes an intent resolvable, standing in for an installed
 * app. started pops the next started activity, so each check sees only what the last call
 * launched. A separate test covers BaseModel's listener dispatch.
 */
package com.quavalio.android.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseWebViewTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final BaseWebView web = new BaseWebView(activity);
	/**
	 * These are the clients BaseWebView registers when it is built; the tests drive them to
	 * simulate page events.
	 */
	private final WebViewClient client = shadowOf(web).getWebViewClient();
	private final WebChromeClient chrome = shadowOf(web).getWebChromeClient();
	/**
	 * Collects callback names in order, so a single assert can check both the sequence and the
	 * count.
	 */
	private final List<String> events = new ArrayList<>();

	/** Lets the device open this intent, as an installed app would. */
	private void installed(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.other";
		info.activityInfo.name = "com.other.Main";
		// Without a matching ResolveInfo the package manager finds no activity for the intent, and
		// the web view treats the app as absent.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	private Intent started() {
		// Robolectric returns null when no activity was started since the last call.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void modelUpdateReachesEachListener() {
		BaseModel model = new BaseModel(activity) {
			@Override
			public BaseModel getModel() { return this; }
		};
		ModelListener<BaseModel> listener = new ModelListener<BaseModel>() {
			public void onUpdate(int key, BaseModel m) { events.add(key + ""); }
		};
		model.addListener(listener);
		// Adding the same listener twice registers it twice: update() with no key reports key 0 to
		// both, giving "0, 0".
		model.addListener(listener);
		model.update();
		model.removeListener(listener);
		// removeListener took out only one of the two registrations, so update(5) still reaches
		// the listener once.
		model.update(5);
		assertEquals("[0, 0, 5]", events.toString());
	}

	@Test
	public void settings() {
		WebSettings s = web.getSettings();
		assertTrue(s.getJavaScriptEnabled());
		// The web view appends its own token to the default user agent.
		assertTrue(s.getUserAgentString().endsWith("/Koreacenter.android"));
		assertTrue(s.getBuiltInZoomControls());
		assertFalse(s.supportMultipleWindows());
		assertEquals(WebSettings.LOAD_NO_CACHE, s.getCacheMode());
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, s.getMixedContentMode());
		web.setUseWideViewPort(true);
		// Turning on the wide viewport also turns on overview mode.
		assertTrue(s.getLoadWithOverviewMode());
	}

	@Test
	public void routesAppUrlsToActivities() {
		// Ordinary http URLs are not overridden, so the WebView loads them itself.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://shop.com/"));
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=a.b"));
		assertNull(started());
		// When no app can open the URL, the call still consumes it and shows the fixed Korean
		// toast text instead of starting anything.
		assertEquals("실행할 수 없습니다", ShadowToast.getTextOfLatestToast());

		// Scheme to action: market and the registered custom scheme use ACTION_VIEW, tel uses
		// ACTION_DIAL, mailto and sms use ACTION_SENDTO.
		String[] urls = {"market://details?id=a.b", "myapp://open", "tel:0101", "mailto:a@b.c", "sms:0101",
				"intent://item/1#Intent;scheme=shop;package=com.shop.app;end"};
		Intent[] opened = {new Intent(Intent.ACTION_VIEW, Uri.parse(urls[0])), new Intent(Intent.ACTION_VIEW, Uri.parse(urls[1])),
				new Intent(Intent.ACTION_DIAL, Uri.parse(urls[2])), new Intent(Intent.ACTION_SENDTO, Uri.parse(urls[3])),
				new Intent(Intent.ACTION_SENDTO, Uri.parse(urls[4])),
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.shop.app"))};
		web.setActionViewScheme("myapp://");
		for (int i = 0; i < urls.length; i++) {
			installed(opened[i]);
			assertTrue(client.shouldOverrideUrlLoading(web, urls[i]));
			Intent got = started();
			// filterEquals compares action, data, type, class and categories, not extras.
			assertTrue(urls[i] + " " + got, opened[i].filterEquals(got));
		}
		web.setOnOverrideUrlListener(new BaseWebView.OnOverrideUrlListener() {
			public boolean shouldOverrideUrlLoading(String url) { return true; }
		});
		// A listener that returns true takes the URL over, so no activity is started.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:0101"));
		assertNull(started());
	}

	/** What the page's target=_blank link gives: the new window's own client. */
	private WebViewClient openBlank() {
		Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
		// onCreateWindow expects a WebViewTransport in msg.obj, and the web view places the new
		// window into it.
		WebView.WebViewTransport transport = web.new WebViewTransport();
		msg.obj = transport;
		assertTrue(chrome.onCreateWindow(web, false, true, msg));
		return shadowOf(transport.getWebView()).getWebViewClient();
	}

	@Test
	public void targetBlankGoesToTheListenerOrTheBrowser() {
		Message msg = Message.obtain();
		// By default a target=_blank request is refused and no window is created.
		assertFalse(chrome.onCreateWindow(web, false, true, msg));

		web.setExternalBrowserOnTargetBlank(true);
		// External-browser mode also turns on multiple-window support, which the WebView needs
		// before it asks for new windows.
		assertTrue(web.getSettings().supportMultipleWindows());
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.com/p"));
		installed(browser);
		WebViewClient popup = openBlank();
		// The popup's client sends its first URL to the browser as ACTION_VIEW and consumes the
		// load.
		assertTrue(popup.shouldOverrideUrlLoading(null, "http://shop.com/p"));
		assertTrue(browser.filterEquals(started()));

		web.setOnTargetBlankListener(new BaseWebView.OnTargetBlankListener() {
			public void onTargetBlank(String url) { events.add(url); }
		});
		assertTrue(openBlank().shouldOverrideUrlLoading(null, "http://shop.com/q"));
		// With a target-blank listener set, the URL goes to the listener instead of the browser.
		assertNull(started());
		assertEquals("[http://shop.com/q]", events.toString());
	}

	@Test
	public void reportsProgressErrorsAndClose() {
		ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		web.setProgressBar(bar);
		web.setOnProgressListener(new BaseWebView.OnProgressListener() {
			public void onProgressChanged(int progress) { events.add("p" + progress); }
			public void onPageStarted(String url) { events.add("start"); }
			public void onPageFinished(String url) { events.add("end"); }
		});
		web.setOnErrorListener(new BaseWebView.OnErrorListener() {
			public void onError(int errorCode, String errorUrl) { events.add("e" + errorCode); }
		});
		web.setOnCloseWindowListener(new BaseWebView.OnCloseWindowListener() {
			public void onClose() { events.add("close"); }
		});
		client.onPageStarted(web, "http://a.com", null);
		// Page start shows the progress bar; onProgressChanged sets its value, and page finish
		// hides it.
		assertEquals(View.VISIBLE, bar.getVisibility());
		chrome.onProgressChanged(web, 40);
		assertEquals(40, bar.getProgress());
		client.onPageFinished(web, "http://a.com");
		assertEquals(View.GONE, bar.getVisibility());
		client.onReceivedError(web, -2, "no host", "http://a.com");
		// The error's description text is shown as a toast.
		assertEquals("no host", ShadowToast.getTextOfLatestToast());
		chrome.onCloseWindow(web);
		// Each event reached its listener exactly once, in the order the clients were called.
		assertEquals("[start, p40, end, e-2, close]", events.toString());
	}

	@Test
	public void backGoesBackOnlyWithHistory() {
		// With an empty history back() does nothing and returns false, so a caller can handle Back
		// itself.
		assertFalse(web.back());
		shadowOf(web).pushEntryToHistory("http://a.com/1");
		shadowOf(web).pushEntryToHistory("http://a.com/2");
		assertTrue(web.back());
		// With two entries it goes back exactly once and returns true.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void fileChooserIntentAndResult() throws Exception {
		// No chooser listener: the page hears no file.
		final Uri[][] none = {{}};
		// With no chooser listener, the request is still consumed, but the page gets null as its
		// file.
		assertTrue(chrome.onShowFileChooser(web, value -> none[0] = value, null));
		assertNull(none[0]);
		// A support activity takes the request code.
		FragmentActivity fa = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		new FileChooserWebChromeClient(fa, null).startFileChooserActivityForResult(fa, new Intent());
		// A FragmentActivity starts the chooser for result with REQUEST_CODE_FILE_CHOOSER.
		assertEquals(FileChooserWebChromeClient.REQUEST_CODE_FILE_CHOOSER, shadowOf(fa).getNextStartedActivityForResult().requestCode);

		final List<Object> results = new ArrayList<>();
		web.setOnOpenFileChooserListener(new BaseWebView.OnOpenFileChooserListener() {
			public void openFileChooser(Intent intent) { results.add(intent); }
		});
		assertTrue(chrome.onShowFileChooser(web, new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) { results.add(value[0]); }
		}, null));
		Intent chooser = (Intent) results.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
		web.setFileChooserIntent(new Intent().setData(Uri.parse("content://media/1")));
		// setFileChooserIntent hands the result's data URI to the pending page callback.
		assertEquals(Uri.parse("content://media/1"), results.get(1));

		// The camera answers with an intent that has no data: the photo it wrote goes to the page.
		installed(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		// The Pictures folder is created so the camera output file can be written below.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
		chrome.onShowFileChooser(web, value -> results.add(value[0]), null);
		// With a camera app installed, the capture intent is offered as an initial intent of the
		// chooser, and its EXTRA_OUTPUT names the photo file.
		Intent camera = (Intent) ((Intent) results.get(2)).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		String photo = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The test writes one byte so the photo file exists.
		Files.write(Paths.get(photo), new byte[] {1});
		web.setFileChooserIntent(new Intent());
		// A result with no data makes the web view pass the photo's file: URI instead.
		assertEquals(Uri.parse("file:" + photo), results.get(3));
	}
}
