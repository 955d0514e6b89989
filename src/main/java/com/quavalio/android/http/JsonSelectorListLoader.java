/*
 * Pairs a ListLoader with a new JsonSelectorConverter so responses become JsonSelector items;
 * setQuery sets the expression applied to each later response, relying on the converter set in the
 * constructor.
 */
package com.quavalio.android.http;

import android.app.Activity;
import android.view.View;

import com.quavalio.android.list.ListAdapter;
import com.quavalio.android.manager.JsonSelector;

public class JsonSelectorListLoader extends ListLoader<JsonSelector> {
    public JsonSelectorListLoader(Activity activity, ListAdapter<JsonSelector> listAdapter) {
        this(activity, listAdapter, null);
    }

	public JsonSelectorListLoader(Activity activity, ListAdapter<JsonSelector> listAdapter, View loadingView) {
        super(activity, listAdapter, new JsonSelectorConverter(), loadingView);
  	}

    public void setQuery(String expression) {
        ((JsonSelectorConverter) mBaseHttpConverter).setQuery(expression);
    }
}
