/*
 * Test helper that polls a condition for work that ends on another thread, running queued
 * main-looper tasks between checks so posted callbacks can fire.
 */
package com.quavalio.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the condition holds (at most 10 s). */
public final class Wait {
	private Wait() {
	}

	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// A short sleep lets background threads progress before the next check.
			Thread.sleep(20);
		}
	}
}
