package com.quavalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
	private final Context cx = RuntimeEnvironment.getApplication();

	@Test
	public void androidIdIsReadFromSettings() {
		Settings.Secure.putString(cx.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e0b7d4c13");
		assertEquals("5f1c2a9e0b7d4c13", DeviceUtil.getAndroidId(cx));
	}

	@Test
	public void imeiMacPhoneModelAndVersion() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		assertEquals("356938035643809", DeviceUtil.getImei(cx));

		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("f0:1f:af:12:34:56");
		WifiManager wm = (WifiManager) cx.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setConnectionInfo(info);
		assertEquals("f0:1f:af:12:34:56", DeviceUtil.getMacAddress(cx));

		shadowOf(tm).setLine1Number("+821012345678");
		assertEquals("+821012345678", DeviceUtil.getPhoneNumber(cx));
		assertEquals("01012345678", DeviceUtil.getPhoneNumberWithRemoveCountry(cx));
		shadowOf(tm).setLine1Number("+82212345678");
		assertEquals("212345678", DeviceUtil.getPhoneNumberWithRemoveCountry(cx));
		shadowOf(tm).setLine1Number(null);
		assertNull(DeviceUtil.getPhoneNumberWithRemoveCountry(cx));

		ShadowBuild.setModel("SM-T001");
		ShadowBuild.setVersionRelease("4.4.2");
		assertEquals("SM-T001", DeviceUtil.getDevice());
		assertEquals("4.4.2", DeviceUtil.getVersion());
	}

	@Test
	public void sdCardAndRingerModes() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(DeviceUtil.hasSDCard());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(DeviceUtil.hasSDCard());

		AudioManager am = (AudioManager) cx.getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(DeviceUtil.isVibrate(cx));
		assertFalse(DeviceUtil.isRinger(cx));
		am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertTrue(DeviceUtil.isSilent(cx));
		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertTrue(DeviceUtil.isRinger(cx));
	}
}
