/*
 * Checks GroupActivity, which keeps keyed child activities in a stack and shows the current
 * child's decor view as its content. Also checks AnimatedGroupActivity, which holds child views in
 * a ViewAnimator and slides between them. Group and Animated return themselves as the group. Child
 * activity classes are registered with the shadow package manager before being started, and
 * ShadowSandboxAuthority answers the sandbox check so starts can proceed. The animated test steps
 * each slide to its end by hand, because pending stack changes wait for the running slide.
 */
package com.quavalio.android.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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

	public static class First extends Activity {}
	public static class Second extends Activity {}

	/** The host's SDK sandbox check, which asks a package service Robolectric does not serve: an app's own activity is never a sandbox activity. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) { return false; }
	}

	/** The child whose decor view the group shows. */
	private static Class<?> shown(Group g) {
		Activity child = g.getCurrentActivity();
		// The first child of the content frame must be that child's decor view, showing that the
		// group actually displays it.
		assertSame(child.getWindow().getDecorView(), ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0));
		return child.getClass();
	}

	@Test
	@Config(shadows = ShadowSandboxAuthority.class)
	public void childActivitiesStackChangeAndClear() {
		Group g = Robolectric.buildActivity(Group.class).setup().get();
		// Without these entries, the package manager cannot resolve First and Second when the
		// group starts them.
		shadowOf(g.getPackageManager()).addActivityIfNotPresent(new ComponentName(g, First.class));
		shadowOf(g.getPackageManager()).addActivityIfNotPresent(new ComponentName(g, Second.class));
		g.startActivity("a", First.class);
		g.startActivity("b", Second.class);
		assertEquals(Second.class, shown(g));
		// changeActivity replaces the top child b with c, so the size stays 2, and pressing back
		// returns to a.
		g.changeActivity("c", First.class);
		assertEquals(2, g.size());
		assertSame(g.getActivity("c"), g.getCurrentActivity());
		g.onBackPressed();
		assertSame(g.getActivity("a"), g.getCurrentActivity());
		assertEquals(First.class, shown(g));
		g.startActivity("b", Second.class);
		g.startActivity("c", First.class);
		// clearTop keeps only the first child a. A later back with a single child finishes the
		// group itself.
		g.clearTop();
		assertEquals(1, g.size());
		assertNull(g.getActivity("b"));
		assertNull(g.getActivity("c"));
		assertSame(g.getActivity("a"), g.getCurrentActivity());
		assertEquals(First.class, shown(g));
		assertFalse(g.isFinishing());
		g.back();
		assertTrue(g.isFinishing());
	}

	/** Plays the running slide to its end, as drawing frames would. */
	private static void endSlide(ViewAnimator animator) {
		// A sample at time 0 starts the out-animation, and a sample at 10000 ms lies past its end,
		// so it finishes.
		Transformation t = new Transformation();
		animator.getOutAnimation().getTransformation(0, t);
		animator.getOutAnimation().getTransformation(10000, t);
	}

	@Test
	@Config(shadows = ShadowSandboxAuthority.class)
	public void animatedStackSlidesBetweenChildren() {
		Animated g = Robolectric.buildActivity(Animated.class).setup().get();
		View a = new View(g), b = new View(g), c = new View(g);
		// a is added without a slide, and b with one, so b is displayed at index 1 while that
		// slide runs.
		g.addView(a, "a", false);
		ViewAnimator animator = (ViewAnimator) a.getParent();
		g.addView(b, "b");
		assertEquals(1, animator.getDisplayedChild());
		endSlide(animator);
		// During changeView's slide the old view stays, making three children. When the slide ends
		// the replaced view is removed, leaving two with c current.
		g.changeView(c, "c");
		assertEquals(3, animator.getChildCount());
		endSlide(animator);
		assertEquals(2, animator.getChildCount());
		assertSame(c, animator.getCurrentView());
		// back starts a slide, but the size drops only once that slide ends.
		g.back();
		assertEquals(2, g.size());
		// While the back slide runs, clearTop without animation waits like every other change.
		animator.getOutAnimation().getTransformation(0, new Transformation());
		g.clearTop(false);
		assertEquals(2, g.size());
		endSlide(animator);
		assertEquals(1, g.size());
		assertSame(a, animator.getCurrentView());
		// After an animated clearTop over a, b and c finishes its slide, only one view is left.
		g.addView(b, "b", false);
		g.addView(c, "c", false);
		g.clearTop();
		endSlide(animator);
		assertEquals(1, animator.getChildCount());
		shadowOf(g.getPackageManager()).addActivityIfNotPresent(new ComponentName(g, First.class));
		// Child activities started without animation join the same stack. clearTop(false) removes
		// them and shows a again, and back(false) on the sole entry finishes the group.
		g.startActivity("b", new Intent(g, First.class), false);
		g.startActivity("c", new Intent(g, First.class), false);
		g.clearTop(false);
		assertNull(g.getActivity("b"));
		assertNull(g.getActivity("c"));
		assertSame(a, animator.getCurrentView());
		g.back(false);
		assertTrue(g.isFinishing());
	}
}
