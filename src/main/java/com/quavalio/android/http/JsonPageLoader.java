/*
 * Pairs a PageLoader for a URL with a new JsonConverter and forwards extract settings and the
 * leftover object to it; the casts rely on that converter being the one set in the constructor.
 */
package com.quavalio.android.http;

import android.app.Activity;
import android.view.View;

import com.quavalio.android.list.PageAdapter;

import org.json.JSONObject;

public class JsonPageLoader extends PageLoader<JSONObject> {

	public JsonPageLoader(Activity activity, PageAdapter<JSONObject> pageAdapter, String url) {
		this(activity, pageAdapter, url, null);
	}

	public JsonPageLoader(Activity activity, PageAdapter<JSONObject> pageAdapter, String url, View loadingView) {
		super(activity, pageAdapter, new JsonConverter(), url, loadingView);
	}

	public void setExtractObject(String... extractNames) {
		((JsonConverter) mBaseHttpConverter).setExtractObject(extractNames);
	}

	public JSONObject getOtherObject() {
		return ((JsonConverter) mBaseHttpConverter).getOtherObject();
	}
}
