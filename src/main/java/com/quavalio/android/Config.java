package com.quavalio.android;

/**
 * 설정값
 * 
 *
 */
public class Config {
	/**
	 * 디버깅 값 (true or false)
	 * true: 개발 모드, false: 릴리즈(배포) 모드
	 */
	public static boolean DEBUG = false;
}
