/*
 * Exercises the library's custom widgets by building each directly against one resumed activity,
 * driving time by idling the main looper and recording callback order in a shared list. The
 * widgets are a search box with a clear button and enter callback, a fold panel moved by top
 * padding and a slide button, a GIF view, a scroll view that reports scroll phases, a pager with
 * one-way paging locks and a cover-flow gallery. JUnit makes a new instance per test method, so
 * the activity and the event list start fresh each time. The GIF and gallery tests enable one
 * shadow each through @Config and read back what it stored in static fields after drawing or
 * transforming.
 */
package com.quavalio.android.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalio.android.R;
import com.quavalio.android.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/**
	 * setup() runs the activity through create, start and resume, so views attached with
	 * setContentView get a live window and can lay out.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Listeners append strings here, and tests compare its toString, so both the order and the
	 * count of callbacks are checked, e.g. "[start, end]".
	 */
	private final List<String> events = new ArrayList<>();

	/**
	 * Down time, event time and meta state are all 0; only the action and coordinates matter to
	 * the widgets under test.
	 */
	static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void searchViewFromXmlClearsAndReportsEnter() {
		// Each attribute names a distinct resource or value, so every one read by the constructor
		// can be matched to its own assertion below.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.search_icon_src, "@drawable/app_icon")
				.addAttribute(R.attr.clear_btn_src, "@drawable/noti_icon")
				.addAttribute(R.attr.search_bg_src, "@drawable/intro")
				.addAttribute(R.attr.text_hint, "검색")
				.addAttribute(R.attr.text_color, "#ff0000").build();
		SearchView sv = new SearchView(activity, attrs);
		// The casts rely on the icon being child 0 and the clear button child 2 of the SearchView;
		// reordering its children breaks them.
		ImageView icon = (ImageView) sv.getChildAt(0);
		ImageButton clear = (ImageButton) sv.getChildAt(2);
		EditText et = sv.getEditText();
		assertEquals(R.drawable.app_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.noti_icon, shadowOf(clear.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.intro, shadowOf(sv.getBackground()).getCreatedFromResId());
		assertEquals("검색", et.getHint().toString());
		assertEquals(Color.RED, et.getCurrentTextColor());
		// A SearchView built without attributes falls back to the library's lib_search_icon.
		assertEquals(R.drawable.lib_search_icon,
				shadowOf(((ImageView) new SearchView(activity).getChildAt(0)).getDrawable()).getCreatedFromResId());

		// The clear button tracks the text: hidden while empty, shown after setText, and hidden
		// again once its click empties the field.
		assertEquals(View.INVISIBLE, clear.getVisibility());
		sv.setText("bag");
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", sv.getText().toString());
		assertEquals(View.INVISIBLE, clear.getVisibility());

		sv.setOnEnterListener(new SearchView.OnEnterListener() {
			public void onEnter(EditText view) { events.add(view.getText().toString()); }
		});
		// With auto-clear on, the listener still receives "shoes" and the field is emptied
		// afterwards, so the order is report first, then clear.
		sv.setAutoClear(true);
		sv.setText("shoes");
		// Both the down and the up of Enter are sent, yet the event list holds one entry, so the
		// pair produces a single report.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("[shoes]", events.toString());
		assertEquals("", sv.getText().toString());
	}

	/**
	 * onFinishInflate is called by hand because the view is not inflated from XML; the 100 px
	 * child height is what the folded padding of -100 is derived from, and the 100 ms idle lets
	 * posted layout work run.
	 */
	private FoldView fold(AttributeSet attrs, ViewGroup parent) {
		FoldView fv = new FoldView(activity, attrs);
		View child = new TextView(activity);
		fv.addView(child, new LinearLayout.LayoutParams(-1, 100));
		fv.onFinishInflate();
		parent.addView(fv);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return fv;
	}

	@Test
	public void foldViewFoldsUnfoldsAndDrags() throws Exception {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(root);
		// With slide_btn_src and no slide_btn id, FoldView makes its own Button from the drawable.
		final FoldView fv = fold(Robolectric.buildAttributeSet().addAttribute(R.attr.direction, "top")
				.addAttribute(R.attr.slide_btn_src, "@drawable/app_icon").build(), root);
		// Child 0 is the wrapper FoldView puts around the content; folding is its top padding set
		// to minus the content height, so 100 px gives -100.
		final ViewGroup wrapper = (ViewGroup) fv.getChildAt(0);
		assertTrue(fv.isFold());
		assertEquals(-100, wrapper.getPaddingTop());
		Button button = (Button) fv.getSlideButton();
		assertSame(button, wrapper.getChildAt(1));
		// Window focus is when an external button id would be resolved; with its own button the
		// same instance is kept.
		fv.onWindowFocusChanged(true);
		assertSame(button, fv.getSlideButton());

		// toggleFold(false) takes effect at once, with no animation to wait for.
		fv.toggleFold(false);
		assertFalse(fv.isFold());
		assertEquals(0, wrapper.getPaddingTop());

		fv.setOnToggleListener(new FoldView.OnToggleListener() {
			public void onStart() { events.add("start"); }
			public void onEnd() { events.add("end"); }
		});
		// setFold animates, so Wait.until polls until the listener reports onEnd before the
		// padding is checked.
		fv.setFold(true);
		Wait.until(() -> events.contains("end"));
		assertTrue(fv.isFold());
		assertEquals(-100, wrapper.getPaddingTop());

		// The drag moves the wrapper with the finger: from folded -100, a move from y 100 to 130
		// gives -100 + 30 = -70.
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 100));
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 130));
		assertEquals(-70, wrapper.getPaddingTop());
		// Releasing at y 160, 60 px into the drag, finishes by unfolding through an animation,
		// which adds the second start/end pair.
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 160));
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 160));
		Wait.until(() -> !fv.isFold());
		Wait.until(() -> events.size() == 4);
		assertEquals(0, wrapper.getPaddingTop());
		assertEquals("[start, end, start, end]", events.toString());

		// A tap folds through the click alone; the release starts no second animation.
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
		Wait.until(() -> fv.isFold());
		// The tap's click adds a third start/end pair and nothing more.
		Wait.until(() -> events.size() >= 6);
		assertEquals("[start, end, start, end, start, end]", events.toString());
	}

	@Test
	public void foldViewFindsItsButtonOutsideAndStopsAtTheRoot() throws Exception {
		LinearLayout root = new LinearLayout(activity);
		activity.setContentView(root);
		Button outside = new Button(activity);
		outside.setId(R.id.version);
		root.addView(outside);
		// is_fold false makes the panel start open.
		final FoldView fv = fold(Robolectric.buildAttributeSet().addAttribute(R.attr.slide_btn, "@id/version")
				.addAttribute(R.attr.is_fold, "false").build(), root);
		assertFalse(fv.isFold());
		fv.onWindowFocusChanged(true);
		assertSame(outside, fv.getSlideButton());
		// Clicking the found button toggles the fold, closing the open panel.
		outside.performClick();
		Wait.until(() -> fv.isFold());

		// R.id.intro exists as a resource but no view carries it, so the search reaches the root
		// and leaves the button null rather than failing.
		FoldView lost = fold(Robolectric.buildAttributeSet().addAttribute(R.attr.slide_btn, "@id/intro").build(), root);
		lost.onWindowFocusChanged(true);
		assertNull(lost.getSlideButton());
	}

	/** Robolectric decodes no GIF: this stands in for the platform's decoder, a 1 s movie of 20x10 that keeps the last time set. */
	@Implements(Movie.class)
	public static class GifDecoder {
		/**
		 * The stream is ignored; a Movie is made through its hidden long-argument constructor, so
		 * any resource opens as the 20 px wide, 1000 ms movie.
		 */
		@Implementation
		protected static Movie decodeStream(InputStream is) {
			return ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
		}
		/**
		 * Existence of the path is all that is checked, so a missing path yields null and leaves
		 * the view without a movie.
		 */
		@Implementation
		protected static Movie decodeFile(String path) {
			return new File(path).exists() ? decodeStream(null) : null;
		}
		@Implementation
		protected int duration() { return 1000; }
		@Implementation
		protected int width() { return 20; }
		/**
		 * Static, so it holds whatever the most recent setTime passed, across all views, and is
		 * read at the end of the GIF test.
		 */
		static int time;
		@Implementation
		protected boolean setTime(int t) { time = t; return true; }
	}

	/** Records how far back the camera pushes each child. */
	@Implements(Camera.class)
	public static class DepthCamera {
		/**
		 * Holds the depth of the latest translate only, so each read reflects the child
		 * transformed last.
		 */
		static float z;
		@Implementation
		protected void translate(float x, float y, float depth) { z = depth; }
	}

	/**
	 * The first draw starts or continues playback at the current clock; after the idle advances it
	 * by ms, the second draw sets the movie time for the new moment.
	 */
	private void playFor(GIFAnimateView v, long ms) {
		v.draw(new Canvas());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		v.draw(new Canvas());
	}

	@Test
	@Config(shadows = GifDecoder.class)
	public void gifLoadsRepeatsAndStops() throws Exception {
		GIFAnimateView v = new GIFAnimateView(activity);
		// Both the asset and the file are missing, so no movie is set and the AT_MOST 100 width
		// measures 0.
		v.setMovieFromAsset("none.gif");
		v.setMovieFromFile("none.gif");
		v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		assertEquals(0, v.getMeasuredWidth());
		// The raw resource goes through decodeStream, so measuring now gives the shadow's width of
		// 20.
		v.setMovieFromResource(R.raw.site_no);
		v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		assertEquals(20, v.getMeasuredWidth());
		// An empty temp file is enough because decodeFile only checks that the path exists.
		File gif = File.createTempFile("anim", ".gif");
		gif.deleteOnExit();
		v.setMovieFromFile(gif.getPath());
		// 3500 ms is three and a half runs of the 1000 ms movie; the default style is still
		// animating.
		playFor(v, 3500);
		assertTrue(v.isAnimating());

		// Auto-hide plays one run from the reset count: at 900 ms it is still inside the 1000 ms
		// duration, and 200 ms later, at 1100, it has stopped.
		v.setStyle(GIFAnimateView.STYLE_AUTO_HIDE);
		v.resetCount();
		playFor(v, 900);
		assertTrue(v.isAnimating());
		playFor(v, 200);
		assertFalse(v.isAnimating());

		v.setMovieFromFile(gif.getPath());
		// In manual style a click during play leaves the view not holding, playback still ends
		// after one run (900 + 200 ms), and a further click starts it again.
		v.setStyle(GIFAnimateView.STYLE_MANUAL);
		playFor(v, 1500);
		assertTrue(v.isAnimating());
		v.performClick();
		assertFalse(v.isHolding());
		playFor(v, 900);
		playFor(v, 200);
		assertFalse(v.isAnimating());
		v.performClick();
		assertTrue(v.isAnimating());

		// Endless repeat from a reset count; 500 ms of play sets the movie time to 500.
		v.setRepeatCount(GIFAnimateView.REPEAT_INFINITY, true);
		v.resetCount();
		playFor(v, 500);
		assertEquals(500, GifDecoder.time);
	}

	@Test
	public void scrollViewReportsStartScrollAndEnd() {
		// Built with null attributes, so only code defaults apply.
		CustomScrollView sv = new CustomScrollView(activity, null);
		sv.setOnScrollViewListener(new CustomScrollView.OnScrollViewTouchslopListener() {
			public void onScrollStart(int x, int y) { events.add("start" + y); }
			public void onScrollStartTouchSlop(int x, int y) { events.add("slopStart" + y); }
			public void onScrollTouchSlop(int movedX, int movedY, int x, int y) { events.add("slop" + movedY); }
			public void onScrollEndTouchSlop(int x, int y) { events.add("slopEnd" + y); }
		});
		// The first change reports start with y 5; the jump to 40 opens touch-slop tracking with
		// movedY 40 - 5 = 35, the next step reports 45 - 40 = 5, and slopEnd45 comes only after
		// the 100 ms quiet idle.
		sv.onScrollChanged(0, 5, 0, 0);
		sv.onScrollChanged(0, 40, 0, 5);
		sv.onScrollChanged(0, 45, 0, 40);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("[start5, slopStart40, slop35, slop5, slopEnd45]", events.toString());
		// A single nudge ends too, so the next one reports a new start.
		sv.onScrollChanged(0, 46, 0, 45);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// No idle comes before this change, yet it is reported as a new start.
		sv.onScrollChanged(0, 47, 0, 46);
		assertEquals("[start5, slopStart40, slop35, slop5, slopEnd45, start46, start47]", events.toString());
	}

	@Test
	public void viewPagerPagingCanBeDisabledOneWayOrBoth() {
		CustomViewPager pager = new CustomViewPager(activity, null);
		// Three plain views, enough for the pager to have pages on both sides once idle lets it
		// populate.
		pager.setAdapter(new PagerAdapter() {
			public int getCount() { return 3; }
			public boolean isViewFromObject(View view, Object object) { return view == object; }
			public Object instantiateItem(ViewGroup container, int position) {
				View v = new View(activity);
				container.addView(v);
				return v;
			}
		});
		activity.setContentView(pager);
		shadowOf(Looper.getMainLooper()).idle();
		// With paging off, onTouchEvent returns false for the down; on again, it returns true.
		pager.setPagingEnable(false);
		assertFalse(pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 10)));
		pager.setPagingEnable(true);
		assertTrue(pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 10)));

		// Left paging disabled: after a down at x 100, a finger move right to 160 is turned into
		// ACTION_CANCEL on the same event object, while a move left to 40 keeps ACTION_MOVE.
		pager.setLeftPagingDisable();
		pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 10));
		MotionEvent right = touch(MotionEvent.ACTION_MOVE, 160, 10);
		pager.onTouchEvent(right);
		assertEquals(MotionEvent.ACTION_CANCEL, right.getAction());
		pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 10));
		MotionEvent left = touch(MotionEvent.ACTION_MOVE, 40, 10);
		pager.onTouchEvent(left);
		assertEquals(MotionEvent.ACTION_MOVE, left.getAction());

		// The right-side lock acts in onInterceptTouchEvent too: a leftward move from 100 to 40 is
		// cancelled in place.
		pager.setRightPagingDisable();
		pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 10));
		left = touch(MotionEvent.ACTION_MOVE, 40, 10);
		pager.onInterceptTouchEvent(left);
		assertEquals(MotionEvent.ACTION_CANCEL, left.getAction());
	}

	@Test
	@Config(shadows = DepthCamera.class)
	public void coverFlowPushesSideChildrenBack() {
		CoverFlowGallery gallery = new CoverFlowGallery(activity);
		gallery.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
		// A 300 px wide gallery puts its centre at x 150, the reference for each child's distance.
		activity.setContentView(gallery, new ViewGroup.LayoutParams(300, 100));
		shadowOf(Looper.getMainLooper()).idle();
		View selected = gallery.getSelectedView();
		Transformation t = new Transformation();
		// The selected child sits at the centre, still gets a matrix transformation, and the
		// camera pushes it back by about 0.
		assertTrue(gallery.getChildStaticTransformation(selected, t));
		assertEquals(Transformation.TYPE_MATRIX, t.getTransformationType());
		assertEquals(0f, DepthCamera.z, 0.01f);
		View side = gallery.getChildAt(gallery.getChildCount() - 1);
		gallery.getChildStaticTransformation(side, t);
		// rate is the child centre's distance from 150 in child widths; a child centred at 270 and
		// 100 wide gives 1.2, so a depth of 240 is expected from rate times 200, within 1 px.
		float rate = Math.abs((side.getLeft() + side.getWidth() / 2 - 150f) / side.getWidth());
		assertTrue(rate > 0.5f);
		assertEquals(rate * 200, DepthCamera.z, 1f);
	}
}
