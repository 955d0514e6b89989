/*
 * Geometry helpers for touch handling around a centre point: the angle of a touch, and a touch
 * point rotated about the centre.
 */
package com.quavalio.android.util;

import android.util.FloatMath;

import com.quavalio.android.obj.RawData;

public class MathUtils {

	/**
	 * atan2 gives degrees in -180..180. Example: a touch directly right of the centre gives 0, one
	 * directly below it (larger y) gives 90.
	 */
	public static float getDegree(float centerX, float centerY, float touchX, float touchY){
		float x = touchX - centerX;
		float y = touchY - centerY;
		float radian = (float) Math.atan2(y, x);
		return (float) Math.toDegrees(radian);
	}

	public static RawData.RawPoint getRotationTransformation(float centerX, float centerY, float touchX, float touchY, float degree){
		float radian = (float) Math.toRadians(degree);
		float cRadian = FloatMath.cos(radian);
		float sRadian = FloatMath.sin(radian);
		// Standard 2D rotation of the offset from the centre, shifted back by the centre; the
		// casts truncate toward zero.
		float pointX = (touchX - centerX) * cRadian - (touchY - centerY) * sRadian + centerX;
		float pointY = (touchX - centerX) * sRadian + (touchY - centerY) * cRadian + centerY;
		return new RawData.RawPoint((int)pointX, (int)pointY);
	}
}
