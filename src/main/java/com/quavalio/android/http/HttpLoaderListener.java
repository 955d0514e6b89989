/*
 * Adds to BaseLoaderListener an onBackground callback that receives a String.
 */
package com.quavalio.android.http;

import com.quavalio.android.list.BaseLoaderListener;

public interface HttpLoaderListener<E> extends BaseLoaderListener<E>
{
	void onBackground(String data);
}
