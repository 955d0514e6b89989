/*
 * Robolectric tests for DeviceUtil: each sets a device property through a shadow or a static
 * setter, then checks the matching DeviceUtil getter against the shared application context. One
 * test covers identifiers, phone number, model and OS version, and the other covers external
 * storage state and ringer modes.
 */
package com.quavalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.quavalio.android.util.DeviceUtilsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
	private final Context cx = RuntimeEnvironment.getApplication();

	@Test
	public void idsPhoneModelAndVersion() {
		// DeviceUtilsTest.fakeDevice must run first, after which the id getters are expected to
		// return its ANDROID_ID, IMEI and MAC constants.
		DeviceUtilsTest.fakeDevice(cx);
		assertEquals(DeviceUtilsTest.ANDROID_ID, DeviceUtil.getAndroidId(cx));
		assertEquals(DeviceUtilsTest.IMEI, DeviceUtil.getImei(cx));
		assertEquals(DeviceUtilsTest.MAC, DeviceUtil.getMacAddress(cx));

		TelephonyManager tm = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
		// The country code is removed: +82 followed by 1012345678 must come back as 01012345678,
		// +82 followed by 212345678 as 212345678, and a null line number must give null.
		shadowOf(tm).setLine1Number("+821012345678");
		assertEquals("01012345678", DeviceUtil.getPhoneNumberWithRemoveCountry(cx));
		shadowOf(tm).setLine1Number("+82212345678");
		assertEquals("212345678", DeviceUtil.getPhoneNumberWithRemoveCountry(cx));
		shadowOf(tm).setLine1Number(null);
		assertNull(DeviceUtil.getPhoneNumberWithRemoveCountry(cx));

		ShadowBuild.setModel("SM-T001");
		ShadowBuild.setVersionRelease("4.4.2");
		assertEquals("SM-T001 4.4.2", DeviceUtil.getDevice() + " " + DeviceUtil.getVersion());
	}

	@Test
	public void sdCardAndRingerModes() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(DeviceUtil.hasSDCard());
		// Only a fully mounted card counts, so read-only mounting must report no SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(DeviceUtil.hasSDCard());

		AudioManager am = (AudioManager) cx.getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(DeviceUtil.isVibrate(cx) && !DeviceUtil.isRinger(cx));
		am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertTrue(DeviceUtil.isSilent(cx));
		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertTrue(DeviceUtil.isRinger(cx));
	}
}
