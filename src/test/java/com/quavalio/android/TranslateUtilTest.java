/*
 * Checks TranslateUtil's speech input and translation under Robolectric. Speech input starts only
 * when some activity answers the recognize-speech intent. Translation takes its target language
 * from the default Locale at call time, not when the util is built. The tests change the
 * process-wide default Locale, so tearDown restores the one captured when the test instance was
 * created. Each call's requested language is read back through Translate.getLastTarget, and the
 * asynchronous translateTask is awaited with Wait.until.
 */
package com.quavalio.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;

import com.google.api.translate.Language;
import com.google.api.translate.Translate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TranslateUtilTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own activity, already
	 * driven through setup() to a resumed state.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final Locale locale = Locale.getDefault();

	@After
	public void tearDown() {
		// Without this, a Korean, Japanese or "sv" default would leak into every later test in the
		// same JVM.
		Locale.setDefault(locale);
	}

	@Test
	public void voiceRecognitionNeedsRecognizer() {
		new TranslateUtil(activity).voiceRecognition();
		// At this point nothing resolves ACTION_RECOGNIZE_SPEECH, so voiceRecognition shows a
		// toast instead of starting anything.
		assertEquals("Recognizer not present", ShadowToast.getTextOfLatestToast());

		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "com.example.voice";
		recognizer.activityInfo.name = "Recognizer";
		// Registering a ResolveInfo makes the package manager report an activity for the speech
		// intent.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		TranslateUtil util = new TranslateUtil(activity);
		util.voiceRecognition();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
		assertEquals(TranslateUtil.VOICE_RECOGNITION_REQUEST_CODE, started.requestCode);

		Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("hello", "yellow")));
		// getRecognitionValues hands back the whole EXTRA_RESULTS list, and getRecognitionValue
		// gives only its first entry.
		assertEquals("[hello, yellow]", util.getRecognitionValues(data).toString());
		assertEquals("hello", util.getRecognitionValue(data));
	}

	@Test
	public void translateTargetsDeviceLanguage() throws Exception {
		Locale.setDefault(Locale.KOREA);
		TranslateUtil util = new TranslateUtil(activity);
		assertEquals("hello", util.translate("hello"));
		assertEquals(Language.KOREAN, Translate.getLastTarget());

		// The util was built under KOREA, so the JAPANESE target checked below shows that the
		// Locale is read again on each call.
		Locale.setDefault(Locale.JAPAN);
		final String[] got = new String[2];
		util.translateTask("hello", "tag1", (result, tag) -> { got[0] = result; got[1] = tag; });
		// The callback may come from another thread or a main-looper post, so the test polls
		// instead of asserting at once.
		Wait.until(() -> got[0] != null);
		assertEquals("[hello, tag1]", Arrays.toString(got));
		assertEquals(Language.JAPANESE, Translate.getLastTarget());

		// A language the translator lacks leaves the text as it was.
		Locale.setDefault(new Locale("sv"));
		assertEquals("hej", util.translate("hej"));
		// The last target is still JAPANESE, so no translate request was made for the unsupported
		// language.
		assertEquals(Language.JAPANESE, Translate.getLastTarget());
		// The three-argument form ignores the default Locale and uses the target it is given.
		assertEquals("hej", util.translate("hej", Language.AUTO_DETECT, Language.FRENCH));
		assertEquals(Language.FRENCH, Translate.getLastTarget());
	}
}
