/*
 * A TouchImageView whose onTouch result decides whether a gesture stays with the image. The result
 * is false when the scaled image fits the view, or when it sits at the edge matching the finger's
 * last direction.
 */
package com.quavalio.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ViewerTouchImageView extends TouchImageView {

	private static final int DIRECTION_LEFT = 1;
	private static final int DIRECTION_RIGHT = 2;
	private int mDirection = 0;
	private float mPreX;
	
	public ViewerTouchImageView(Context context) {
		super(context);
	}
	
	public ViewerTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	
	public ViewerTouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Overflow on either axis counts; with no drawable the result is false.
	 */
	public boolean isOverScreen() {
		boolean r = false;
		
		float[] matrixValue = getMatrixValue();
		
		Drawable drawable = getDrawable();
		if (drawable != null) {
			int originWidth = (int) (drawable.getIntrinsicWidth() * matrixValue[WIDTH_RATE]);
			int originHeight = (int) (drawable.getIntrinsicHeight() * matrixValue[HEIGHT_RATE]);
			
			if(getWidth() < originWidth || getHeight() < originHeight) {
				r = true;
			}
		}
		
		return r;
	}
	
	public int isEdgeScreen() {
		int r = 0;
		
		float[] matrixValue = getMatrixValue();
		
		Drawable drawable = getDrawable();
		if (drawable != null) {
			int originWidth = (int) (drawable.getIntrinsicWidth() * matrixValue[WIDTH_RATE]);
			
			// matrixTurning sets these same values when it clamps translation, so exact comparison
			// can match. The result is 0 otherwise or with no drawable.
			if(matrixValue[POS_X] == 0) {
				r = DIRECTION_LEFT;
			} else if(matrixValue[POS_X] == getWidth() - originWidth){
				r = DIRECTION_RIGHT;
			}
		}
		
		return r;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		super.onTouch(v, event);
		
		int action = event.getAction();
		// getAction is unmasked here, so only single-pointer down and up set the direction, by
		// comparing x with the previous event's; for example, 300 then 250 gives LEFT.
		if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
			if(event.getX() > mPreX) {
				mDirection = DIRECTION_RIGHT;
			} else {
				mDirection = DIRECTION_LEFT;
			}
		}
		mPreX = event.getX();
		
		// 화면보다 작거나 이동 방향의 가장자리이면 false 를 반환해 이동 처리를 Viewer에 넘긴다.
		return !(!isOverScreen() || isEdgeScreen() == mDirection);
	}
}
