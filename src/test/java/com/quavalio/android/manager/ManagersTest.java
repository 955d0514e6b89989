/*
 * Drives view helpers under Robolectric with real widgets and the main looper. It covers check
 * toggles, keyed observers, drag direction, URL parts, comma grouping, tabs with fragments, image
 * matching and search input. Each test sets up the widgets, acts through clicks, key events or
 * timed looper runs, and asserts the resulting state.
 */
package com.quavalio.android.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void checkToggleReportsUserChangesAndRevertsWhileHoldingOrRunning() {
		CheckBox box = new CheckBox(activity);
		final List<Integer> ids = new ArrayList<>();
		CheckToggleManager manager = new CheckToggleManager(activity, box);
		manager.setOnChangeListener(new CheckToggleManager.OnChangeListener() {
			@Override
			public void onChange(CheckToggleManager m, android.widget.Checkable v, int id) {
				ids.add(id);
			}
		});
		// Five clicks follow, but only three ids are expected in the list.
		manager.setId(7);
		box.performClick();
		assertTrue(box.isChecked());
		manager.setHolding(true);
		box.performClick();
		assertTrue(box.isChecked());
		manager.setHolding(false);
		manager.setRunning(true);
		manager.setId(9);
		box.performClick();
		assertTrue(box.isChecked());
		// A click while running is expected to show a toast and keep the box checked.
		assertNotNull(ShadowToast.getLatestToast());
		manager.setRunning(false);
		box.performClick();
		assertFalse(box.isChecked());
		manager.setRunning(true);
		manager.setRunning(false);
		box.performClick();
		assertEquals("[7, 9, 9]", ids.toString());
	}

	@Test
	public void checkToggleSetCheckedChecksATextViewAndReportsIt() {
		CheckedTextView text = new CheckedTextView(activity);
		final List<Boolean> seen = new ArrayList<>();
		CheckToggleManager manager = new CheckToggleManager(activity, text);
		// A programmatic setChecked is expected to report too.
		manager.setOnChangeListener((m, v, id) -> seen.add(v.isChecked()));
		manager.setChecked(true);
		assertTrue(text.isChecked());
		assertEquals("[true]", seen.toString());
	}

	@Test
	public void observerManagerNotifiesByKey() {
		final List<Object> got = new ArrayList<>();
		Observer observer = new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				got.add(ObserverManager.getInstance().getKey(o) + "=" + arg);
			}
		};
		ObserverManager om = ObserverManager.getInstance();
		om.addObserver("cart", observer);
		// True only when the key has observers. The value is still stored for an unknown key, as
		// getNotifyObject("none") shows.
		assertTrue(om.notifyObserver("cart", 3));
		assertFalse(om.notifyObserver("none", 1));
		assertEquals(1, om.getNotifyObject("none"));
		om.deleteObserver("cart", observer);
		assertFalse(om.hasObserver("cart"));
		assertEquals("[cart=3]", got.toString());
	}

	private static MotionEvent ev(long t, int action, float x, float y) {
		return MotionEvent.obtain(0, t, action, x, y, 0);
	}

	@Test
	public void motionEventManagerGivesTheFingerDirection() {
		MotionEventManager m = new MotionEventManager();
		m.addMotionEvent(ev(0, MotionEvent.ACTION_DOWN, 100, 500));
		m.addMotionEvent(ev(20, MotionEvent.ACTION_MOVE, 80, 400));
		m.addMotionEvent(ev(40, MotionEvent.ACTION_MOVE, 60, 300));
		// y falls from 500 to 300 and x from 100 to 60, so the drag is expected to read as up and
		// left.
		assertTrue(m.isDragUp());
		assertFalse(m.isDragDown());
		assertTrue(m.isDragLeft());
		assertTrue(m.isDraggedUp());
		assertFalse(m.isDraggedDown());
		assertTrue(m.isDraggedLeft());
		m.addMotionEvent(ev(60, MotionEvent.ACTION_UP, 60, 300));
		assertEquals(MotionEventManager.DRAG_UP | MotionEventManager.DRAG_LEFT, m.getDragDirection());

		// A new DOWN starts a fresh gesture; after a down-right move, the direction is DOWN|RIGHT
		// with no UP yet.
		m.addMotionEvent(ev(100, MotionEvent.ACTION_DOWN, 100, 100));
		m.addMotionEvent(ev(120, MotionEvent.ACTION_MOVE, 120, 200));
		m.addMotionEvent(ev(140, MotionEvent.ACTION_MOVE, 140, 300));
		assertEquals(MotionEventManager.DRAG_DOWN | MotionEventManager.DRAG_RIGHT, m.getDragDirection());
		assertTrue(m.isDraggedDown());
		assertTrue(m.isDraggedRight());
	}

	@Test
	public void urlParserSplitsTheUrl() {
		UrlParser p = new UrlParser("http://user@www.shop.com:8080/a/b/item.html?x=1&y=&z#top");
		assertTrue(p.isValidUrl());
		assertEquals("user|www.shop.com|8080|/a/b/item.html|item.html|top",
				p.getId() + "|" + p.getHost() + "|" + p.getPort() + "|" + p.getPath() + "|" + p.getLastPath() + "|" + p.getHash());
		assertEquals("1", p.getQuery("x"));
		assertEquals("", p.getQuery("y"));
		// "z" has no '=', and only x and y are expected in the query list.
		assertEquals(2, p.getQueryList().size());
		assertFalse(new UrlParser("http://localhost/").isValidUrl());
		assertEquals("", new UrlParser("not a url").getHost());
		// A five-digit port is expected to be kept whole.
		assertEquals("10080", new UrlParser("http://www.shop.com:10080/a").getPort());
	}

	@Test
	public void numberFormatAddsCommasAndSurvivesALoneComma() {
		EditText et = new EditText(activity);
		NumberFormatViewManager m = new NumberFormatViewManager(et);
		// A lone comma is expected to clear.
		et.setText(",");
		assertEquals("", et.getText().toString());
		et.setText("1234567");
		assertEquals("1,234,567", et.getText().toString());
		assertEquals("1234567", m.getText());
		// A trailing non-digit is expected to be dropped, leaving the grouped number.
		et.setText("1,234,567x");
		assertEquals("1,234,567", et.getText().toString());
	}

	@Test
	public void tabFragmentManagerShowsTheSelectedTabsFragment() {
		FragmentActivity fa = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout frame = new FrameLayout(fa);
		frame.setId(View.generateViewId());
		fa.setContentView(frame);
		TabFragmentManager m = new TabFragmentManager(fa.getSupportFragmentManager(), frame.getId());
		final List<String> events = new ArrayList<>();
		m.setOnTabSelectedListener(new TabSelectManager.OnTabSelectedListener() {
			public void onTabSelect(int position) { events.add("select" + position); }
			public void onTabReselect(int position) { events.add("reselect" + position); }
		});
		Button tab0 = new Button(fa), tab1 = new Button(fa);
		Fragment f0 = new Fragment(), f1 = new Fragment();
		m.addTab(tab0, f0);
		m.addTab(tab1, f1);
		m.setCurrentTab(0);
		// Fragment commits are queued, so pending transactions run before isAdded is checked.
		fa.getSupportFragmentManager().executePendingTransactions();
		assertTrue(f0.isAdded());
		assertTrue(tab0.isSelected());
		tab1.performClick();
		fa.getSupportFragmentManager().executePendingTransactions();
		assertTrue(f1.isAdded());
		// Switching tabs is expected to detach the previous fragment rather than remove it.
		assertTrue(f0.isDetached());
		assertFalse(tab0.isSelected());
		assertSame(f1, m.getCurrentFragment());
		// Clicking the current tab fires reselect, not select.
		tab1.performClick();
		assertEquals("[select0, select1, reselect1]", events.toString());
	}

	@Test
	public void tabSelectManagerAddsChosenChildren() {
		LinearLayout group = new LinearLayout(activity);
		for (int i = 0; i < 3; i++) group.addView(new View(activity));
		TabSelectManager m = new TabSelectManager();
		// Of three children, two are expected to become tabs, and clicking the third child makes
		// it tab 1.
		m.addChildTabs(group, 2, 0);
		assertEquals(2, m.getSize());
		group.getChildAt(2).performClick();
		assertEquals(1, m.getCurrentTab());
		assertTrue(group.getChildAt(2).isSelected());
		assertFalse(group.getChildAt(0).isSelected());
	}

	private ImageView image(int w, int h) {
		ImageView iv = new ImageView(activity);
		iv.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		return iv;
	}

	@Test
	public void matchImageScalesSiblingsToOneHeightAndTheRootWidthKeepingMargins() {
		LinearLayout root = new LinearLayout(activity);
		root.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		ImageView a = image(100, 50), b = image(40, 40);
		root.addView(a);
		root.addView(b);
		((LinearLayout.LayoutParams) a.getLayoutParams()).rightMargin = 20;
		root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		new MatchImageManager().match(root);
		// a (2:1) and b (1:1) share height h, and a's 20 px margin fits within 300, so 3h = 280
		// and h ≈ 93; a takes 187 and b 93.
		assertEquals("300x93 187x93 93x93", root.getLayoutParams().width + "x" + root.getLayoutParams().height + " "
				+ a.getLayoutParams().width + "x" + a.getLayoutParams().height + " "
				+ b.getLayoutParams().width + "x" + b.getLayoutParams().height);
		assertEquals(ImageView.ScaleType.FIT_XY, b.getScaleType());
	}

	@Test
	public void searchViewManagerSearchesOnEnterButtonAndPause() {
		EditText et = new EditText(activity);
		activity.setContentView(et);
		final List<String> searched = new ArrayList<>();
		View button = new View(activity), clear = new View(activity);
		SearchViewManager m = new SearchViewManager(et).setSearchButton(button).setClearButton(clear);
		m.setOnSearchClickListener(new SearchViewManager.OnSearchClickListener() {
			public void onClick(String search) { searched.add(search); }
		});
		assertEquals(View.INVISIBLE, clear.getVisibility());
		// The padded text is expected to be searched as "shoes", and the clear button appears.
		m.setText(" shoes ");
		assertEquals(View.VISIBLE, clear.getVisibility());
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		m.setClearOnSearch(true);
		// The button searches "shoes" again and, with clear-on-search set, empties the field.
		button.performClick();
		assertEquals("", m.getText());
		assertEquals(View.INVISIBLE, clear.getVisibility());
		m.setClearOnSearch(false).setInstantSearch(0.5f);
		m.setText("bag");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// Typing within 0.5 s of "bag" restarts the wait, so only "bags" is searched after the
		// next 600 ms. Clearing then searches nothing.
		m.setText("bags");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		clear.performClick();
		assertEquals("", m.getText());
		assertEquals("[shoes, shoes, bags]", searched.toString());
	}

	@Test
	public void searchViewManagerDigitsOnly() {
		EditText et = new EditText(activity);
		new SearchViewManager(et).setDigitOnly();
		for (int code : new int[]{KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2}) {
			et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		// A is expected to be rejected, and 1 and 2 kept.
		assertEquals("12", et.getText().toString());
	}
}
