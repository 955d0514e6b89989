package com.quavalio.android.util;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quavalio.android.Util;

import java.io.File;
import java.util.UUID;

/**
 * {@link android.telephony.TelephonyManager} 의 간단한 연동을 위한 유틸리티 클래스 <p/>
 * 
 */
public class DeviceUtils {

	/**
	 * IMEI 값을 가져온다.
	 * @param context
	 * @return
	 */
	public static String getImei(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getDeviceId();
	}
	
	/**
	 * MAC 어드레스를 얻는다.
	 * @param context
	 * @return
	 */
	public static String getMacAddress(Context context) {
		Util.checkPermission(context, "android.permission.ACCESS_WIFI_STATE");
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		return (wifiInfo!=null) ? wifiInfo.getMacAddress() : null;
	}
	
	/**
	 * 안드로이드 ID 값을 가져온다.
	 * @param context
	 * @return
	 */
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
	}
	
	/**
	 * UUID 를 가져온다.
	 * @param context
	 * @return
	 */
	public static String getUuid(Context context) {
		String uuid = "";
		File id = new File(context.getFilesDir(), "uuid");
		if(id.exists()) {
			uuid = FileUtils.readFile(id.getAbsolutePath());
		}
		// A new random UUID is written when the file is missing or empty, so later calls return
		// the same value for as long as the app's files remain.
		if(!id.exists() || uuid==null || uuid.equals("")) {
			uuid = UUID.randomUUID().toString();
			FileUtils.createFile(id.getAbsolutePath(), uuid);
		}
		return uuid;
	}
	
	/**
	 * IMEI 값을 가져오거나 이 값이 없으면 MAC 주소나 안드로이드 아이디 값을 가져온다.
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		// Each source is tried in turn only while the previous one gave null or an empty string:
		// IMEI, MAC address, Android ID, then the stored UUID.
		String imei = getImei(context);
		if(imei==null || imei.equals("")) {
			imei = getMacAddress(context);
		}
		if(imei==null || imei.equals("")) {
			imei = getAndroidId(context);
		}
		if(imei==null || imei.equals("")) {
			imei = getUuid(context);
		}
		return imei;
	}
	
	/**
	 * IMEI, MAC 주소, 안드로이드 ID 값을 조합한 고유 UUID 를 가져온다.
	 * @param context
	 * @return
	 */
	public static String getComplexId(Context context) {
		String imei = getImei(context);
		String mac = getMacAddress(context);
		String androidId = getAndroidId(context);
		// The Android ID hash forms the most significant 64 bits, and the IMEI and MAC hashes
		// together form the least significant 64 bits. A missing value hashes to 0.
		UUID uuid = new UUID((long)(androidId != null ? androidId.hashCode() : 0),
				((long)(imei != null ? imei.hashCode() : 0) << 32) | ((mac != null ? mac.hashCode() : 0) & 0xFFFFFFFFL)
		);
		return uuid.toString();
	}
	
	/**
	 * 핸드폰 번호를 가져온다.
	 * @param context
	 * @return
	 */
	public static String getPhoneNumber(Context context) {
		return getPhoneNumber(context, false);
	}
	
	public static String getPhoneNumber(Context context, boolean removeCountryCode) {
		TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String retStr = telMan.getLine1Number();
		// When the telephony service reports no number, the result is null even if
		// removeCountryCode is set.
		if(retStr == null) return null;
		
		if(removeCountryCode) {
			if(retStr.startsWith("+")) retStr = retStr.substring(1);
			// Example: "+821012345678" loses the "+", then the leading "82" becomes "0", giving
			// "01012345678".
			if(retStr.startsWith("821")) {
				retStr = "0" + retStr.substring(2);
			} else if(retStr.startsWith("82")) {
				retStr = retStr.substring(2);
			}
		}
		return retStr;
		
	}
	
	/**
	 * 단말 이름을 가져온다.
	 * @return
	 */
	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}
	
	/**
	 * 안드로이드 OS 버전을 가져온다.
	 * @return
	 */
	public static String getAndroidVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * 안드로이드 OS API 버전을 가져온다.
	 * @return
	 */
	public static int getAndroidVersionLevel() {
		return android.os.Build.VERSION.SDK_INT;
	}
	/**
	 * SD카드가 있는지 확인한다.
	 * @return
	 */
	public static boolean hasSDCard() {
		// Only a read-write mount counts, so a card mounted read-only returns false.
		if( Environment.getExternalStorageState().contentEquals(Environment.MEDIA_MOUNTED) ) {
			return true;
		} else {
			return false;
		}
	}
	
	private static int getRingerMode(Context context) {
		AudioManager audioManager =(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getRingerMode();
	}
	
	public static boolean isRinger(Context context) {
		return (getRingerMode(context)==AudioManager.RINGER_MODE_NORMAL);
	}
	
	public static boolean isVibrate(Context context) {
		return (getRingerMode(context)==AudioManager.RINGER_MODE_VIBRATE);
	}
	
	public static boolean isSilent(Context context) {
		return (getRingerMode(context)==AudioManager.RINGER_MODE_SILENT);
	}
}
