/*
 * Builds the request URLs and parameter sets sent to the app's API, each tagged with the cached
 * device ID and the site number from TextFileReader, and downloads images as Bitmaps. The four URL
 * builders differ only in the AppInfo base they prefix. nugunaHttp puts the same two values into
 * an Http parameter object instead.
 */
package com.quavalio.sample.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavalio.android.http.Http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	public static String getCategory(Context context) {
		// Values are concatenated without URL encoding, and the site number is not trimmed here,
		// unlike in nugunaHttp.
		return AppInfo.APP_CATEGORY + "?device_id=" + DeviceUtil.getDeviceId(context) + "&site_no=" + TextFileReader.getSiteNumber(context);
	}

	public static String getPushInfo(Context context) {
		return AppInfo.APP_PUSH + "?device_id=" + DeviceUtil.getDeviceId(context) + "&site_no=" + TextFileReader.getSiteNumber(context);
	}

	public static String getOption(Context context) {
		return AppInfo.APP_OPTION + "?device_id=" + DeviceUtil.getDeviceId(context) + "&site_no=" + TextFileReader.getSiteNumber(context);
	}
	public static String getBottom(Context context) {
		return AppInfo.APP_BOTTOM + "?device_id=" + DeviceUtil.getDeviceId(context) + "&site_no=" + TextFileReader.getSiteNumber(context);
	}
	public static Http nugunaHttp(Context context){
		// site_no is trimmed before it is put, so surrounding whitespace is dropped.
		return new Http().put("device_id", DeviceUtil.getDeviceId(context))
				.put("site_no", TextFileReader.getSiteNumber(context).trim());
	}

	public static Bitmap getBitmapFromURL(String strURL) {
		Bitmap myBitmap;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(strURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			// decodeStream returns null for data it cannot decode, so callers get null both for
			// that and for I/O failures.
			myBitmap = BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			myBitmap = null;
			e.printStackTrace();
		} finally {
			if (connection != null) {
				// Runs in finally, so the connection is released whether decoding succeeded or an
				// exception was thrown.
				connection.disconnect();
			}
		}
		return myBitmap;
	}
}
