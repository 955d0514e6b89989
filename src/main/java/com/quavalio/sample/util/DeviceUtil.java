/*
 * Reports device and app facts used when building requests: a persistent device ID, OS and app
 * version, UTC offset and UI language, plus a home-screen shortcut creator. getDeviceId caches its
 * result in preferences under a fixed key, so later calls skip the derivation. On the first call,
 * isFirstInstall decides between a freshly derived ID and the one DeviceUtils reports.
 */
package com.quavalio.sample.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quavalio.android.Prefs;
import com.quavalio.android.SystemUtil;
import com.quavalio.android.util.DeviceUtils;
import com.quavalio.sample.R;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceUtil {
	/**
	 * Preference key for the cached device ID; changing it makes existing installs derive the ID
	 * again.
	 */
	private final static String DEVICE_ID = "cocen_device_id";

	// Android OS 버전
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	// Device의 유니크한 키값
	public static String getDeviceId(final Context context) {
		// An empty string means no ID has been cached yet.
		String key = Prefs.getStringPref(context, DEVICE_ID);
		if (key.equals("")) {
			// A fresh install always gets a newly derived ID; an updated install uses the
			// library's ID unless it equals the fixed value checked below.
			if(isFirstInstall(context)){//최초 설치시 새로 발급
				key = getNewDeviceId(context);
			} else {
				key = DeviceUtils.getDeviceId(context);
				if (key.equals("02:00:00:00:00:00")) {
					key = getNewDeviceId(context);
				}
			}
			// Stored once, so later calls return this same value even if its inputs change.
			Prefs.setPref(context, DEVICE_ID, key);
		}
		
		return key;
	}
	
	/**
	 * 임의의 키 발급
	 */
	public static String getNewDeviceId(Context context){
		
		UUID uuid = null;
		final String androidId = DeviceUtils.getAndroidId(context);

		try {
			// Any Android ID except this one constant is hashed into a name-based UUID, so the
			// same ID always yields the same UUID. For that constant the IMEI is hashed instead,
			// or a random UUID is used when getImei returns null.
			if (!"9774d56d682e549c".equals(androidId)) {
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
			} else {
				final String deviceId = DeviceUtils.getImei(context);
				uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return uuid.toString();
		
	} 
	
	/**
	 * 앱이 최초로 설치된건지, 업데이트된건지 여부 확인
	 * @param context
	 * @return 최초설치이면 true, 업데이트이면 false
	 */
	public static boolean isFirstInstall(Context context){
    	boolean bIsFirstInstall = false;
    	
    	try {
    	    PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);                    

    	    // Equal timestamps mean the package was never updated; if the lookup fails the method
    	    // returns false.
    	    if (i.firstInstallTime == i.lastUpdateTime) {
    	        bIsFirstInstall = true; //최초 설치
    	    }

    	} catch (PackageManager.NameNotFoundException e) {
    	    e.printStackTrace();
    	}
    	
		return bIsFirstInstall;
    }

	public static String getAppVersionName(Context context) {

		// Returned unchanged if the package lookup throws.
		String versionName = "1.0.0";

		try {
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = i.versionName;
		} catch (PackageManager.NameNotFoundException e) { }

		return versionName;

	}

	public static int getAppVersionCode(Context context) {

		int versionCode = 0;

		try {
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = i.versionCode;
		} catch (PackageManager.NameNotFoundException e) { }

		return versionCode;

	}

	public static void createShortCut(Context context) {

		Intent intent = SystemUtil.getLaunchIntentForPackage(context, context.getPackageName());
		SystemUtil.installShortcut(context, context.getString(context.getApplicationInfo().labelRes), intent, R.drawable.app_icon);

	}

	public static String getGMT() {
		 TimeZone tz = TimeZone.getDefault(); 
	     Calendar cal = GregorianCalendar.getInstance(tz); 
		int offsetInMillis = tz.getOffset(cal.getTimeInMillis()); 
	       
		// For an offset of -12600000 ms, hours are -3 and minutes are -210 % 60 = -30; abs makes
		// both positive and the sign is added separately, giving "-03:30".
		String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60)); 
		offset = (offsetInMillis >= 0 ? "+" : "-") + offset; 
			return offset;
	}

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}





}
