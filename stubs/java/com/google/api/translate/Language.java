/*
 * Stand-in for the google-api-translate-java Language enum (its web service is gone).
 */
package com.google.api.translate;

public enum Language {
	AUTO_DETECT(""), ENGLISH("en"), KOREAN("ko"), JAPANESE("ja"), CHINESE("zh"), FRENCH("fr"), GERMAN("de"), SPANISH("es");

	private final String code;

	Language(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
