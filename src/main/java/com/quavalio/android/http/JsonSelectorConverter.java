/*
 * Wraps the response in a JsonSelector, narrows it with the stored query when one is set, and
 * returns its items as a list; a null response gives an empty list.
 */
package com.quavalio.android.http;

import com.quavalio.android.manager.JsonSelector;

import java.util.ArrayList;

public class JsonSelectorConverter implements BaseHttpConverter<JsonSelector> {
	private String mExpression;

	@Override
	public ArrayList<JsonSelector> convert(String result) {
		ArrayList<JsonSelector> list;
		if(result == null) {
			list = new ArrayList<JsonSelector>();
		} else {
			JsonSelector selector = new JsonSelector(result);
			if (mExpression != null) {
				selector = selector.query(mExpression);
			}
			list = selector.toArrayList();
		}
		return list;
	}
	
	public void setQuery(String expression) {
		mExpression = expression;
	}
}
