package com.quavalio.android.view;

import static org.junit.Assert.*;

import android.view.View;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The child stack, fed with views: under Robolectric 4.18.1 (SDK 35) LocalActivityManager cannot launch a child
 * activity (ActivityThread.performLaunchActivity asks the package service for the SDK sandbox package, which
 * Robolectric does not serve), so startActivity/changeActivity are covered through the addView/changeView they end in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

	public static class Group extends GroupActivity {
		@Override
		public GroupActivity getGroup() { return this; }
	}

	public static class Animated extends AnimatedGroupActivity {
		@Override
		public AnimatedGroupActivity getGroup() { return this; }
	}

	@Test
	public void childStack() {
		Group g = Robolectric.buildActivity(Group.class).setup().get();
		View a = new View(g), b = new View(g), c = new View(g);
		g.addView(a, "a");
		g.addView(b, "b");
		g.changeView(c, "c");
		assertEquals(2, g.size());
		assertSame(c, g.getLastView());
		g.addView(new View(g), "d");
		g.clearTop();
		assertEquals(1, g.size());
		assertSame(a, g.getLastView());
		g.addView(b, "b");
		g.onBackPressed();
		assertSame(a, g.getLastView());
		assertFalse(g.isFinishing());
		g.back();
		assertTrue(g.isFinishing());
	}

	/** Plays the running slide to its end, as drawing frames would. */
	private static void endSlide(ViewAnimator animator) {
		Transformation t = new Transformation();
		animator.getOutAnimation().getTransformation(0, t);
		animator.getOutAnimation().getTransformation(10000, t);
	}

	@Test
	public void animatedStackSlidesBetweenChildren() {
		Animated g = Robolectric.buildActivity(Animated.class).setup().get();
		View a = new View(g), b = new View(g), c = new View(g);
		g.addView(a, "a", false);
		ViewAnimator animator = (ViewAnimator) a.getParent();
		g.addView(b, "b");
		assertEquals(1, animator.getDisplayedChild());
		endSlide(animator);
		g.changeView(c, "c");
		assertEquals(3, animator.getChildCount());
		endSlide(animator);
		assertEquals(2, animator.getChildCount());
		assertSame(c, animator.getCurrentView());
		g.back();
		assertEquals(2, g.size());
		endSlide(animator);
		assertEquals(1, g.size());
		assertSame(a, animator.getCurrentView());
		g.addView(b, "b", false);
		g.addView(c, "c", false);
		g.clearTop();
		endSlide(animator);
		assertEquals(1, animator.getChildCount());
		g.back(false);
		assertTrue(g.isFinishing());
	}
}
