package com.quavalio.android;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.quavalio.android.util.DeviceUtils;

/**
 * 디바이스 정보
 * 
 *
 */
public class DeviceUtil {

	/**
	 * 디스플레이 정보
	 * 
	 * @param cx
	 * @return
	 */
	public static Display getDisplay(Context cx) {
		// Uses the window service's default display, so the Context must be able to provide
		// WINDOW_SERVICE.
		return ((WindowManager) cx.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
	}

	
	/**
	 * 단말 IMEI (DEVICE UID)
	 * 
	 * @param cx
	 * @return
	 */
	public static String getImei(Context cx) {
		TelephonyManager telManager = (TelephonyManager) cx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the READ_PHONE_STATE permission and may return null.
		return telManager.getDeviceId();
	}
	
	/**
	 * 안드로이드 ID (DEVICE UID)
	 * 
	 * @param cx
	 * @return
	 */
	public static String getAndroidId(Context cx) {
		return DeviceUtils.getAndroidId(cx);
	}
	
	/**
	 * 맥주소
	 * 
	 * @param cx
	 * @return
	 */
	public static String getMacAddress(Context cx) {
		
		WifiManager wifiManager = (WifiManager)cx.getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		// With no Wi-Fi connection info, null is returned instead of an address.
		if(wInfo == null) {
			return null;
		}else {
			return wInfo.getMacAddress();
		}
	}

	/**
	 * 전화번호
	 * 일반 전화번호: 01012345678
	 * 국제 전화번호: +8210123456, 09012345678, 0312345678
	 * @param cx
	 * @return
	 */
	public static String getPhoneNumber(Context cx) {
		TelephonyManager telManager = (TelephonyManager) cx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The line number may be null or empty on devices or SIMs that do not expose it. Null is
		// handled by getPhoneNumberWithRemoveCountry.
		return telManager.getLine1Number();
	}
	/**
	 * 전화번호
	 * 국가번호를 삭제한다
	 * 일반 전화번호: 01012345678
	 * 국제 전화번호: 09012345678, 0312345678
	 * @param cx
	 * @return
	 */
	public static String getPhoneNumberWithRemoveCountry(Context cx) {
		String number = getPhoneNumber(cx);
		if(number == null) {
			return null;
		}else {
			if(number.startsWith("+")) {
				//+ 삭제
				number = number.substring(1);
			}
			// Example: "+821012345678" becomes "821012345678" and then "0" + "1012345678", giving
			// "01012345678". Other numbers starting with "82" just lose those two digits. Numbers
			// without the prefix pass through unchanged.
			if(number.startsWith("821")) {
				//0으로 변경
				number = "0"+number.substring(2);
			}else if(number.startsWith("82")) {
				//82 삭제
				number = number.substring(2);
			}
		}
		return number;
	}
	/**
	 * 디바이스 모델
	 * 
	 * @return
	 */
	public static String getDevice() {
		return Build.MODEL;
	}

	/**
	 * 안드로이드 버전
	 * 
	 * @return
	 */
	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * 안드로이드 버전 레벨
	 * 
	 * @return
	 */
	public static int getVersionLevel() {
		// This is the integer API level, unlike the release string from getVersion.
		return Build.VERSION.SDK_INT;
	}

	/**
	 * SDCARD 존재 여부
	 * 
	 * @return
	 */
	public static boolean hasSDCard() {
		// True only for MEDIA_MOUNTED. A read-only mount gives false.
		return Environment.getExternalStorageState().contentEquals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 폰의 벨소리 모드 정보
	 * 
	 * @param cx
	 * @return
	 */
	private static int getRingerMode(Context cx) {
		AudioManager am = (AudioManager) cx.getSystemService(Context.AUDIO_SERVICE);
		return am.getRingerMode();
	}
	/**
	 * 벨소리인가함수
	 * @param cx
	 * @return
	 */
	public static boolean isRinger(Context cx) {
		// The three ringer checks compare one mode value, so at most one of them is true.
		return (getRingerMode(cx) == AudioManager.RINGER_MODE_NORMAL);
	}
	/**
	 * 진동인가함수
	 * @param cx
	 * @return
	 */
	public static boolean isVibrate(Context cx) {
		return (getRingerMode(cx) == AudioManager.RINGER_MODE_VIBRATE);
	}
	/**
	 * 무음인가함수
	 * @param cx
	 * @return
	 */
	public static boolean isSilent(Context cx) {
		return (getRingerMode(cx) == AudioManager.RINGER_MODE_SILENT);
	}
}
