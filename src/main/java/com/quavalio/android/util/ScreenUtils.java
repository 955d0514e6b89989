/*
 * Reads the display metrics of the context's resources and copies their pixel width and height
 * into a new RawData.RawSize on every call.
 */
package com.quavalio.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.quavalio.android.obj.RawData;

public class ScreenUtils {

	/**
	 * 화면 크기(px)
	 */
	public static RawData.RawSize getDisplaySize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		RawData.RawSize size = new RawData.RawSize();
		size.width = metrics.widthPixels;
		size.height = metrics.heightPixels;
		return size;
	}
}
