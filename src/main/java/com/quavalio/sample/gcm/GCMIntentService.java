/*
 * Handles push messages and token registration. onMessage reads the title, content and image URL
 * from extras and builds a notification whose sound or vibration follows stored settings and the
 * device ring mode. onRegistered decides whether a new token goes to the server, using the stored
 * token and a registration type that setRegType records and that is reset to OTHER after each
 * registration. requestServer posts the token with the site id read from a raw resource.
 */
package com.quavalio.sample.gcm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.quavalio.android.Echo;
import com.quavalio.android.Prefs;
import com.quavalio.android.gcm.GCMBaseIntentService;
import com.quavalio.android.http.Http;
import com.quavalio.android.manager.AlarmSoundManager;
import com.quavalio.android.manager.NotificationBuildManager;
import com.quavalio.android.util.DeviceUtils;
import com.quavalio.sample.R;
import com.quavalio.sample.ui.WebViewActivity;
import com.quavalio.sample.util.DeviceUtil;
import com.quavalio.sample.util.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	public static final String TYPE_START = "START";
	public static final String TYPE_ALARM = "ALARM";
	public static final String TYPE_OTHER = "OTHER";
	public static final String GCM_RELOAD_KEY = "GCM_RELOAD_KEY";

	@Override
	protected void onMessage(Context context, Intent intent) {
		Echo.i(this, "onMessage " + intent.getExtras().toString());

		// Messages are handled only on API level 8 (FROYO) or higher.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

			String img_url;
			String title;
			String content;

			// Each field prefers the "data."-prefixed extra key and falls back to the bare key.
			if(intent.hasExtra("data.img_file")){
				img_url = intent.getStringExtra("data.img_file");
			}else{
				img_url = intent.getStringExtra("img_file");
			}

			if(intent.hasExtra("data.title")){
				title = intent.getStringExtra("data.title");
			}else{
				title = intent.getStringExtra("title");
			}

			if(intent.hasExtra("data.content")){
				content = intent.getStringExtra("data.content");
			}else{
				content = intent.getStringExtra("content");
			}

			imageNotifycation(context, img_url, title, content);

		}

	}

	private void imageNotifycation(Context context, String img_url, String title, String content) {
		NotificationBuildManager notificationManager = new NotificationBuildManager(context);

		// If the stored sound id is 9999 or the device is silent, the notification has neither
		// sound nor vibration. Otherwise, id 9998 or vibrate mode gives vibration without sound,
		// and any other case uses the stored sound URI.
		if (new AlarmSoundManager(context).getUriId() != 9999 && !DeviceUtils.isSilent(this)) {
			if (new AlarmSoundManager(context).getUriId() == 9998 || DeviceUtils.isVibrate(this)) {
				notificationManager.setVibrator(true);
				notificationManager.setSound(null);
			} else {
				notificationManager.setSound(new AlarmSoundManager(context).getUri());
			}
		} else {
			notificationManager.setVibrator(false);
			notificationManager.setSound(null);
		}

		// A null bitmap leaves the notification in its normal style; only a fetched image turns on
		// the big-picture style.
		Bitmap notiImage = HttpUtils.getBitmapFromURL(img_url);

		if (notiImage != null) {
			notificationManager.setUseBigStyle(true, notiImage);
		}

		// The extra lets WebViewActivity tell that it was opened from a notification.
		Intent i = new Intent(context, WebViewActivity.class);
		i.putExtra("IS_PUSH_CLICK", true);
		notificationManager.show(R.drawable.noti_icon, content, title, content, i);

	}

	@Override
	protected boolean setUseNotification(Intent intent) {
		// Returns false for every intent.
		return false; // if true use nofitication or false not.
	}

	@Override
	protected String getAppID() {
		String appId = "";
		InputStream inputStream = getResources().openRawResource(R.raw.site_no);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		try {
			// Copies the resource one byte at a time until read returns -1.
			for (int i = inputStream.read(); i != -1; i = inputStream.read()) {
				byteArrayOutputStream.write(i);
			}

			appId = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// trim drops surrounding whitespace such as a trailing newline in the resource. An I/O
		// error before decoding yields an empty string.
		return appId.trim();
	}

	@Override
	protected String getServerURL() {
		return "http://m.shopapp.example/api/pushalert/";
	}

	@Override
	protected int getNofiticationIcon() {
		return 0;
	}

	@Override
	protected String getNofiticationTitle() {
		return null;
	}

	@Override
	protected String getNofiticationContent() {
		return null;
	}

	@Override
	protected Intent getNofiticationIntent(Context context) {
		return null;
	}

	/**
	 * This method can be overrided to implement custom http parameter.
	 */
	@Override
	protected void onPreHttpRequest(Context context, Http http) {

	}

	/**
	 * This method can be overrided to implement a own check result.
	 */
	@Override
	protected boolean checkResult(String result) {
		boolean ret = false;
		// Only text wrapped in braces is parsed. Null, non-object text, or malformed JSON gives
		// false.
		if (result != null && result.startsWith("{") && result.endsWith("}")) {
			try {
				JSONObject jobj = new JSONObject(result);
				// Success requires a "result" key whose value is true; a missing key gives false.
				if (jobj.has("result") && jobj.getBoolean("result")) {
					ret = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	private static final String REG_TIME_PREF = "reg_time_pref";
	private static final String REG_TYPE_PREF = "reg_type_pref";
	private static final String REG_ID_PREF = "reg_id_pref";

	@Override
	protected void onRegistered(Context context, String regId) {

		String beforeRegId = Prefs.getStringPref(context, REG_ID_PREF);

		// Sending is skipped for a null or empty token, or for an unchanged token unless the type
		// is START. For example, an ALARM-triggered registration that returns the stored token is
		// not resent.
		if (regId == null || regId.equals("") || (regId.equals(beforeRegId) && !getRegType(context).equals(TYPE_START))) {
			Echo.d("@ regid send server interrupt - " + getRegType(context) + " " + getRegTime(context));
		} else {
			super.onRegistered(context, regId);

			// The token is stored only after it is handed to the base implementation, so the next
			// comparison uses it.
			Prefs.setPref(context, REG_ID_PREF, regId);
			Echo.d("@ regid send server " + getRegType(context) + " " + getRegTime(context));
			Echo.d("@ regid - " + regId);
		}

		// Runs on both paths, so each registration starts again from OTHER unless setRegType is
		// called first.
		setRegType(context, TYPE_OTHER);
	}

	public static void setRegType(Context context, String type) {

		Prefs.setPref(context, REG_TYPE_PREF, type);

		// START and ALARM record a timestamp such as 2020.01.31 13:05:09; OTHER clears the time.
		if (!TYPE_OTHER.equals(type)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			String time = sdf.format(new Date(Calendar.getInstance().getTimeInMillis()));
			Prefs.setPref(context, REG_TIME_PREF, time);
		} else {
			Prefs.setPref(context, REG_TIME_PREF, "");
		}
	}

	public static String getRegType(Context context) {

		// Defaults to OTHER when no type has been stored.
		return Prefs.getStringPref(context, REG_TYPE_PREF, TYPE_OTHER);
	}

	public static String getRegTime(Context context) {

		return Prefs.getStringPref(context, REG_TIME_PREF);
	}

	public static final String PUSH_FIRST_SEND = "PUSH_FIRST_SEND";

	@Override
	public void requestServer(final Context context, final String regId, final boolean isReg) {
		Http http = new Http();

		// Nothing is posted when isReg is false.
		if (isReg) {
			http.put("site_no", getAppID()).put("os", "Android").put("device_id", DeviceUtil.getDeviceId(context)).put("token", regId);

			// alert_set is sent only while PUSH_FIRST_SEND holds a non-empty value.
			if (!Prefs.getStringPref(context, PUSH_FIRST_SEND, "").equals("")) {
				http.put("alert_set", Prefs.getStringPref(context, PUSH_FIRST_SEND));
			}

			http.postTask(getServerURL(), new Http.HttpTaskListener() {

				@Override
				public void onPreExecute() {

				}

				@Override
				public void onPostExecute(String result) {

					if(checkResult(result)){
						// Clearing the value after a successful reply means alert_set goes with
						// only one successful request.
						if (!Prefs.getStringPref(context, PUSH_FIRST_SEND, "").equals("")) {
							Prefs.setPref(context, PUSH_FIRST_SEND, "");
						}

						if (!isReg) {
							GCMManager.setUse(context, isReg);
						}
					}

				}

			});
		}
	}

}
