/*
 * Pairs a PageLoader for a URL with a new JsonSelectorConverter so responses become JsonSelector
 * items; setQuery sets the expression applied to each later response, relying on the converter set
 * in the constructor.
 */
package com.quavalio.android.http;

import android.app.Activity;
import android.view.View;

import com.quavalio.android.list.PageAdapter;
import com.quavalio.android.manager.JsonSelector;

public class JsonSelectorPageLoader extends PageLoader<JsonSelector> {
    public JsonSelectorPageLoader(Activity activity, PageAdapter<JsonSelector> pageAdapter, String url) {
        this(activity, pageAdapter, url, null);
    }

    public JsonSelectorPageLoader(Activity activity, PageAdapter<JsonSelector> pageAdapter, String url, View loadingView) {
        super(activity, pageAdapter, new JsonSelectorConverter(), url, loadingView);
    }

    public void setQuery(String expression) {
        ((JsonSelectorConverter) mBaseHttpConverter).setQuery(expression);
    }
}
