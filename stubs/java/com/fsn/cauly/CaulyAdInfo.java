/*
 * Stand-in for the Cauly ad SDK's CaulyAdInfo (ad service, not rebuilt): holds the app code.
 */
package com.fsn.cauly;

public class CaulyAdInfo {
	final String appCode;

	CaulyAdInfo(String appCode) {
		this.appCode = appCode;
	}
}
