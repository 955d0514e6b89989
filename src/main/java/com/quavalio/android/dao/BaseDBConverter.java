/*
 * Maps a query's SQLResult into a list of typed objects.
 */
package com.quavalio.android.dao;

import java.util.ArrayList;

public interface BaseDBConverter<E> {
	ArrayList<E> convert(SQLResult result);
}
