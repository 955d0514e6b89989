package com.quavalio.sample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.quavalio.stub.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the device gives the app before it starts: an Android id and the stand-in server. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static Application device() throws Exception {
		StubServer.start();
		StubServer.closeAd = false;
		StubServer.initOpen = true;
		StubServer.splash = true;
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e0b7d4c13");
		return app;
	}

	/** Runs the main looper, its clock going on, until done holds; false after 10 s. */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(25);
		}
		return false;
	}

	public static int count(String requestPrefix) {
		int n = 0;
		synchronized (StubServer.requests) {
			for (String request : StubServer.requests) {
				if (request.startsWith(requestPrefix)) {
					n++;
				}
			}
		}
		return n;
	}
}
