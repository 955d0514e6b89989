/*
 * Exercises the list adapters under Robolectric. It covers editing and filtering, scroll callbacks
 * forwarded to the image loader, paged loading from a JDK HttpServer through PageLoader, and a
 * JSON list sent through a Parcel. The items helper reads one position past the count, so each
 * expected string ends with the adapter's empty instance.
 */
package com.quavalio.android.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.quavalio.android.dao.Schema;
import com.quavalio.android.http.Http;
import com.quavalio.android.http.ImageListLoader;
import com.quavalio.android.http.JsonConverter;
import com.quavalio.android.http.PageLoader;
import com.quavalio.android.Wait;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private HttpServer server;

	/**
	 * Minimal concrete FilterListAdapter whose out-of-range value is "none".
	 */
	static class Names extends FilterListAdapter<String> {
		Names(Activity activity) {
			super(activity);
			setEmptyInstance("none");
		}
		public long getItemId(int position) { return position; }
		public View getView(int position, View convertView, ViewGroup parent) { return convertView; }
	}

	/**
	 * Copies into an ArrayList because the adapters add to and remove from the list, and
	 * Arrays.asList is fixed-size.
	 */
	private static ArrayList<String> list(String... items) {
		return new ArrayList<String>(Arrays.asList(items));
	}

	private static String items(android.widget.BaseAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		// i runs up to getCount() inclusive: for "a","b" with empty instance "none" this yields "a
		// b none".
		for (int i = 0; i <= adapter.getCount(); i++) sb.append(adapter.getItem(i)).append(' ');
		return sb.toString().trim();
	}

	@After
	public void stopServer() {
		if (server != null) server.stop(0);
	}

	@Test
	public void listAdapterEditsItsList() {
		ListAdapter<String> adapter = new ListAdapter<String>(activity) {
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) { return convertView; }
		};
		adapter.setEmptyInstance("none");
		adapter.setList(list("a", "b"));
		// The next expectation still holds a and b, so setList(null) is expected to leave the list
		// as it was.
		adapter.setList(null);
		adapter.appendList(list("d"));
		// Inserting at 1 into a,b,d gives a,c,b,d.
		adapter.insertList(1, list("c"));
		assertEquals("a c b d none", items(adapter));
		adapter.removeItem(2);
		// Position 7 lies past the end, and the list is expected to stay unchanged.
		adapter.removeItem(7);
		assertEquals("a c d none", items(adapter));
		assertEquals("none", adapter.getItem(-1));
		adapter.clearList();
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void filterHidesItemsUntilRemoved() {
		Names adapter = new Names(activity);
		adapter.setList(list("a", "b1", "c", "b2"));
		// A true predicate hides the item, so b1 and b2 drop out.
		adapter.setFilter(name -> name.startsWith("b"));
		assertEquals("a c none", items(adapter));
		// a position past the filtered count is not a hidden item
		assertEquals("none", adapter.getItem(3));
		// The list is changed behind the adapter's back; after notifyDataSetChanged the filter is
		// expected to be applied again, so e shows.
		adapter.getList().add("e");
		adapter.notifyDataSetChanged();
		assertEquals("a c e none", items(adapter));
		adapter.removeFilter();
		assertEquals("a b1 c b2 e none", items(adapter));
	}

	@Test
	public void scrollingSetsRangeAndPauseAndMemoryErrorRecyclesHalf() throws Exception {
		final StringBuilder log = new StringBuilder();
		Names adapter = new Names(activity);
		// Reads the listener held by the adapter's own loader before that loader is replaced, so
		// the memory-error path can still be triggered later.
		Field field = ImageListLoader.class.getDeclaredField("mOutOfMemoryListener");
		field.setAccessible(true);
		Http.OutOfMemoryListener onMemoryError = (Http.OutOfMemoryListener) field.get(adapter.imageLoader);
		adapter.imageLoader = new ImageListLoader(activity) {
			public void setViewRange(int start, int end) { log.append("range ").append(start).append('-').append(end).append("; "); }
			public ImageListLoader setPause(boolean pause) { log.append("pause ").append(pause).append("; "); return this; }
		};
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() { log.append("changed; "); }
		});
		// first 10 and 5 visible are expected to give range 10-15. The earlier fling logs nothing
		// until setFetchOnScrollStateIdle(true).
		adapter.onScroll(null, 10, 5, 40);
		adapter.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		adapter.setFetchOnScrollStateIdle(true);
		adapter.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		// Idle after a fling is expected to unpause and then notify observers ("changed").
		adapter.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		adapter.onItemSelected(null, null, 7, 7);
		assertEquals("range 10-15; pause true; pause false; changed; range 7-7; ", log.toString());
		assertEquals(7, adapter.getCurrentPosition());

		ImageView[] views = new ImageView[3];
		for (int i = 0; i < views.length; i++) {
			views[i] = new ImageView(activity);
			views[i].setImageDrawable(new ColorDrawable(i));
			adapter.addRecycle(views[i]);
		}
		// With three views, only the first added is expected to lose its drawable. The looper is
		// idled first so that posted work has run.
		onMemoryError.onMemoryError();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(views[0].getDrawable());
		assertNotNull(views[1].getDrawable());
		assertNotNull(views[2].getDrawable());
	}

	@Test
	public void pageAdapterLoadsPagesThroughItsLoader() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/list", exchange -> {
			// Page N returns ids 2N-1 and 2N: page 1 gives [1,2] and page 3 gives [5,6].
			int page = Integer.parseInt(exchange.getRequestURI().getQuery().replace("page=", ""));
			byte[] body = ("[{\"id\":" + (page * 2 - 1) + "},{\"id\":" + page * 2 + "}]").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		server.start();
		final PageAdapter<JSONObject> adapter = new PageAdapter<JSONObject>(activity) {
			public long getItemId(int position) { return position; }
		};
		PageLoader<JSONObject> loader = new PageLoader<JSONObject>(activity, adapter, new JsonConverter(),
				"http://127.0.0.1:" + server.getAddress().getPort() + "/list");
		loader.setPageScale(2);
		// Scale 2 with a total of 6 makes three pages. getCount() is 6 at once, and items not yet
		// loaded read as empty JSONObjects.
		loader.setTotalCount(6);
		loader.execute();
		Wait.until(() -> adapter.getPageList().get(1) != null);
		assertEquals(6, adapter.getCount());
		assertEquals(2, adapter.getItem(1).getInt("id"));
		assertEquals(0, adapter.getItem(2).length());

		// Asking for position 4 is expected to fetch only the page holding it: item 4 has id 5,
		// entry 3 fills and entry 2 stays null.
		adapter.getView(4, null, null);
		Wait.until(() -> adapter.getPageList().get(3) != null);
		assertEquals(5, adapter.getItem(4).getInt("id"));
		assertNull(adapter.getPageList().get(2));
		adapter.clearList();
		// Unlike ListAdapter, clearList here keeps the count of 6.
		assertEquals(6, adapter.getCount());
	}

	@Test
	public void jsonObjectListSurvivesAParcel() throws Exception {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		list.add(new JSONObject("{\"a\":1}"));
		list.add(new JSONObject("{\"b\":[2,\"x\"]}"));
		Parcel parcel = Parcel.obtain();
		new ParcelableJsonObjectList(list).writeToParcel(parcel, 0);
		// Rewinds so that reading starts where writing began.
		parcel.setDataPosition(0);
		ParcelableJsonObjectList back = ParcelableJsonObjectList.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Compared through toString because JSONObject does not override equals.
		assertEquals(list.toString(), back.getList().toString());
	}
}
