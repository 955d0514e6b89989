/*
 * Exercises list loaders that run a query off the main thread and place its rows into a
 * ListAdapter. recorder turns every listener callback into a string in the shared events list,
 * noting the loading view's visibility and whether onBackground ran on the main looper. A
 * successful load therefore adds four entries, and load waits for four times the running total of
 * loads. The first test runs loads in overwrite, append and insert modes over rows written with
 * DB. The second test follows a failing load through the retry dialog.
 */
package com.quavalio.android.dao;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.quavalio.android.list.BaseLoader;
import com.quavalio.android.list.BaseLoaderListener;
import com.quavalio.android.list.ListAdapter;

import java.util.ArrayList;
import java.util.Map;

import com.quavalio.android.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DBListLoaderTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * DB and the loaders share this one Schema, so they all open list.db with its item table.
	 */
	private final Schema info = new Schema("list.db", 1);
	/**
	 * Entries build up over every load in a test and are never cleared, which is why load waits on
	 * a cumulative count.
	 */
	private final ArrayList<String> events = new ArrayList<String>();

	private <E> ListAdapter<E> adapter() {
		// Supplies only item ids and views. The tests read rows back through getList and getCount.
		return new ListAdapter<E>(activity) {
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) { return convertView; }
		};
	}

	private <E> BaseLoaderListener<E> recorder(final View loading) {
		return new BaseLoaderListener<E>() {
			// getVisibility is recorded as an int, so "start 0" means View.VISIBLE. This shows the
			// loading view is shown by the time onLoadStart runs.
			public void onLoadStart() { events.add("start " + loading.getVisibility()); }
			// "background false" means onBackground did not run on the main looper.
			public void onBackground(ArrayList<E> result) { events.add("background " + (Looper.myLooper() == Looper.getMainLooper())); }
			public void onLoadReady(ArrayList<E> result) { events.add("ready"); }
			// Records null as distinct from a size, which separates a failed load ("complete
			// null") from an empty one.
			public void onLoadComplete(ArrayList<E> result) { events.add("complete " + (result == null ? null : result.size())); }
		};
	}

	private String names(ListAdapter<? extends Map<String, String>> adapter) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> row : adapter.getList()) sb.append(row.get("name")).append(' ');
		return sb.toString().trim();
	}

	private void load(Runnable start, int completes) throws Exception {
		start.run();
		// completes is the total number of loads finished so far in the test, not in this call.
		// For example, the third load waits for 12 entries.
		Wait.until(() -> events.size() >= 4 * completes);
	}

	@Test
	public void loadsRowsInTheBackgroundIntoTheAdapter() throws Exception {
		DB db = new DB(activity, info);
		db.setInsert("item").setValues("name", "pen").setValues("price", 3).commit(DB.SYNTAX_INSERT);
		db.setInsert("item").setValues("name", "ink").setValues("price", 5).commit(DB.SYNTAX_INSERT);
		final ListAdapter<SQLResult.SQLRow> adapter = adapter();
		View loading = new View(activity), empty = new View(activity);
		final SQLDBListLoader loader = new SQLDBListLoader(activity, adapter, loading);
		loader.setEmptyView(empty);
		loader.setLoaderListener(recorder(loading));
		// The loading view is hidden before the first load, so "start 0" proves the loader itself
		// shows it. The later check proves the loader hides it again.
		loading.setVisibility(View.GONE);

		loader.setAddType(BaseLoader.ADD_TYPE_OVERWRITE);
		// The first execute passes the Schema. The later calls pass only SQL and still reach the
		// item table.
		load(() -> loader.execute("SELECT name FROM item ORDER BY price", info), 1);
		assertEquals("[start 0, background false, ready, complete 2]", events.toString());
		assertEquals("pen ink", names(adapter));
		assertEquals(View.GONE, loading.getVisibility());
		// The load returned two rows, so the empty view ends up hidden.
		assertEquals(View.GONE, empty.getVisibility());

		loader.setAddType(BaseLoader.ADD_TYPE_APPEND);
		load(() -> loader.execute("SELECT name FROM item ORDER BY price DESC"), 2);
		// Append mode adds the descending "ink pen" after the existing "pen ink".
		assertEquals("pen ink ink pen", names(adapter));
		loader.setAddType(BaseLoader.ADD_TYPE_INSERT);
		load(() -> loader.execute(db.setSelect("name").setFrom("item").setWhere("price", 5), DB.SYNTAX_SELECT), 3);
		// Insert mode puts the single price-5 row, "ink", in front of the four existing names.
		assertEquals("ink pen ink ink pen", names(adapter));
		loader.setAddType(BaseLoader.ADD_TYPE_OVERWRITE);
		// No row has a null name, so the overwrite leaves the adapter empty and shows the empty
		// view.
		load(() -> loader.execute("SELECT name FROM item WHERE name IS NULL"), 4);
		assertEquals(0, adapter.getCount());
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void failedLoadAsksToRetryThenReportsNull() throws Exception {
		final ListAdapter<org.json.JSONObject> adapter = adapter();
		View loading = new View(activity);
		final JsonDBListLoader loader = new JsonDBListLoader(activity, adapter, loading);
		loader.setLoaderListener(recorder(loading));
		final DB db = new DB(activity, info);
		// The statement has a table but no selected column. The test expects this load to fail, so
		// a retry dialog follows start and background with no ready or complete entry.
		loader.execute(db.setFrom("item"), DB.SYNTAX_SELECT);
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("[start 0, background false]", events.toString());

		// With retry confirmation turned off before the positive button is pressed, the retried
		// load fails without asking again. It ends with "ready" and "complete null", which makes
		// six entries in all.
		loader.setRetryConfirm(false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> events.size() == 6);
		assertEquals("[start 0, background false, start 0, background false, ready, complete null]", events.toString());
		assertEquals(0, adapter.getCount());
	}
}
