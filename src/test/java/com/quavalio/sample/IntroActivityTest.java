package com.quavalio.sample;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@Test
	public void startsWithSplashImage() {
		// A device always has an Android id; Robolectric's settings start without one.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e0b7d4c13");
		IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
		ImageView splash = (ImageView) activity.findViewById(R.id.splash_image);
		assertNotNull(splash);
		assertTrue(splash.isShown());
	}
}
