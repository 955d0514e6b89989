/*
 * Tests the Http client against a LocalServer whose handler switches on the request path to echo,
 * delay, drop or answer JSON, so each test can check both the returned string and the request the
 * server recorded. The blocking calls (get, post, delete, the json readers) are checked by return
 * value. The task variants report through `listener`, which appends to the shared `results` list,
 * and the tests poll that list with `until`. Retry behaviour is measured by the server's hit
 * counts per path. The retry dialog is clicked through Robolectric's latest AlertDialog. `setUp`
 * builds a fresh server and `tearDown` stops it, so hit counts and recorded requests start at zero
 * in each test.
 */
package com.quavalio.android.http;

import static com.quavalio.android.http.LocalServer.deadUrl;
import static com.quavalio.android.http.LocalServer.send;
import static com.quavalio.android.Wait.until;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	private LocalServer server;
	private final List<String> results = new ArrayList<String>();
	/**
	 * Each callback appends one entry to `results`, so a finished task adds exactly two, and tests
	 * wait on the list size.
	 */
	private final Http.HttpTaskListener listener = new Http.HttpTaskListener() {
		public void onPreExecute() {
			results.add("pre");
		}

		public void onPostExecute(String result) {
			// Prefixes "true" only when the callback runs on the main looper, so the expected
			// strings also assert the callback's thread.
			results.add((Looper.myLooper() == Looper.getMainLooper()) + " " + result);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new LocalServer((r, out, s) -> {
			switch (r.path()) {
			// Echo reply is method, raw URI and, if a body arrived, its text, e.g. "POST /echo
			// a=1".
			case "/echo": send(out, r.method + " " + r.uri + (r.body.length > 0 ? " " + r.text() : "")); break;
			case "/obj": send(out, "{\"m\":\"" + r.method + "\"}"); break;
			case "/arr": send(out, "[\"" + r.method + "\"]"); break;
			case "/slow": Thread.sleep(500); send(out, "late"); break;
			// The first hit on /flaky gets an empty body and later hits get "again", which drives
			// the retry-dialog test.
			case "/flaky": send(out, server.hits("/flaky") == 1 ? "" : "again"); break;
			// Sends no response at all, so the client sees a failed request.
			case "/drop": break;
			default: send(out, "plain");
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void getPostDeleteSendParamsAndHeaders() throws Exception {
		Http http = new Http().addHeader(new BasicHeader("X-Id", "7"));
		// The space in the query must reach the server as %20, not as a literal space or '+'.
		assertEquals("GET /echo?q=a%20b", http.get(server.url("/echo?q=a b")));
		// The recorded header is looked up by its lower-case name.
		assertEquals("7", server.requests.get(0).headers.get("x-id"));

		ArrayList<NameValuePair> more = new ArrayList<NameValuePair>();
		more.add(new BasicNameValuePair("b", "2"));
		http.put("name", "한글").put("n", 1).putAll(more);
		// Parameters keep insertion order, with `putAll` appended after the `put` calls, and the
		// text is sent as percent-encoded UTF-8 bytes.
		assertEquals("POST /echo name=%ED%95%9C%EA%B8%80&n=1&b=2", http.post(server.url("/echo")));
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8", server.requests.get(1).headers.get("content-type"));

		assertEquals("DELETE /echo", http.delete(server.url("/echo")));
		// A request to an unreachable URL returns null instead of throwing.
		assertNull(http.get(deadUrl()));
	}

	@Test
	public void tasksReportBeforeAndAfterOnMainThread() throws Exception {
		Http http = new Http();
		http.getTask(server.url("/echo"), listener);
		until(() -> results.size() == 2);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("a", "1"));
		http.postTask(server.url("/echo"), params, listener);
		until(() -> results.size() == 4);
		http.deleteTask(server.url("/echo"), listener);
		until(() -> results.size() == 6);
		// Tasks run one after another, and each reports "pre" before its result, all on the main
		// thread.
		assertEquals(Arrays.asList("pre", "true GET /echo", "pre", "true POST /echo a=1", "pre", "true DELETE /echo"), results);
	}

	@Test
	public void jsonByGetPostAndTask() throws Exception {
		Http http = new Http();
		assertEquals("GET", http.jsonObject(server.url("/obj")).getString("m"));
		assertEquals("POST", http.getJsonObject(server.url("/obj"), Http.POST).getString("m"));
		assertEquals("GET", http.getJsonArray(server.url("/arr")).getString(0));
		assertEquals("POST", http.jsonArray(server.url("/arr"), Http.POST).getString(0));
		// A body that is not JSON makes both the object and the array readers return null.
		assertNull(http.jsonObject(server.url("/plain")));
		assertNull(http.jsonArray(server.url("/plain")));

		JSONObject[] got = new JSONObject[1];
		http.jsonTask(server.url("/obj"), new Http.JsonTaskListener() {
			public void onPreExecute() {}

			public void onPostExecute(JSONObject json) {
				got[0] = json;
			}
		});
		until(() -> got[0] != null);
		assertEquals("GET", got[0].getString("m"));
		// lenient: missing keys give defaults
		assertEquals("", got[0].getString("missing"));
		assertEquals(0, got[0].getInt("missing"));
	}

	@Test
	public void failedJsonTaskGivesListenerNull() throws Exception {
		Object[] got = {"unset"};
		new Http().jsonTask(deadUrl(), new Http.JsonTaskListener() {
			public void onPreExecute() {}

			public void onPostExecute(JSONObject json) {
				got[0] = json;
			}
		});
		// Compares by reference against the sentinel string, so any delivered value, null
		// included, ends the wait.
		until(() -> got[0] != "unset");
		assertNull(got[0]);
	}

	@Test
	public void multipartUploadSendsFilesUtf8TextAndProgress() throws Exception {
		File file = File.createTempFile("upload", ".txt");
		Files.write(file.toPath(), "file-body".getBytes(UTF_8));
		// Holds sent bytes, total bytes and percent from the latest upload progress callback.
		long[] last = new long[3];
		Http http = new Http().setMultipart(true).setOnUploadFileListener((sent, max, percent) -> {
			last[0] = sent;
			last[1] = max;
			last[2] = percent;
		});
		http.put("title", "한글").put("doc", file).put("photo", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "p.jpg");
		assertTrue(http.post(server.url("/echo")).startsWith("POST /echo"));

		String sent = server.requests.get(0).text();
		assertTrue(sent.contains("name=\"title\"") && sent.contains("한글"));
		assertTrue(sent.contains("filename=\"" + file.getName() + "\"") && sent.contains("file-body"));
		assertTrue(sent.contains("name=\"photo\"; filename=\"p.jpg\""));
		// The last progress report covers the whole recorded request body, so sent equals max and
		// percent is 100.
		assertEquals(server.requests.get(0).body.length, last[1]);
		assertEquals(last[1], last[0]);
		assertEquals(100, last[2]);
	}

	@Test
	public void timedOutRequestIsRetriedAsConfigured() throws Exception {
		// The 150 ms timeout is shorter than the 500 ms delay on /slow, so both the first try and
		// the one retry time out, giving null after 2 hits.
		assertNull(new Http().setTimeout(150).setRetry(1).get(server.url("/slow")));
		assertEquals(2, server.hits("/slow"));
		// With the increment, the retry waits long enough for the reply and returns "late". That
		// adds two more hits, for 4 in all.
		assertEquals("late", new Http().setTimeout(150).setRetry(1).setRetryTimeIncrement(2000).get(server.url("/slow")));
		assertEquals(4, server.hits("/slow"));
	}

	@Test
	public void droppedRequestIsRetriedByConfiguredCount() throws Exception {
		HttpInfoBase info = new HttpInfoBase();
		// Configuring the retry count through HttpInfoBase has the same effect as `setRetry`: 1
		// retry means 2 hits on the path.
		info.retryCount = 1;
		assertNull(new Http(info).get(server.url("/drop")));
		assertEquals(2, server.hits("/drop"));
	}

	@Test
	public void retryDialogRepeatsOrFinishes() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// On failure a confirm dialog is shown in the activity, and cancelling it also finishes
		// the activity.
		Http http = new Http().setRetryConfirmEnable(activity, true).setRetryCancelAfterFinish(true);
		http.getTask(server.url("/flaky"), listener);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button repeats the request, and the second hit on /flaky answers "again".
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> results.size() == 3);
		assertEquals("true again", results.get(2));

		http.getTask(deadUrl(), listener);
		// Waits for a dialog other than the first one, so the old dialog is not clicked again.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != first);
		// The neutral button stops retrying, so the listener receives null and the activity starts
		// finishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		until(() -> results.size() == 5);
		assertEquals("true null", results.get(4));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void charToHexEncodesPercentOnce() throws Exception {
		// Space, percent sign and slash each become one %XX escape, and the existing '%' is
		// encoded as %25 rather than left in place.
		assertEquals("a%20b%25c%2F", new Http().charToHex("a b%c/"));
	}

	@Test
	public void decodeRetryAfterOutOfMemoryRereadsTheImage() throws Exception {
		// a file stream (no mark support) that runs out of memory on its second read
		File file = File.createTempFile("img", ".png");
		Files.write(file.toPath(), LocalServer.png(5, 4));
		InputStream in = new FileInputStream(file) {
			int reads;

			public int read(byte[] b, int off, int len) throws IOException {
				if (++reads == 2) throw new OutOfMemoryError();
				// Reads at most 4 bytes per call, so decoding needs many reads and the second one
				// throws.
				return super.read(b, off, Math.min(len, 4));
			}
		};
		// `decodeStream` is not public, so the test reaches it by reflection.
		Method decode = Http.class.getDeclaredMethod("decodeStream", InputStream.class);
		decode.setAccessible(true);
		// Getting width 5 shows that the decode recovered from the OutOfMemoryError and reread the
		// image from the file.
		assertEquals(5, ((Bitmap) decode.invoke(new Http(), in)).getWidth());
	}

	@Test
	public void nullUrlEncodesToNull() throws Exception {
		// no caller-visible path: every request method hands the URL to Apache, which rejects null
		Method urlencode = Http.class.getDeclaredMethod("urlencode", String.class);
		urlencode.setAccessible(true);
		// The cast passes null as the single argument instead of as a null varargs array.
		assertNull(urlencode.invoke(new Http(), (Object) null));
	}
}
