/*
 * Stand-in for the GCM client library's GCMRegistrar (the push service cannot be had here).
 * register/unregister hand the app's own receiver a REGISTRATION intent, as the push service
 * would; the registration id is kept in the app's preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFS = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8");
		}
	}

	public static void checkManifest(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
			throw new IllegalStateException("No receiver allowed to receive " + ACTION_REGISTRATION);
		}
	}

	public static void register(Context context, String... senderIds) {
		String seed = context.getPackageName() + ":" + String.join(",", senderIds) + ":" + UUID.randomUUID();
		String regId = "APA91" + UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
		context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
				.addCategory(context.getPackageName()).putExtra("registration_id", regId));
	}

	public static void unregister(Context context) {
		context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
				.addCategory(context.getPackageName()).putExtra("unregistered", context.getPackageName()));
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
