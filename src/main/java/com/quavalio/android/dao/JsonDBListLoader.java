/*
 * Binds DBListLoader to JSONObject elements with a converter that returns the result's JSON list
 * and maps a null SQLResult to null, which onPostExecute then treats as a failed load.
 */
package com.quavalio.android.dao;

import android.app.Activity;
import android.view.View;

import com.quavalio.android.list.ListAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonDBListLoader extends DBListLoader<JSONObject> {

	public JsonDBListLoader(Activity activity, ListAdapter<JSONObject> listAdapter) {
		this(activity, listAdapter, null);
	}

	public JsonDBListLoader(Activity activity, ListAdapter<JSONObject> listAdapter, View loadingView) { 
		super(activity, listAdapter, new BaseDBConverter<JSONObject>() {
				public ArrayList<JSONObject> convert(SQLResult result) {
					return (result == null) ? null : result.getJsonList();
				}
			}, loadingView);
	}

}
