package com.quavalio.android.util;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 구버전 대응을 위한 유틸리티 메서드 모음
 */
public class CompatibleUtils {

	/**
	 * View 배경 설정 
	 * @param view
	 * @param drawable
	 */
	public static void setBackground(View view, Drawable drawable) {
		// setBackground exists only from API 16, so older levels need the older call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
	
	/**
	 * 하드웨어 가속 설정
	 * @param view
	 * @param isAccelerate
	 */
	@TargetApi(11)
	public static void setHardwareAcceleration(View view, boolean isAccelerate) {
		// Below API 11 there is no layer type, so this method does nothing there.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setLayerType(isAccelerate ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
		}
	}
	
	/**
	 * 글로벌 레이아웃 이벤트 삭제
	 * @param view
	 * @param l
	 */
	public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener l) {
		// Same split at API 16 as for backgrounds; the older method has a different name.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.getViewTreeObserver().removeOnGlobalLayoutListener(l);
		} else {
			view.getViewTreeObserver().removeGlobalOnLayoutListener(l);
		}
	}

	
	private static final AtomicInteger NEXT_GENERATED_ID = new AtomicInteger(1);
	
	/**
	 * 자식 View 에 Id를 생성한다.
	 * @return
	 */
    public static int generateViewId() {
    	int result;
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    		result = View.generateViewId();
    	} else {
	        // Lock-free loop that retries until compareAndSet wins, so concurrent callers never
	        // get the same id. The value returned is the one from before the increment.
	        for (;;) {
	            result = NEXT_GENERATED_ID.get();
	            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
	            int newValue = result + 1;
	            // At 0x00FFFFFF the caller still gets 0x00FFFFFF, and the counter then restarts at
	            // 1.
	            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
	            if (NEXT_GENERATED_ID.compareAndSet(result, newValue)) {
	                break;
	            }
	        }
    	}
    	return result;
    }
}
