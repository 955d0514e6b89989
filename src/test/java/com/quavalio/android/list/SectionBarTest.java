/*
 * Checks that SectionBar shows a header only at rows that start a new section. Sections come from
 * a JSON key, from a getter with an optional listener, or every N rows. Also checks that SideIndex
 * groups names into labels, turns a touch into a list selection and popup, and hides the popup and
 * then the bar on timers.
 */
package com.quavalio.android.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionBarTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static ArrayList<JSONObject> rows(String key, String... values) throws Exception {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		for (String v : values) list.add(new JSONObject().put(key, v));
		return list;
	}

	/**
	 * Renders each position into the same TextView; a hidden header reads as "-", so rows
	 * A,A,B,B,C give "A-B-C".
	 */
	private static String shown(SectionBar bar, TextView section, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			bar.setSectionView(section, i);
			sb.append(section.getVisibility() == View.VISIBLE ? section.getText() : "-");
		}
		return sb.toString();
	}

	@Test
	public void sectionBarShowsHeadersByGetterOrEveryN() throws Exception {
		ListAdapter<JSONObject> adapter = new ListAdapter<JSONObject>(activity) {
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) { return convertView; }
		};
		adapter.setList(rows("group", "A", "A", "B", "B", "C"));
		TextView section = new TextView(activity);
		assertEquals("A-B-C", shown(new SectionBar.JsonSectionBar(adapter, "group"), section, 5));
		// The getter gives "x" for positions 0 and 1 and "y" afterwards, so headers appear only at
		// 0 and 2.
		SectionBar getter = new SectionBar(position -> position < 2 ? "x" : "y");
		assertEquals("x-y--", shown(getter, section, 5));
		getter.setOnSectionGetterListener(text -> "Team " + text);
		assertEquals("Team x-Team y--", shown(getter, section, 5));
		// With step 2, headers are expected at positions 0, 2 and 4.
		assertEquals("#-#-#", shown(new SectionBar(text -> text + "#", 2), section, 5));
	}

	/**
	 * Records the requested position instead of scrolling, so the test can read the jump target.
	 */
	static class Jumps extends ListView {
		int selected = -1;
		Jumps(Context context) { super(context); }
		@Override public void setSelection(int position) { selected = position; }
	}

	@Test
	public void sideIndexLabelsJumpsAndHides() throws Exception {
		Jumps list = new Jumps(activity);
		list.addHeaderView(new View(activity));
		LinearLayout layout = new LinearLayout(activity);
		TextView popup = new TextView(activity);
		SideIndex index = new SideIndex(activity, list, layout, popup);
		index.setSideIndex(rows("name", "나비", "다리", "Apple", "Banana", "7up", "!x"), "name");
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++) labels.append(((TextView) layout.getChildAt(i)).getText()).append(' ');
		// Hangul names are expected to group by initial consonant, Latin letters into A-Z, digits
		// into 0-9 and anything else into #.
		assertEquals("ㄴ ㄷ A-Z 0-9 # ", labels.toString());

		// Lays the bar out at 20x100 so that touch coordinates map onto the five labels.
		layout.layout(0, 0, 20, 100);
		long now = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 50, 0));
		// y=50 of 100 falls in the third label, A-Z. Apple is row 2, and the header view added
		// above shifts it to list position 3.
		assertEquals(3, list.selected);
		assertEquals("A-Z", popup.getText().toString());
		assertEquals(View.VISIBLE, popup.getVisibility());

		// The popup is expected to hide within 2 s and the bar within a further second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(View.GONE, popup.getVisibility());
		assertEquals(View.VISIBLE, layout.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.GONE, layout.getVisibility());
		index.show();
		assertEquals(View.VISIBLE, layout.getVisibility());
		index.removeSideIndex();
		assertEquals(0, layout.getChildCount());
	}
}
