/*
 * Contract for turning a response body string into a list of items.
 */
package com.quavalio.android.http;

import java.util.ArrayList;

public interface BaseHttpConverter<E extends Object> {
	public ArrayList<E> convert(String data);
}
