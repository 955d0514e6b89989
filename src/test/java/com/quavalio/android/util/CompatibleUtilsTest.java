/*
 * Checks the CompatibleUtils wrappers on one Robolectric View: setting a background, switching the
 * layer type between hardware and none, removing a global-layout listener, and generating view
 * ids. The steps run in order on the same view, and each is asserted right after its call.
 */
package com.quavalio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewTreeObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompatibleUtilsTest {

	@Test
	public void backgroundLayerListenerAndViewId() {
		View view = new View(RuntimeEnvironment.getApplication());
		ColorDrawable drawable = new ColorDrawable(0xff00ff00);
		CompatibleUtils.setBackground(view, drawable);
		assertSame(drawable, view.getBackground());
		CompatibleUtils.setHardwareAcceleration(view, true);
		assertEquals(View.LAYER_TYPE_HARDWARE, view.getLayerType());
		CompatibleUtils.setHardwareAcceleration(view, false);
		assertEquals(View.LAYER_TYPE_NONE, view.getLayerType());

		// A one-element array lets the lambda count calls, since a captured local must be
		// effectively final. The count ends at 1 because only the dispatch made before
		// removeOnGlobalLayoutListener reaches the listener.
		final int[] calls = {0};
		ViewTreeObserver.OnGlobalLayoutListener listener = () -> calls[0]++;
		view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		view.getViewTreeObserver().dispatchOnGlobalLayout();
		CompatibleUtils.removeOnGlobalLayoutListener(view, listener);
		view.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(1, calls[0]);

		assertNotEquals(CompatibleUtils.generateViewId(), CompatibleUtils.generateViewId());
	}
}
