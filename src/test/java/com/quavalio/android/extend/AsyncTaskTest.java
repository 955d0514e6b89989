/*
 * Checks that executeOnThreadPool runs two tasks at the same time. Each Waiter counts down a
 * shared latch of two and then waits on it. Both can return "together" only if the other task is
 * running concurrently. Run one after the other, the first task would wait out its five seconds
 * and return "alone".
 */
package com.quavalio.android.extend;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {

	/** Waits for the latch: it only returns if another task can run at the same time. */
	static class Waiter extends AsyncTask<CountDownLatch, Void, String> {
		@Override
		protected String doInBackground(CountDownLatch... latch) {
			latch[0].countDown();
			try {
				// The five-second bound keeps a serial run from hanging; the test's ten-second get
				// outlasts it.
				return latch[0].await(5, TimeUnit.SECONDS) ? "together" : "alone";
			} catch (InterruptedException e) {
				return "interrupted";
			}
		}
	}

	@Test
	public void executeOnThreadPoolRunsTasksInParallel() throws Exception {
		CountDownLatch latch = new CountDownLatch(2);
		// executeOnThreadPool returns the platform android.os.AsyncTask, so the result is read
		// with its timed get.
		android.os.AsyncTask<CountDownLatch, Void, String> first = new Waiter().executeOnThreadPool(latch);
		android.os.AsyncTask<CountDownLatch, Void, String> second = new Waiter().executeOnThreadPool(latch);
		assertEquals("together", first.get(10, TimeUnit.SECONDS));
		assertEquals("together", second.get(10, TimeUnit.SECONDS));
	}
}
