/*
 * Checks DeviceUtils on a faked Robolectric device whose telephony, Wi-Fi and secure-settings
 * services report fixed identifiers. fakeDevice grants the phone-state permission and installs an
 * IMEI, a MAC address and an Android id. The @Before method runs it before every test and keeps
 * the returned WifiInfo so a test can clear the MAC later. The id tests then blank these sources
 * one at a time to walk the fallback order, and the other tests cover phone-number cleanup,
 * storage state and ringer mode.
 */
package com.quavalio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
	/**
	 * These are the exact strings the fake device reports. Tests compare results, and hash codes
	 * of these strings, against them.
	 */
	public static final String IMEI = "356938035643809";
	public static final String MAC = "f0:1f:af:12:34:56";
	public static final String ANDROID_ID = "5f1c2a9e0b7d4c13";
	private final Context cx = RuntimeEnvironment.getApplication();
	private final TelephonyManager tm = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
	/**
	 * This is the same WifiInfo the WifiManager returns, so clearing its MAC changes what
	 * DeviceUtils reads.
	 */
	private WifiInfo wifi;

	/** A device with an IMEI, a MAC address and an Android id; DeviceUtilTest uses it too. */
	public static WifiInfo fakeDevice(Context cx) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress(MAC);
		shadowOf((WifiManager) cx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		Settings.Secure.putString(cx.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		return wifi;
	}

	@Before
	public void device() {
		wifi = fakeDevice(cx);
	}

	@Test
	public void deviceIdFallsBackFromImeiToMacToAndroidIdToUuid() {
		assertEquals(IMEI, DeviceUtils.getDeviceId(cx));
		// Each blanked source moves getDeviceId on to the next one. An empty IMEI gives the MAC, a
		// null MAC gives the Android id, and a null Android id gives a generated UUID.
		shadowOf(tm).setDeviceId("");
		assertEquals(MAC, DeviceUtils.getDeviceId(cx));
		shadowOf(wifi).setMacAddress(null);
		assertEquals(ANDROID_ID, DeviceUtils.getDeviceId(cx));
		Settings.Secure.putString(cx.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		String uuid = DeviceUtils.getDeviceId(cx);
		// Round-tripping through UUID.fromString shows the result is a canonical UUID. getUuid
		// returning the same value, and the uuid file under the files directory, show that the
		// value is stored.
		assertEquals(uuid, UUID.fromString(uuid).toString());
		assertEquals(uuid, DeviceUtils.getUuid(cx));
		assertTrue(new File(cx.getFilesDir(), "uuid").isFile());
	}

	@Test
	public void complexIdKeepsImeiHashInHighHalf() {
		// The asserts read the UUID as hashes. The whole most significant long equals the Android
		// id's hash. The upper 32 bits of the least significant long hold the IMEI hash, and the
		// lower 32 bits hold the MAC hash. With no IMEI and no MAC, the least significant long is
		// 0.
		UUID id = UUID.fromString(DeviceUtils.getComplexId(cx));
		assertEquals(ANDROID_ID.hashCode(), id.getMostSignificantBits());
		assertEquals(IMEI.hashCode(), (int) (id.getLeastSignificantBits() >>> 32));
		assertEquals(MAC.hashCode(), (int) id.getLeastSignificantBits());

		shadowOf(tm).setDeviceId(null);
		shadowOf(wifi).setMacAddress(null);
		id = UUID.fromString(DeviceUtils.getComplexId(cx));
		assertEquals(ANDROID_ID.hashCode(), id.getMostSignificantBits());
		assertEquals(0, id.getLeastSignificantBits());
	}

	@Test
	public void phoneNumberWithCountryCodeRemoved() {
		// A leading +82 becomes 0, so +821012345678 gives 01012345678. A number without that
		// prefix comes back unchanged.
		shadowOf(tm).setLine1Number("+821012345678");
		assertEquals("01012345678", DeviceUtils.getPhoneNumber(cx, true));
		shadowOf(tm).setLine1Number("0212345678");
		assertEquals("0212345678", DeviceUtils.getPhoneNumber(cx, true));
	}

	@Test
	public void sdCardAndRinger() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(DeviceUtils.hasSDCard());
		((AudioManager) cx.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertTrue(DeviceUtils.isSilent(cx) && !DeviceUtils.isVibrate(cx) && !DeviceUtils.isRinger(cx));
	}
}
