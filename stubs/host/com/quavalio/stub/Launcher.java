/*
 * Stand-in for the Android host's launcher: starts the stand-in server, installs the app under
 * Robolectric (granting the permissions its manifest asks for, as an installer does for a
 * targetSdk 22 app), launches its MAIN/LAUNCHER activity and follows each activity the app starts.
 * For each screen it prints what is shown and saves a screenshot under target/screens/. A dialog
 * is answered with its positive button, as a user going on would.
 */
package com.quavalio.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private static final File SCREENS = new File("target/screens");
	private int mShot;

	public static void main(String[] args) throws Exception {
		StubServer.start();
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		StubServer.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().substring(0, 16));
		SCREENS.mkdirs();

		Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
		Dialog shown = null;
		for (int screens = 0; intent != null && screens < 8; screens++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			intent = null;
			for (int wait = 0; wait < 200 && intent == null; wait++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog != shown && dialog.isShowing()) {
					shown = dialog;
					show(activity.getClass().getSimpleName() + " dialog", dialog.getWindow().getDecorView());
					View ok = dialog.findViewById(android.R.id.button1);
					if (ok != null && ok.isShown() && ((TextView) ok).getText().length() > 0) {
						System.out.println("  -> " + ((TextView) ok).getText());
						ok.performClick();
					}
				}
				intent = shadowOf(app).getNextStartedActivity();
			}
			show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
		}
	}

	private void show(String name, View root) throws Exception {
		System.out.println("== " + name);
		print(root, "  ");
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File(SCREENS, String.format("%02d-%s.png", ++mShot, name.replace(' ', '-')));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  screenshot " + file);
		}
	}

	private static void print(View view, String indent) throws Exception {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			String url = shadowOf((WebView) view).getLastLoadedUrl();
			System.out.println(indent + "web page " + url + (url == null || url.isEmpty() ? "" : ": " + title(url)));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + (view.isClickable() ? "button " : "text ") + ((TextView) view).getText());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			System.out.println(indent + "image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight());
		}
		if (view instanceof ViewGroup && !(view instanceof WebView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	/** The page's title, fetched as the WebView would load it (Robolectric's WebView renders nothing). */
	private static String title(String url) {
		try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			String html = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
			int start = html.indexOf("<title>"), end = html.indexOf("</title>");
			return start < 0 || end < start ? "(no title)" : "\"" + html.substring(start + 7, end) + "\"";
		} catch (Exception e) {
			return "not loaded (" + e + ")";
		}
	}
}
