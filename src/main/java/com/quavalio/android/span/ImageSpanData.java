/*
 * Holds one keyword and the drawable resource id drawn over its matches.
 */
package com.quavalio.android.span;

public class ImageSpanData {
	
	public String key;
	public int resId;
	
	public ImageSpanData(String _keyword, int _resId) {
		key = _keyword;
		resId = _resId;
	}
}
