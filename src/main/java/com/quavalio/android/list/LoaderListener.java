/*
 * No-op defaults for the start, background and ready callbacks, so a subclass need only implement
 * onLoadComplete.
 */
package com.quavalio.android.list;

import java.util.ArrayList;

public abstract class LoaderListener<E> implements BaseLoaderListener<E> {

	@Override
	public void onLoadStart() {
		
	}

	@Override	
	public void onBackground(ArrayList<E> result) {
		
	}

	@Override
	public void onLoadReady(ArrayList<E> result) {
		
	}

	@Override
	public abstract void onLoadComplete(ArrayList<E> result);

}
