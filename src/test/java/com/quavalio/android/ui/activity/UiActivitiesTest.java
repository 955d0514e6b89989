/*
 * Robolectric tests for the library's activity, fragment, dialog and layout base classes. The test
 * subclasses build their views in code through content(), so typed lookups such as tvId and btId
 * can be checked for a hit, a missing id and a view of the wrong type. Other tests cover
 * IntroActivity's version label, its immediate, delayed and abandoned starts, messages and
 * requests that fragments send up to parent fragments and activities, the title wrappers that
 * place a title frame above the content, and HelpActivity's image pager with its dot indicator.
 */
package com.quavalio.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalio.android.CatchExceptionService;
import com.quavalio.android.R;
import com.quavalio.android.base.BaseLayout;
import com.quavalio.android.ui.TitleActivityLayout;
import com.quavalio.android.ui.ViewFinder;
import com.quavalio.android.ui.dialog.BaseDialog;
import com.quavalio.android.ui.dialog.BaseDialogFragment;
import com.quavalio.android.ui.fragment.BaseFragment;
import com.quavalio.android.ui.fragment.TitleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UiActivitiesTest {

	/**
	 * Fixed ids that content() and TestHelp assign with setId, so lookups have known targets.
	 */
	static final int TEXT = 0x7f0f0001, BUTTON = 0x7f0f0002, PAGER = 0x7f0f0003, DOTS = 0x7f0f0004;

	/** A text view and a button, the least a caller's layout needs for the typed lookups. */
	static View content(Context c) {
		LinearLayout root = new LinearLayout(c);
		TextView tv = new TextView(c);
		tv.setId(TEXT);
		Button bt = new Button(c);
		bt.setId(BUTTON);
		root.addView(tv);
		root.addView(bt);
		return root;
	}

	public static class TestIntro extends IntroActivity {
		/**
		 * Returning true makes the version label read "v1.0 TEST" instead of "v1.0".
		 */
		@Override
		public boolean isTest() { return true; }
	}

	@Test
	public void introShowsVersionAndStartsTheNextActivity() {
		TestIntro intro = Robolectric.buildActivity(TestIntro.class).setup().get();
		assertEquals("v1.0 TEST", ((TextView) intro.findViewById(R.id.version)).getText().toString());
		intro.setIntroImage(R.drawable.intro);
		assertEquals(R.drawable.intro, shadowOf(((ImageView) intro.findViewById(R.id.intro)).getDrawable()).getCreatedFromResId());
		intro.initLog("app", "crit");
		// initLog starts CatchExceptionService.
		assertEquals(CatchExceptionService.class.getName(), shadowOf(intro).getNextStartedService().getComponent().getClassName());

		// Without a delay, the next activity starts at once with NEW_TASK and CLEAR_TOP, and the
		// intro finishes.
		intro.startActivity(Activity.class);
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		assertTrue(intro.isFinishing());

		IntroActivity later = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertEquals("v1.0", ((TextView) later.findViewById(R.id.version)).getText().toString());
		Bundle extras = new Bundle();
		extras.putString("k", "v");
		// The float delay is in seconds. At 1.5 s nothing has started after 1400 ms, but by 1600
		// ms the activity has started with the extras.
		later.startActivity(Activity.class, extras, 1.5f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(later).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("v", shadowOf(later).getNextStartedActivity().getStringExtra("k"));
		assertTrue(later.isFinishing());

		IntroActivity third = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// The int overload takes whole seconds, and the start happens within 1 s of looper time.
		third.startActivity(Activity.class, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(third.isFinishing());
		assertNotNull(shadowOf(third).getNextStartedActivity());

		// Left with back before the delay ends: nothing starts afterwards.
		ActivityController<IntroActivity> left = Robolectric.buildActivity(IntroActivity.class).setup();
		left.get().startActivity(Activity.class, 1);
		left.get().onBackPressed();
		// The activity is paused, stopped and destroyed before the looper is advanced past the 1 s
		// delay.
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	public static class TestBaseActivity extends BaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The content is set after super.onCreate, so the base class is initialised before the
			// typed lookups are used.
			setContentView(content(this));
		}
	}

	public static class TestFragmentActivity extends BaseFragmentActivity {
		final List<String> received = new ArrayList<>();
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(content(this));
		}
		@Override
		public void receiveFromChildFragment(int sendCode, Object data) { received.add(sendCode + ":" + data); }
		@Override
		public Object responseChildFragment(int requestCode) { return "activity" + requestCode; }
	}

	public static class ParentFragment extends BaseFragment {
		Object got;
		@Override
		public void receiveFromChildFragment(int sendCode, Object obj) { got = sendCode + ":" + obj; }
		@Override
		public Object responseChildFragment(int requestCode) { return "parent" + requestCode; }
	}

	public static class TestDialogFragment extends BaseDialogFragment {
		@Override
		public View onCreateDialogView(LayoutInflater inflater) {
			// Returns null; the lookups below still find TEXT, so they search the view given to
			// setContentView.
			setContentView(content(getActivity()));
			return null;
		}
	}

	@Test
	public void typedLookupsGiveNullForAMissingIdOrAnotherType() {
		TestBaseActivity a = Robolectric.buildActivity(TestBaseActivity.class).setup().get();
		assertNotNull(a.tvId(TEXT));
		// tvId finds the Button because Button extends TextView, but btId on the TextView gives
		// null.
		assertNotNull(a.tvId(BUTTON));
		assertNull(a.btId(TEXT));
		assertNull(a.tvId(0x7f0f00ff));
		ViewFinder finder = new ViewFinder(content(a));
		assertNotNull(finder.btId(BUTTON));
		assertNull(finder.ivId(BUTTON));
		// BaseLayout inflates the given layout, in which intro is an ImageView.
		BaseLayout layout = new BaseLayout(a, R.layout.lib_intro_activity);
		assertNotNull(layout.ivId(R.id.intro));
		assertNull(layout.tvId(R.id.intro));

		BaseDialog dialog = new BaseDialog(a) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(content(getContext()));
			}
		};
		// Showing the dialog runs its onCreate, which sets the content searched below.
		dialog.show();
		assertNotNull(dialog.btId(BUTTON));
		assertNull(dialog.cbId(BUTTON));

		TestFragmentActivity fa = Robolectric.buildActivity(TestFragmentActivity.class).setup().get();
		assertNotNull(fa.tvId(TEXT));
		assertNull(fa.etId(TEXT));
		TestDialogFragment df = new TestDialogFragment();
		df.show(fa.getSupportFragmentManager(), "d");
		// Pending transactions are run so the dialog fragment's view exists before the lookups.
		fa.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(df.tvId(TEXT));
		assertNull(df.ivId(TEXT));
		// The message reaches the hosting activity's receiveFromChildFragment as "3:x".
		df.sendToParentActivity(3, "x");
		assertEquals("[3:x]", fa.received.toString());
		try {
			// A dialog fragment that was never shown has no view, and the lookup throws
			// IllegalStateException.
			new TestDialogFragment().tvId(TEXT);
			fail();
		} catch (IllegalStateException expected) { }
	}

	@Test
	public void fragmentsMessageTheirParents() {
		TestFragmentActivity fa = Robolectric.buildActivity(TestFragmentActivity.class).setup().get();
		ParentFragment parent = new ParentFragment();
		// commitNow attaches each fragment synchronously, so the parent links exist before any
		// messages are sent.
		fa.getSupportFragmentManager().beginTransaction().add(parent, "p").commitNow();
		BaseFragment child = new BaseFragment();
		parent.getChildFragmentManager().beginTransaction().add(child, "c").commitNow();
		child.sendToParentFragment(1, "a");
		assertEquals("1:a", parent.got);
		assertEquals("parent2", child.requestParentFragment(2));
		// requestParentActivity skips the parent fragment and asks the activity.
		assertEquals("activity4", child.requestParentActivity(4));
		// The one-argument send passes null as data, recorded as "5:null".
		parent.sendToParentActivity(5);
		assertEquals("[5:null]", fa.received.toString());
		try {
			// This fragment is attached directly to the activity, so it has no parent fragment and
			// the send throws IllegalStateException.
			parent.sendToParentFragment(6);
			fail();
		} catch (IllegalStateException expected) { }
		// A plain BaseFragment can take content directly, and the lookups then search it.
		child.setContentView(content(fa));
		assertNotNull(child.btId(BUTTON));
		assertNull(child.lvId(BUTTON));
	}

	static class Title extends TitleActivityLayout {
		Title(Context c) { super(c); }
		@Override
		protected int getTitleLayoutResource() { return R.layout.lib_intro_activity; }
	}

	/** The wrapper holds the title frame with the title view, then the content. */
	static void assertWrapped(View wrapper, View title, View content) {
		// The wrapper's first child is a FrameLayout that holds the title view, and its second
		// child is the content.
		ViewGroup frame = (ViewGroup) ((ViewGroup) wrapper).getChildAt(0);
		assertTrue(frame instanceof FrameLayout);
		assertSame(title, frame.getChildAt(0));
		assertSame(content, ((ViewGroup) wrapper).getChildAt(1));
	}

	public static class TestTitleActivity extends TitleActivity {
		View content;
		Title title;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(content = content(this));
			// The title is set after the content, and getContentView then returns the wrapper
			// rather than the content view.
			setTitleView(title = new Title(this));
		}
	}

	public static class TestTitleFragmentActivity extends TitleFragmentActivity {
		View content;
		Title title;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(content = content(this));
			setTitleView(title = new Title(this));
		}
	}

	public static class TestTitleFragment extends TitleFragment {
		View content;
		Title title;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			setContentView(content = content(getActivity()));
			setTitleView(title = new Title(getActivity()));
			// Returning getContentView gives the fragment manager the wrapper that holds both the
			// title and the content.
			return getContentView();
		}
	}

	@Test
	public void titleScreensWrapTheContentUnderTheTitle() {
		TestTitleActivity a = Robolectric.buildActivity(TestTitleActivity.class).setup().get();
		assertWrapped(a.getContentView(), a.title.getView(), a.content);
		// Lookups search through the wrapper down into the content.
		assertNotNull(a.btId(BUTTON));
		TestTitleFragmentActivity fa = Robolectric.buildActivity(TestTitleFragmentActivity.class).setup().get();
		assertWrapped(fa.getContentView(), fa.title.getView(), fa.content);
		TestTitleFragment f = new TestTitleFragment();
		fa.getSupportFragmentManager().beginTransaction().add(f, "t").commitNow();
		assertWrapped(f.getContentView(), f.title.getView(), f.content);
		assertNotNull(f.tvId(TEXT));
	}

	public static class TestHelp extends HelpActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			ViewPager pager = new ViewPager(this);
			pager.setId(PAGER);
			LinearLayout dots = new LinearLayout(this);
			dots.setId(DOTS);
			dots.addView(new TextView(this));
			root.addView(dots);
			root.addView(pager, new LinearLayout.LayoutParams(300, 300));
			setContentView(root);
			setViewPager(PAGER);
			// The first drawable marks the current page and the second marks the others, as the
			// swapped dots after setCurrentItem(1) show.
			setIndicator(DOTS, R.drawable.app_icon, R.drawable.noti_icon);
			addImage(R.drawable.intro);
			// Two addImage calls give the pager two pages.
			addImage(R.drawable.app_icon);
		}
	}

	private static int dot(HelpActivity a, int i) {
		// The dots layout already holds a TextView at index 0, so the indicator group HelpActivity
		// adds is child 1.
		ViewGroup indicator = (ViewGroup) ((ViewGroup) a.findViewById(DOTS)).getChildAt(1);
		return shadowOf(((ImageView) indicator.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void helpPagesImagesWithADotIndicator() {
		ActivityController<TestHelp> c = Robolectric.buildActivity(TestHelp.class).setup();
		TestHelp help = c.get();
		// isFirstShown is true until the activity is paused for the first time.
		assertTrue(help.isFirstShown());
		ViewPager pager = (ViewPager) help.findViewById(PAGER);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(R.drawable.app_icon, dot(help, 0));
		assertEquals(R.drawable.noti_icon, dot(help, 1));
		pager.setCurrentItem(1);
		assertEquals(R.drawable.noti_icon, dot(help, 0));
		assertEquals(R.drawable.app_icon, dot(help, 1));
		c.pause();
		assertFalse(help.isFirstShown());
	}
}
