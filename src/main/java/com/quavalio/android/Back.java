/*
 * Implements press-back-twice-to-exit: one shared instance remembers the last press time, and
 * close returns true only when called again within 3000 ms; otherwise it records the time and
 * shows a toast.
 */
package com.quavalio.android;

import android.content.Context;
import android.widget.Toast;

/**
 * 백버튼 클릭
 * - 2번 클릭을 해야 종료한다
 * 
 *
 */
public class Back {
	private Context mContext;
	private long 	mTime = 0;
	private static Back mBack = null;
	private Back(Context cx) {
		mContext = cx;
	}
	public static Back getInstance(Context cx) {
		if(mBack == null) {
			// Keeps the application context, because the static instance outlives whoever first
			// asked for it.
			mBack = new Back(cx.getApplicationContext());
		}
		return mBack;
	}
	
	public boolean close() {
		boolean end = false;
		if(mTime != 0 && (System.currentTimeMillis() - mTime) <= 3000) {
			end = true;
		}else {
			mTime = System.currentTimeMillis();
			Toast.makeText(mContext, mContext.getString(R.string.back_click_msg), Toast.LENGTH_SHORT).show();
		}
		return end;
	}
}
