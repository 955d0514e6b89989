/*
 * Exercises Viewer, a gallery that moves one item per fling and forwards touches to a
 * ViewerTouchImageView, along with the image view's pinch zoom, panning, edge paging and
 * double-tap zoom. The helpers build two-finger events on a fixed line, a 100x100 image in a
 * 200x200 view that logs each onZoom report, one-finger strokes sent through dispatchTouchEvent,
 * and manual frame steps for the gallery's scroller. Robolectric's clock moves only when a test
 * advances it, except in the double-tap test, which waits in real time for the zoom animation.
 */
package com.quavalio.android.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.quavalio.android.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Each onZoom report from image(), in order, recording the reported isDefaultSize flag.
	 */
	private final List<Boolean> zooms = new ArrayList<>();

	/** Two fingers on the line y=100 at x0 and x1. */
	static MotionEvent pinch(int action, float x0, float x1) {
		MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		// Without this line both pointers would keep the default id 0, so the two fingers would be
		// indistinguishable.
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		c[0].x = x0;
		c[1].x = x1;
		c[0].y = c[1].y = 100;
		return MotionEvent.obtain(0, 0, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A 100x100 image in a 200x200 view. */
	private ViewerTouchImageView image() {
		ViewerTouchImageView iv = new ViewerTouchImageView(activity);
		iv.layout(0, 0, 200, 200);
		iv.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		iv.setOnZoomListener(new TouchImageView.ImageZoomListener() {
			public void onZoom(boolean isDefaultSize) { zooms.add(isDefaultSize); }
		});
		return iv;
	}

	/** Lets the gallery's scroll run frame by frame; idling would spin, as its clock stands still. */
	private static void frames() {
		// 200 steps of 10 ms give 2 seconds of simulated time, and each step runs one queued
		// main-looper task.
		for (int i = 0; i < 200; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	private long vibrated() {
		return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	@Test
	public void viewerMovesOneItemPerFlingAndPinchZoomsTheImage() {
		Viewer viewer = new Viewer(activity);
		viewer.setAdapter(new BaseAdapter() {
			public int getCount() { return 3; }
			public Object getItem(int i) { return i; }
			public long getItemId(int i) { return i; }
			public View getView(int i, View convert, ViewGroup parent) {
				View v = new View(activity);
				v.setLayoutParams(new Gallery.LayoutParams(240, 80));
				return v;
			}
		});
		activity.setContentView(viewer, new ViewGroup.LayoutParams(300, 100));
		shadowOf(Looper.getMainLooper()).idle();
		// A fling from x=200 to x=100 at -3000 px/s advances exactly one item, to position 1.
		viewer.onFling(ViewsTest.touch(MotionEvent.ACTION_DOWN, 200, 50), ViewsTest.touch(MotionEvent.ACTION_MOVE, 100, 50), -3000, 0);
		frames();
		assertEquals(1, viewer.getSelectedItemPosition());
		viewer.next();
		frames();
		// A next from the last of the three items leaves the selection at 2. By this point the
		// vibrator has run for 300 ms in total.
		viewer.next();
		assertEquals(2, viewer.getSelectedItemPosition());
		assertEquals(300, vibrated());
		// Two prev calls followed by frames move back only one item, to position 1.
		viewer.prev(60000);
		viewer.prev(60000);
		frames();
		assertEquals(1, viewer.getSelectedItemPosition());

		ViewerTouchImageView iv = image();
		viewer.setTouchImageView(iv);
		// The first finger is at x=50, and the second joins at 150. Both then spread to 0 and 200,
		// doubling the 100-pixel gap. The width rate becomes 2, and a false, non-default-size zoom
		// is reported.
		viewer.onTouchEvent(ViewsTest.touch(MotionEvent.ACTION_DOWN, 50, 100));
		viewer.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 150));
		viewer.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 0, 200));
		assertEquals(2f, iv.getMatrixValue()[TouchImageView.WIDTH_RATE], 0.01f);
		assertFalse(iv.isDefaultSize());
		assertEquals(Boolean.FALSE, zooms.get(zooms.size() - 1));
	}

	@Test
	public void imagePagesOnlyAtItsEdge() {
		ViewerTouchImageView iv = image();
		assertFalse(iv.onTouch(iv, ViewsTest.touch(MotionEvent.ACTION_DOWN, 100, 100)));
		iv.onTouch(iv, ViewsTest.touch(MotionEvent.ACTION_UP, 100, 100));
		// Spreading from 50/150 to -50/250 widens the gap from 100 to 300, zooming the image past
		// the 200-pixel view so isOverScreen holds. The next down on the zoomed image is consumed.
		iv.onTouch(iv, pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 150));
		iv.onTouch(iv, pinch(MotionEvent.ACTION_MOVE, -50, 250));
		iv.onTouch(iv, pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -50, 250));
		assertTrue(iv.isOverScreen());
		assertTrue(iv.onTouch(iv, ViewsTest.touch(MotionEvent.ACTION_DOWN, 500, 100)));
		iv.onTouch(iv, ViewsTest.touch(MotionEvent.ACTION_MOVE, 660, 100));
		assertFalse(iv.onTouch(iv, ViewsTest.touch(MotionEvent.ACTION_UP, 600, 100)));

		// A new small image shows at its own size, centred; a full-screen fit keeps no old pan.
		iv.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
		// The 50x50 image sits at scale 1 with x = (200-50)/2 = 75. The full-screen fit scales by
		// 200/50 = 4 and puts x at 0.
		assertEquals(1f, iv.getMatrixValue()[TouchImageView.WIDTH_RATE], 0f);
		assertEquals(75f, iv.getMatrixValue()[TouchImageView.POS_X], 0f);
		iv.setDefaultSize(TouchImageView.SIZE_FULLSCREEN);
		iv.setFullScreenImagePit();
		assertEquals(4f, iv.getMatrixValue()[TouchImageView.WIDTH_RATE], 0f);
		assertEquals(0f, iv.getMatrixValue()[TouchImageView.POS_X], 0f);
	}

	/** One finger's stroke along y=400, dispatched to the viewer as the screen gives it. */
	private static void stroke(Viewer viewer, float... xs) {
		// Advancing a second first gives each stroke a fresh down time, apart from the previous
		// one. Moves follow at 20 ms steps, and the up comes 20 ms after the last move.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 400, 0));
		for (int i = 1; i < xs.length; i++) {
			viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, xs[i], 400, 0));
		}
		float last = xs[xs.length - 1];
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * xs.length, MotionEvent.ACTION_UP, last, 400, 0));
	}

	@Test
	public void zoomedPhotoAtItsLeftEdgePagesBack() {
		final Viewer viewer = new Viewer(activity);
		viewer.setAdapter(new BaseAdapter() {
			public int getCount() { return 4; }
			public Object getItem(int i) { return i; }
			public long getItemId(int i) { return i; }
			public View getView(int i, View convert, ViewGroup parent) {
				ViewerTouchImageView page = new ViewerTouchImageView(activity);
				page.setLayoutParams(new Gallery.LayoutParams(480, 800));
				page.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
				return page;
			}
		});
		viewer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				viewer.setTouchImageView((ViewerTouchImageView) view);
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		activity.setContentView(viewer, new ViewGroup.LayoutParams(480, 800));
		// Selecting item 1 and running frames fires onItemSelected, which hands that page to the
		// viewer as its touch image view.
		viewer.setSelection(1);
		frames();
		ViewerTouchImageView page = viewer.mTouchImageView;
		assertSame(viewer.getSelectedView(), page);

		long t = SystemClock.uptimeMillis();
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 190, 400, 0));
		// offsetLocation moves pinch's y=100 down to 400, so both fingers share the first finger's
		// line. Spreading them from 190/290 to 140/340 doubles the 100-pixel gap to 200, giving
		// the width rate of 2.
		MotionEvent down = pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 190, 290);
		down.offsetLocation(0, 300);
		viewer.dispatchTouchEvent(down);
		MotionEvent move = pinch(MotionEvent.ACTION_MOVE, 140, 340);
		move.offsetLocation(0, 300);
		viewer.dispatchTouchEvent(move);
		MotionEvent up = pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 340);
		up.offsetLocation(0, 300);
		viewer.dispatchTouchEvent(up);
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 140, 400, 0));
		assertEquals(2f, page.getMatrixValue()[TouchImageView.WIDTH_RATE], 0.01f);

		// The first rightward stroke only pans the zoomed page until its left edge reaches x=0, so
		// item 1 stays selected. The second stroke, starting at that edge, pages back to item 0.
		stroke(viewer, 80, 200, 300, 400);
		assertEquals(0f, page.getMatrixValue()[TouchImageView.POS_X], 0f);
		assertEquals(1, viewer.getSelectedItemPosition());
		stroke(viewer, 80, 200, 300, 400);
		frames();
		assertEquals(0, viewer.getSelectedItemPosition());
	}

	@Test
	public void doubleTapZoomsInAndBackOut() throws Exception {
		final ViewerTouchImageView iv = image();
		// Down, up, down at one spot form a double tap. The zoom runs on real time, so the test
		// polls until the width rate passes 2.4, waits 100 ms, toggles the zoom back and polls for
		// the default size.
		iv.onTouch(iv, ViewsTest.touch(MotionEvent.ACTION_DOWN, 100, 100));
		iv.onTouch(iv, ViewsTest.touch(MotionEvent.ACTION_UP, 100, 100));
		iv.onTouch(iv, ViewsTest.touch(MotionEvent.ACTION_DOWN, 100, 100));
		Wait.until(() -> iv.getMatrixValue()[TouchImageView.WIDTH_RATE] > 2.4f);
		Thread.sleep(100);
		iv.zoomAnimation(TouchImageView.ZOOM_TOGGLE, null);
		Wait.until(() -> iv.isDefaultSize());
		// The last report must be true, meaning default size again, and an earlier false report
		// must exist from zooming in.
		Wait.until(() -> zooms.get(zooms.size() - 1));
		assertTrue(zooms.contains(false));
	}
}
