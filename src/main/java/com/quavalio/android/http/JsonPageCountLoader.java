/*
 * Requests a total item count, stores it in a JsonPageLoader, then starts that loader. The count
 * is read from the whole response body, from a named field of a JSON object, or by an
 * OnPageCountListener, depending on which constructor was used.
 */
package com.quavalio.android.http;

import android.app.Activity;

import com.quavalio.android.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPageCountLoader {
	
	JsonPageLoader 		mLoader;
	String				mUrl;
	Http				mHttp;
	OnPageCountListener mOnPageCountListener;
	String 				mJsonObjectName;
 
	public JsonPageCountLoader(Activity activity, JsonPageLoader loader, String url) {
		mLoader = loader;
		mUrl = url;
		mHttp = new Http();
		mHttp.setRetryConfirmEnable(activity, true);
	}

	public JsonPageCountLoader(Activity activity, JsonPageLoader loader, String url, String jsonObjectName) {
		this(activity, loader, url);
		mJsonObjectName = jsonObjectName;
	}

	public JsonPageCountLoader(Activity activity, JsonPageLoader loader, String url, OnPageCountListener l) {
		this(activity, loader, url);
		mOnPageCountListener = l;
	}

	public void put(String key, String value) {
		mHttp.put(key, value);
	}

	public void execute() {
		execute(Http.GET);
	}

	/**
	 * Method codes other than GET, POST and DELETE send nothing.
	 */
	public void execute(int httpMethod) {
		if (httpMethod == Http.GET)
			mHttp.getTask(mUrl, listener);
		if (httpMethod == Http.POST)
			mHttp.postTask(mUrl, listener);
		if (httpMethod == Http.DELETE)
			mHttp.deleteTask(mUrl, listener);
	}
	
	Http.HttpTaskListener listener = new Http.HttpTaskListener() {
		@Override
		public void onPreExecute() {}
		@Override
		public void onPostExecute(String result) {
			// A null or empty response leaves the page loader unstarted.
			if (result != null && !result.equals("")) {
				int cnt = 0;
				if (mJsonObjectName == null && mOnPageCountListener == null) {
					cnt = Util.parseInt(result);
				} else if (mJsonObjectName != null) {
					try {
						JSONObject jobj = new JSONObject(result);
						if (jobj.has(mJsonObjectName)) {
							// A missing field or unparsable JSON leaves the count at 0, and the
							// page loader still runs.
							cnt = Util.parseInt(jobj.getString(mJsonObjectName));
						} else {
							cnt = 0;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				} else if (mOnPageCountListener != null) {
					cnt = mOnPageCountListener.onComplete(result);
				}
				
				mLoader.setTotalCount(cnt);
				mLoader.execute();
			}
		}
	};
	
	public interface OnPageCountListener {
		/**
		 * Returns the total count taken from the raw response.
		 */
		public int onComplete(String result);
	}
}
