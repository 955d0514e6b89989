/*
 * Binds DBListLoader to SQLResult.SQLRow elements with a converter that returns the result's row
 * list and maps a null SQLResult to null, which onPostExecute then treats as a failed load.
 */
package com.quavalio.android.dao;

import android.app.Activity;
import android.view.View;

import com.quavalio.android.list.ListAdapter;

import java.util.ArrayList;

public class SQLDBListLoader extends DBListLoader<SQLResult.SQLRow> {

	public SQLDBListLoader(Activity activity, ListAdapter<SQLResult.SQLRow> listAdapter) {
		this(activity, listAdapter, null);
	}

	public SQLDBListLoader(Activity activity, ListAdapter<SQLResult.SQLRow> listAdapter, View loadingView) { 
		super(activity, listAdapter, new BaseDBConverter<SQLResult.SQLRow>() {
				public ArrayList<SQLResult.SQLRow> convert(SQLResult result) {
					return (result == null) ? null : result.getSQLRowList();
				}
				
			}, loadingView);
	}

}
