/*
 * Pairs a ListLoader with a new JsonConverter and forwards extract settings and the leftover
 * object to it; the casts rely on that converter being the one set in the constructor.
 */
package com.quavalio.android.http;

import android.app.Activity;
import android.view.View;

import com.quavalio.android.list.ListAdapter;

import org.json.JSONObject;

public class JsonListLoader extends ListLoader<JSONObject> {
	
	public JsonListLoader(Activity activity, ListAdapter<JSONObject> listAdapter) {
		this(activity, listAdapter, null);
	}

	public JsonListLoader(Activity activity, ListAdapter<JSONObject> listAdapter, View loadingView) {
		super(activity, listAdapter, new JsonConverter(), loadingView);
	}
	
	public void setExtractObject(String... extractNames) {
		((JsonConverter) mBaseHttpConverter).setExtractObject(extractNames);
	}

	public JSONObject getOtherObject() {
		return ((JsonConverter) mBaseHttpConverter).getOtherObject();
	}
}
