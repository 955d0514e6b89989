/*
 * Stand-in for the google-api-translate-java Translate class (its web service is gone): no
 * translation can be had, so the text comes back as it went in; the languages asked for are kept.
 */
package com.google.api.translate;

public final class Translate {
	private static String sReferrer;
	private static Language sLastTarget;

	private Translate() {
	}

	public static void setHttpReferrer(String referrer) {
		sReferrer = referrer;
	}

	public static String execute(String text, Language from, Language to) throws Exception {
		if (sReferrer == null) {
			throw new IllegalStateException("referrer not set");
		}
		sLastTarget = to;
		return text;
	}

	/** The target language of the last request, or null. */
	public static Language getLastTarget() {
		return sLastTarget;
	}
}
