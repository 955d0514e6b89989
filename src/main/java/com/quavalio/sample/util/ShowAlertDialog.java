/*
 * Builds AlertDialog.Builder instances without showing them: one takes a given title and message,
 * and the other turns a WebViewClient error code into a localized message with an OK button. The
 * caller must still call show() or create() on the returned builder.
 */
package com.quavalio.sample.util;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.webkit.WebViewClient;

import com.quavalio.sample.R;

public class ShowAlertDialog {

	public static AlertDialog.Builder showAlarmDialog(Context context, String title, String message) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
	}

	/**
	 * WebView 오류 코드(WebViewClient.ERROR_*)를 알려주는 대화상자
	 */
	public static AlertDialog.Builder showErrorAlert(Activity activity, int errorCode) {
		int message;
		// Host-lookup, connect and timeout codes get their own string, and any other code falls
		// back to the generic page error; the raw code is appended in brackets in every case.
		switch (errorCode) {
			case WebViewClient.ERROR_HOST_LOOKUP:
				message = R.string.error_host_lookup;
				break;
			case WebViewClient.ERROR_CONNECT:
				message = R.string.error_connect;
				break;
			case WebViewClient.ERROR_TIMEOUT:
				message = R.string.error_timeout;
				break;
			default:
				message = R.string.error_page;
				break;
		}
		return new AlertDialog.Builder(activity).setTitle(R.string.web_error)
				.setMessage(activity.getString(message) + " (" + errorCode + ")")
				.setPositiveButton(R.string.ok, null);
	}
}
