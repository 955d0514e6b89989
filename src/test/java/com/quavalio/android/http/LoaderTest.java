/*
 * Tests the list and page loaders in `com.quavalio.android.list` and this package against a
 * LocalServer whose handler builds JSON, XML or count replies from the path, URI and body. `Rows`
 * and `Pages` are minimal adapters that hold the loaded items without rendering. `recorder` logs
 * each listener callback into `events`, and `load` runs one list load and waits for its
 * "complete". The tests check how rows are added or replaced, retry dialogs, extraction, page
 * numbering and placement, total counts, cancellation, and count loaders that set a page loader's
 * total before it loads.
 */
package com.quavalio.android.http;

import static com.quavalio.android.http.LocalServer.send;
import static com.quavalio.android.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.quavalio.android.list.BaseLoader;
import com.quavalio.android.list.ListAdapter;
import com.quavalio.android.list.PageAdapter;
import com.quavalio.android.manager.JsonSelector;
import com.quavalio.android.obj.XmlObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
	private LocalServer server;
	private Activity act;
	private final List<String> events = new ArrayList<String>();

	/**
	 * `getView` returns the recycled view as is, because these tests only inspect the adapter's
	 * list.
	 */
	static class Rows<E> extends ListAdapter<E> {
		Rows(Activity a) {
			super(a);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}
	}

	static class Pages<E> extends PageAdapter<E> {
		Pages(Activity a) {
			super(a);
		}

		public long getItemId(int position) {
			return position;
		}
	}

	@Before
	public void setUp() throws Exception {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		server = new LocalServer((r, out, s) -> {
			// Finds the page number in the URI or the body, matching "page=", "p=", "page/" or
			// "p/", e.g. "/page/2" gives 2.
			Matcher page = Pattern.compile("(?:page|p)[=/](\\d+)").matcher(r.uri + " " + r.text());
			if (r.path().startsWith("/page")) {
				int n = page.find() ? Integer.parseInt(page.group(1)) : 0;
				// Pages above 2 return an empty array, which ends paging. Otherwise there are two
				// rows named p<n>-0 and p<n>-1, and the first carries the HTTP method.
				send(out, n > 2 ? "[]" : "[{\"n\":\"p" + n + "-0\",\"m\":\"" + r.method + "\"},{\"n\":\"p" + n + "-1\"}]");
				return;
			}
			switch (r.path()) {
			// "/list?ids=1-2" takes "1-2" after '=' and turns each '-' into a row break, giving
			// [{"id":1},{"id":2}]. Without '=' the reply is [].
			case "/list": send(out, r.uri.contains("=") ? "[{\"id\":" + r.uri.split("=")[1].replace("-", "},{\"id\":") + "}]" : "[]"); break;
			case "/flaky": send(out, server.hits("/flaky") == 1 ? "" : "[{\"id\":9}]"); break;
			// Echoes the request body so tests can see the POSTed parameters.
			case "/wrap": send(out, "{\"items\":[{\"id\":1},{\"id\":2}],\"total\":7,\"body\":\"" + r.text() + "\"}"); break;
			case "/xml": send(out, "<rss><channel><title>T</title><item><n>1</n></item><item><n>2</n></item></channel></rss>"); break;
			// The "json" variant sends the total as a string field, and the plain one sends a bare
			// number.
			case "/count": send(out, r.uri.contains("json") ? "{\"total\":\"7\"}" : "5"); break;
			default: send(out, 404, "", new byte[0]);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private <E> HttpLoaderListener<E> recorder() {
		return new HttpLoaderListener<E>() {
			public void onLoadStart() {
				events.add("start");
			}

			public void onBackground(String data) {
				events.add("raw " + data);
			}

			public void onBackground(ArrayList<E> result) {
				events.add("background " + result.size());
			}

			public void onLoadReady(ArrayList<E> result) {
				events.add("ready");
			}

			public void onLoadComplete(ArrayList<E> result) {
				events.add("complete");
			}
		};
	}

	private void load(ListLoader<?> loader, String path) throws Exception {
		// Remembers the event count so the wait needs a new "complete", not one from an earlier
		// load.
		int n = events.size();
		loader.execute(server.url(path));
		until(() -> events.size() > n && events.get(events.size() - 1).equals("complete"));
	}

	private static String ids(ListAdapter<JSONObject> adapter) throws Exception {
		String s = "";
		for (JSONObject o : adapter.getList()) s += o.getInt("id");
		return s;
	}

	@Test
	public void listLoaderAppendsInsertsOverwritesWithViewsAndListenerOrder() throws Exception {
		Rows<JSONObject> adapter = new Rows<JSONObject>(act);
		View loading = new View(act), empty = new View(act);
		JsonListLoader loader = new JsonListLoader(act, adapter, loading);
		loader.setEmptyView(empty);
		loader.setLoaderListener(this.<JSONObject>recorder());
		loader.execute(server.url("/list?ids=1-2"));
		// The loading view is shown and the empty view hidden synchronously when execute starts.
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(View.GONE, empty.getVisibility());
		until(() -> events.contains("complete"));
		// The listener sees the raw text, then the parsed rows in the background, then ready and
		// complete.
		assertEquals(Arrays.asList("start", "raw [{\"id\":1},{\"id\":2}]", "background 2", "ready", "complete"), events);
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals("12", ids(adapter));

		loader.setAddType(BaseLoader.ADD_TYPE_INSERT);
		// The insert type puts new rows in front: "12" becomes "012".
		load(loader, "/list?ids=0");
		assertEquals("012", ids(adapter));
		loader.setAddType(BaseLoader.ADD_TYPE_OVERWRITE);
		// The overwrite type replaces the list, leaving only "5".
		load(loader, "/list?ids=5");
		assertEquals("5", ids(adapter));
		assertEquals(View.GONE, empty.getVisibility());
		// An empty reply clears the adapter and shows the empty view.
		load(loader, "/list");
		assertEquals(0, adapter.getCount());
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void failedListLoadAsksToRetryOrFinish() throws Exception {
		Rows<JSONObject> adapter = new Rows<JSONObject>(act);
		JsonListLoader loader = new JsonListLoader(act, adapter);
		loader.execute(server.url("/flaky"));
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// The first /flaky reply is empty and counts as a failure. Retrying fetches the one-row
		// reply.
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> adapter.getCount() == 1);

		loader.setRetryCancelAfterFinish(true);
		loader.execute(LocalServer.deadUrl());
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		// The neutral button ends retrying, and the activity finishes because
		// `setRetryCancelAfterFinish` is on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		until(act::isFinishing);
	}

	@Test
	public void jsonListLoaderExtractsNamedArraysFromPost() throws Exception {
		Rows<JSONObject> adapter = new Rows<JSONObject>(act);
		JsonListLoader loader = new JsonListLoader(act, adapter);
		loader.setLoaderListener(this.<JSONObject>recorder());
		loader.setExtractObject("items");
		loader.setHttpMethod(Http.POST);
		loader.put("k", "v");
		loader.put("n", 2);
		load(loader, "/wrap");
		assertEquals("12", ids(adapter));
		assertEquals("items", adapter.getItem(0).getString(JsonConverter.EXTRACT));
		assertEquals(7, loader.getOtherObject().getInt("total"));
		// The body shows the form parameters sent in the order they were put.
		assertEquals("k=v&n=2", loader.getOtherObject().getString("body"));
	}

	@Test
	public void selectorAndXmlConvertersFillAdapters() throws Exception {
		Rows<JsonSelector> rows = new Rows<JsonSelector>(act);
		JsonSelectorListLoader selectorLoader = new JsonSelectorListLoader(act, rows);
		// The query selects the "items" array from the /wrap reply, giving two rows.
		selectorLoader.setQuery("items");
		selectorLoader.execute(server.url("/wrap"));
		until(() -> rows.getCount() == 2);
		assertEquals(2, rows.getItem(1).getInt("id"));

		Pages<JsonSelector> pages = new Pages<JsonSelector>(act);
		JsonSelectorPageLoader pageLoader = new JsonSelectorPageLoader(act, pages, server.url("/wrap"));
		pageLoader.setQuery("items");
		pageLoader.execute();
		until(() -> pages.getCount() == 2);
		assertEquals(1, pages.getItem(0).getInt("id"));

		XmlConverter converter = new XmlConverter();
		// The root path descends through rss then channel. The item elements become rows, and the
		// channel's title stays in the other object.
		converter.setRootPath("rss", "channel");
		converter.setExtractObject("item");
		Rows<XmlObject> xml = new Rows<XmlObject>(act);
		new ListLoader<XmlObject>(act, xml, converter).execute(server.url("/xml"));
		until(() -> xml.getCount() == 2);
		assertEquals("2", xml.getItem(1).getChildNode("n").getValue());
		assertEquals("T", converter.getOtherObject().getChildNode("title").getValue());
	}

	@Test
	public void pageLoaderLoadsPagesUntilAnEmptyOne() throws Exception {
		Pages<JSONObject> adapter = new Pages<JSONObject>(act);
		JsonPageLoader loader = new JsonPageLoader(act, adapter, server.url("/page?size=2"));
		loader.setPageScale(2);
		loader.execute();
		until(() -> adapter.getCount() == 2);
		// The page size stays in the URL and the page is appended with '&', starting at page 1.
		assertEquals("/page?size=2&page=1", server.requests.get(0).uri);
		// Loading page 2 appends p2-0 and p2-1 after page 1's rows, at indexes 2 and 3.
		loader.execute(2);
		until(() -> adapter.getCount() == 4);
		assertEquals("p2-1", adapter.getItem(3).getString("n"));
		assertFalse(loader.isPageComplete());
		// Page 3 returns [], which marks paging complete.
		loader.loadPage(3);
		until(loader::isPageComplete);
	}

	private String firstRequest(PageLoader<JSONObject> loader) throws Exception {
		int n = server.requests.size();
		loader.execute();
		until(() -> server.requests.size() > n);
		LocalServer.Req r = server.requests.get(n);
		// The body text is empty for GET, which is why the expected strings end in a space.
		return r.method + " " + r.uri + " " + r.text();
	}

	@Test
	public void pageGoesIntoQueryBodyOrSubstitute() throws Exception {
		JsonPageLoader named = new JsonPageLoader(act, new Pages<JSONObject>(act), server.url("/page"));
		named.setPageName("p");
		assertEquals("GET /page?p=1 ", firstRequest(named));

		// The substitute token in the path is replaced by the page number instead of adding a
		// query parameter.
		JsonPageLoader substituted = new JsonPageLoader(act, new Pages<JSONObject>(act), server.url("/page/" + PageLoader.PAGE_SUBSTITUTE));
		substituted.setPageSubstitute(true);
		assertEquals("GET /page/1 ", firstRequest(substituted));

		JsonPageLoader posted = new JsonPageLoader(act, new Pages<JSONObject>(act), server.url("/page"));
		posted.setHttpMethod(Http.POST);
		posted.put("k", "v");
		// For POST the page goes into the body, after the other parameters.
		assertEquals("POST /page k=v&page=1", firstRequest(posted));
	}

	@Test
	public void firstPageTotalCountAndCancelLimitLoading() throws Exception {
		Pages<JSONObject> adapter = new Pages<JSONObject>(act);
		JsonPageLoader loader = new JsonPageLoader(act, adapter, server.url("/page"));
		loader.setLoaderListener(this.<JSONObject>recorder());
		loader.setFirstPage(0);
		loader.setPageScale(2);
		loader.setTotalCount(3);
		// Setting the total count sizes the adapter to 3 before any page loads.
		assertEquals(3, adapter.getCount());
		// With first page 0 and two items per page, three items fill pages 0 and 1, and the test
		// expects no request for page 2 to reach the server.
		loader.loadPage(2);
		loader.execute();
		// Cancelling page 0 drops the first execute, so only the second one reports complete.
		loader.cancel(0);
		loader.execute();
		until(() -> adapter.getPageList().get(0) != null);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			until(() -> true);
		}
		for (LocalServer.Req r : server.requests) assertEquals("/page?page=0", r.uri);
		assertEquals(1, events.stream().filter("complete"::equals).count());
	}

	@Test
	public void failedPageLoadsAgainWithoutRetryDialog() throws Exception {
		Pages<JSONObject> adapter = new Pages<JSONObject>(act);
		View loading = new View(act);
		JsonPageLoader loader = new JsonPageLoader(act, adapter, server.url("/flaky"), loading);
		// With confirm off, the failure just hides the loading view, and the next execute loads
		// the row.
		loader.setRetryConfirm(false);
		loader.execute();
		until(() -> loading.getVisibility() == View.GONE);
		loader.execute();
		until(() -> adapter.getCount() == 1);
	}

	@Test
	public void deletePageLoaderLoads() throws Exception {
		Pages<JSONObject> adapter = new Pages<JSONObject>(act);
		JsonPageLoader loader = new JsonPageLoader(act, adapter, server.url("/page"));
		loader.setHttpMethod(Http.DELETE);
		loader.execute();
		until(() -> adapter.getCount() == 2);
		assertEquals("DELETE", adapter.getItem(0).getString("m"));
	}

	@Test
	public void countLoaderSetsTotalThenLoads() throws Exception {
		JsonPageLoader plain = new JsonPageLoader(act, new Pages<JSONObject>(act), server.url("/page"));
		new JsonPageCountLoader(act, plain, server.url("/count")).execute();
		JsonPageLoader field = new JsonPageLoader(act, new Pages<JSONObject>(act), server.url("/page"));
		new JsonPageCountLoader(act, field, server.url("/count?json"), "total").execute();
		JsonPageLoader custom = new JsonPageLoader(act, new Pages<JSONObject>(act), server.url("/page"));
		// The custom parser turns the "5" reply into a total of 10.
		new JsonPageCountLoader(act, custom, server.url("/count"), result -> Integer.parseInt(result) * 2).execute();
		// Each count loader sets its page loader's total and then starts it, so three page hits
		// mean all three totals are set.
		until(() -> server.hits("/page") == 3);
		assertEquals(Arrays.asList(5, 7, 10), Arrays.asList(plain.mTotalCount, field.mTotalCount, custom.mTotalCount));
	}
}
