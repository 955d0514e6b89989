/*
 * A Gallery subclass that adds no behaviour: each of its three constructors passes its arguments
 * unchanged to the matching Gallery constructor.
 */
package com.quavalio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class ClickableGallery extends Gallery {

	public ClickableGallery(Context context) {
		super(context);
	}

	public ClickableGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickableGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
