/*
 * Checks the Animations builder. The duration, start offset and interpolator set on one instance
 * are applied to every animation it creates. The tests also check the type each getter returns,
 * and the first frame of some animations on a 100×100 view. Unsupported pivot or direction options
 * yield null. The start helper reads the first frame by pinning the start time to 0 and sampling
 * at the start offset, where the interpolated fraction is 0.
 */
package com.quavalio.android.animation;

import static org.junit.Assert.*;

import android.graphics.Matrix;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationsTest {

	/** The matrix values (scale x, translate x, scale y, translate y) at the animation's start, on a 100x100 view. */
	private static String start(Animation a) {
		// initialize needs the view and parent sizes so that relative pivots and offsets turn into
		// pixels; both are 100×100 here.
		a.initialize(100, 100, 100, 100);
		Transformation t = new Transformation();
		a.setStartTime(0);
		// Sampling at the start offset, with start time 0, gives the very first frame, before any
		// movement.
		a.getTransformation(a.getStartOffset(), t);
		float[] v = new float[9];
		t.getMatrix().getValues(v);
		return v[Matrix.MSCALE_X] + "," + v[Matrix.MTRANS_X] + "," + v[Matrix.MSCALE_Y] + "," + v[Matrix.MTRANS_Y] + "," + t.getAlpha();
	}

	@Test
	public void buildersShareTheOptions() {
		// Each setter returns the same instance, so the options chain and then apply to every
		// getter called afterwards.
		Animations an = new Animations().setDuration(500).setStartOffset(30).setInterpolator(Animations.INTERPOLATOR_BOUNCE);
		Animation[] all = {
				an.getFadeInAnimation(), an.getZoomOutAnimation(), an.getTranslateInAnimaion(Animations.TO_TOP),
				an.getTranslateOutAnimaion(Animations.TO_LEFT, 0.5f), an.getResizeInAnimation(Animations.PIVOT_TOP),
				an.getResizeOutAnimation(Animations.VERTICAL, 0.5f), an.getRotateAnimation(Animations.PIVOT_CENTER, 0, 90)};
		Class<?>[] types = {AlphaAnimation.class, ScaleAnimation.class, TranslateAnimation.class, TranslateAnimation.class,
				ScaleAnimation.class, ScaleAnimation.class, RotateAnimation.class};
		for (int i = 0; i < all.length; i++) {
			assertEquals(types[i], all[i].getClass());
			assertEquals(500, all[i].getDuration());
			assertEquals(30, all[i].getStartOffset());
			assertTrue(all[i].getInterpolator() instanceof BounceInterpolator);
		}
		// Fade-in starts fully transparent with an identity matrix.
		assertEquals("1.0,0.0,1.0,0.0,0.0", start(all[0]));
		// Translate-in with TO_TOP starts one full view height, 100 px, below its resting place.
		assertEquals("1.0,0.0,1.0,100.0,1.0", start(all[2]));
		// Resize-in starts at height 0; a translation of 100 means the pivot is at y = 100,
		// because scaling by 0 about p moves by p × (1 − 0).
		assertEquals("1.0,0.0,0.0,100.0,1.0", start(all[4]));
		// These options are not handled by these builders, so null comes back instead of an
		// animation.
		assertNull(an.getResizeInAnimation(Animations.PIVOT_CENTER));
		assertNull(an.getRotateAnimation(Animations.HORIZONTAL, 0, 90));
		// A builder with no setDuration call uses Animations.DURATION.
		assertEquals(Animations.DURATION, new Animations().getFadeOutAnimation().getDuration());
	}

	@Test
	public void mergeAnimationPutsAllInOneSet() {
		Animations an = new Animations();
		Animation merged = an.mergeAnimation(an.getFadeInAnimation(), an.getZoomInAnimation());
		// Both animations end up as children of a single AnimationSet.
		assertEquals(2, ((AnimationSet) merged).getAnimations().size());
	}
}
