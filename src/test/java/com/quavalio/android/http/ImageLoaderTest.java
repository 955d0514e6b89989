/*
 * Tests ImageLoader and ImageListLoader against a LocalServer that serves a 40×30 PNG at /img,
 * delayed when the URI ends in "slow", and 404 for every other path. A shared `listener` records
 * "ready <width>" and "complete" into `events`, and tests poll that list or view state with
 * `until`. `shown` extracts the bitmap a view displays, and `requested` checks whether any
 * recorded URI contains a marker, which lets tests prove that a skipped row never reached the
 * server. The checks cover loading and fail views, fade-in, background and rounded modes,
 * cancellation, caching, and the pause and visible-range rules of the list loader.
 */
package com.quavalio.android.http;

import static com.quavalio.android.http.LocalServer.send;
import static com.quavalio.android.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	private LocalServer server;
	private Activity act;
	private final List<String> events = new ArrayList<String>();
	private final ImageLoader.FetchTaskListener listener = new ImageLoader.FetchTaskListener() {
		public void onFetchReady(ImageView iv, Bitmap result) {
			// Records the bitmap width, or null, so the event list shows which image arrived.
			events.add("ready " + (result == null ? null : result.getWidth()));
		}

		public void onFetchComplete(ImageView iv, Bitmap result) {
			events.add("complete");
		}
	};

	@Before
	public void setUp() throws Exception {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		server = new LocalServer((r, out, s) -> {
			if (r.path().equals("/img")) {
				// A URI ending in "slow" delays the reply by 300 ms, which leaves time to cancel
				// before the image arrives.
				if (r.uri.endsWith("slow")) Thread.sleep(300);
				send(out, 200, "", LocalServer.png(40, 30));
			} else {
				send(out, 404, "", new byte[0]);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * Returns null for anything other than a BitmapDrawable, such as a colour placeholder or no
	 * drawable.
	 */
	private static Bitmap shown(Drawable d) {
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private boolean requested(String marker) {
		// Matches by substring of the full URI, so query markers like "?far" identify individual
		// requests.
		for (LocalServer.Req r : server.requests) if (r.uri.contains(marker)) return true;
		return false;
	}

	@Test
	public void fetchTaskShowsImageWithLoadingViewAndFadeIn() throws Exception {
		ImageView iv = new ImageView(act);
		// Starts the image invisible so the test can see that a successful fetch makes it visible.
		iv.setVisibility(View.INVISIBLE);
		View loading = new View(act);
		ImageLoader loader = new ImageLoader(act).setFadeInAnimation(true);
		loader.setFetchImageListener(listener);
		loader.fetchTask(iv, server.url("/img"), loading);
		// The loading view is shown synchronously, before the fetch finishes.
		assertEquals(View.VISIBLE, loading.getVisibility());
		until(() -> events.contains("complete"));
		// "ready" comes before "complete", and the ready callback already has the 40-pixel bitmap.
		assertEquals("[ready 40, complete]", events.toString());
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(View.VISIBLE, iv.getVisibility());
		assertEquals(30, shown(iv.getDrawable()).getHeight());
		assertTrue(shadowOf(iv).getAnimations().get(0) instanceof AlphaAnimation);
	}

	@Test
	public void backgroundModeWithRoundedCorners() throws Exception {
		ImageView iv = new ImageView(act);
		ImageLoader loader = new ImageLoader(act).setBackground(true).setRoundedImage(true);
		loader.setFetchImageListener(listener);
		loader.fetchTask(iv, server.url("/img"));
		until(() -> events.contains("complete"));
		// Background mode sets the image as the view background and leaves the drawable unset.
		assertNull(iv.getDrawable());
		// the corner crop draws the image into a new bitmap; Robolectric's bitmaps record drawing
		Bitmap b = shown(iv.getBackground());
		assertTrue(shadowOf(b).getDescription().contains("draw color 0\nBitmap at (0,0) with height=30 and width=40"));
	}

	@Test
	public void failureHidesViewUnlessKeptVisible() throws Exception {
		ImageView iv = new ImageView(act);
		View loading = new View(act);
		ImageLoader loader = new ImageLoader(act);
		loader.setFetchImageListener(listener);
		loader.fetchTask(iv, LocalServer.deadUrl(), loading);
		until(() -> loading.getVisibility() == View.GONE);
		// A failed fetch hides the loading view but calls neither listener method.
		assertEquals(0, events.size());

		loader.fetch(iv, null);
		// Fetching a null URL hides the image as INVISIBLE by default.
		assertEquals(View.INVISIBLE, iv.getVisibility());
		ImageView kept = new ImageView(act);
		loader.setLoadingFailAfterVisible(true).fetch(kept, null);
		assertEquals(View.VISIBLE, kept.getVisibility());
	}

	@Test
	public void cancelDropsEarlierTasksOnly() throws Exception {
		ImageView early = new ImageView(act), late = new ImageView(act);
		View loading = new View(act);
		ImageLoader loader = new ImageLoader(act);
		loader.setFetchImageListener(listener);
		loader.fetchTask(early, server.url("/img?slow"), loading);
		// Cancel affects only tasks started before it, so the later fetch still runs.
		loader.cancel();
		loader.fetchTask(late, server.url("/img"));
		until(() -> loading.getVisibility() == View.GONE && events.contains("complete"));
		assertNull(early.getDrawable());
		assertEquals(40, shown(late.getDrawable()).getWidth());
		// Only the late image produces events, one ready and one complete.
		assertEquals("[ready 40, complete]", events.toString());
	}

	@Test
	public void rowImagesUsePlaceholderThenMemoryAndDiskCache() throws Exception {
		Drawable placeholder = new ColorDrawable(Color.BLUE);
		ImageListLoader loader = new ImageListLoader(act).setCacheable(true, "rows").setLoadingImage(placeholder);
		loader.setFetchTaskListener(listener);
		String url = server.url("/img");
		ImageView first = new ImageView(act);
		loader.fetchTask(first, url, 0);
		// The placeholder is shown synchronously until the download replaces it.
		assertSame(placeholder, first.getDrawable());
		until(() -> events.contains("complete"));
		assertEquals(40, shown(first.getDrawable()).getWidth());

		ImageView second = new ImageView(act);
		loader.fetchTask(second, url, 1);
		assertEquals(40, shown(second.getDrawable()).getWidth());
		// The second view is served from the memory cache synchronously. Its ready and complete
		// bring the event count from 2 to 4 without another download.
		assertEquals(4, events.size());

		ImageView fromDisk = new ImageView(act);
		// A new loader with the same cache name has an empty memory cache and reads the image back
		// from disk.
		new ImageListLoader(act).setCacheable(true, "rows").fetchTask(fromDisk, url, 0, listener);
		until(() -> events.size() == 6);
		assertEquals(40, shown(fromDisk.getDrawable()).getWidth());
		// All three views were filled from a single download.
		assertEquals(1, server.hits("/img"));
	}

	@Test
	public void rowImagesSkipPausedHiddenAndCancelledRows() throws Exception {
		ImageListLoader loader = new ImageListLoader(act);
		loader.setFetchTaskListener(listener);
		ImageView paused = new ImageView(act), far = new ImageView(act), cancelled = new ImageView(act),
				near = new ImageView(act), afterStop = new ImageView(act);
		loader.setPause(true);
		// While paused, the fetch is dropped and never reaches the server.
		loader.fetchTask(paused, server.url("/img?paused"), 0);
		loader.setPause(false);
		loader.setUsingVisible(true);
		loader.setVisibleScope(2);
		loader.setViewRange(10, 12);
		// The view range is 10 to 12 and the scope widens it by 2 each way, so position 30 is
		// skipped while 14 still loads.
		loader.fetchTask(far, server.url("/img?far"), 30);
		loader.fetchTask(cancelled, server.url("/img?cancelled"), 11);
		// Cancelling by position drops the pending row 11, which is left invisible and empty.
		loader.cancel(11);
		loader.fetchTask(near, server.url("/img?near"), 14);
		until(() -> shown(near.getDrawable()) != null);
		// Sleeps and polls in a loop so any stray task has time to reach the server before the
		// check.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			until(() -> true);
		}
		assertFalse(requested("paused") || requested("far"));
		assertEquals(View.INVISIBLE, cancelled.getVisibility());
		assertNull(cancelled.getDrawable());

		loader.stop();
		// After `stop`, a new fetch for an in-range row still loads.
		loader.fetchTask(afterStop, server.url("/img?after"), 12);
		until(() -> shown(afterStop.getDrawable()) != null);
	}
}
