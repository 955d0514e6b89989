/*
 * Stand-in for the Crittercism crash-reporting SDK (reporting service, not rebuilt): it only
 * keeps the app id it was started with.
 */
package com.crittercism.app;

import android.content.Context;

public final class Crittercism {
	private static String sAppId;

	private Crittercism() {
	}

	public static void init(Context context, String appId) {
		sAppId = appId;
	}

	public static String getAppId() {
		return sAppId;
	}
}
