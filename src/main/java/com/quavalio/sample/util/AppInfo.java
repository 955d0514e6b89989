/*
 * Constants shared across the app: custom-scheme URL strings, HTTP endpoint bases that HttpUtils
 * extends with device_id and site_no query parameters, the main site root, and keys for stored
 * preferences. Every member is a public static final String, so the class holds no changing state.
 */
package com.quavalio.sample.util;

public class AppInfo {
	
	// for Google Play 앱 상세페이지 열기
	public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";


	// KEY : FLURRY에서 발급 받은 키값
	public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";

	public static final String SCHEME_FACEBOOK = "https://m.facebook.com/";
	
	public static final String SCHEME_ISP = "ispmobile";
	
	public static final String SCHEME_OPTION = "everyone://option";
	
	public static final String SCHEME_PUSH = "everyone://push";
	
	public static final String SCHEME_BACK = "everyone://back";
	
	public static final String SCHEME_FORWARD = "everyone://forward";
	
	public static final String SCHEME_HOME = "everyone://home";
	
	public static final String SCHEME_CATEGORY = "everyone://category";
	
	public static final String SCHEME_CLOSE = "everyone://close";
	
	/**
	 * Each API base ends in a slash, and HttpUtils appends the query string directly after it, so
	 * removing the slash changes the requested path.
	 */
	public static final String APP_INIT = "http://m.storefront.example/api/init/";
	
	public static final String APP_CATEGORY = "http://m.storefront.example/api/category/";

	public static final String APP_OPTION = "http://m.storefront.example/api/option/";
	
	public static final String APP_PUSH = "http://m.storefront.example/api/push/";
	
	public static final String APP_PUSH_AGREE = "http://m.storefront.example/api/pushalert/";
	
	public static final String APP_BOTTOM = "http://m.storefront.example/api/bottom/";
	
	
	public static final String MAIN = "http://m.storefront.example";

	// for preference
	public static final String PREF_APP_MAIN_URL = "PREF_APP_MAIN_URL";
	public static final String PREF_APP_PUSH = "PREF_APP_PUSH";
	public static final String PREF_APP_SHOTCUT = "PREF_APP_SHOTCUT";
	public static final String PREF_CAULY_ON = "PREF_CAULY_ON";
	public static final String PREF_IS_PUSH_CONFIRM = "PREF_IS_PUSH_CONFIRM";

	
}
