/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent (analytics service, not rebuilt): it only
 * keeps the session state that the app sets.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	private static String sApiKey;
	private static String sUserId;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		sApiKey = apiKey;
	}

	public static void onEndSession(Context context) {
		sApiKey = null;
	}

	public static void setUserId(String userId) {
		sUserId = userId;
	}

	/** The API key of the open session, or null. */
	public static String getSessionKey() {
		return sApiKey;
	}

	public static String getUserId() {
		return sUserId;
	}
}
