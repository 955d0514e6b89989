/*
 * A Gallery that pages one item per fling or prev/next call and hands two-finger gestures to a
 * ViewerTouchImageView. A fling or a programmatic step becomes a DPAD left or right key press, and
 * stepping past either end calls SystemUtil.vibrate instead. onTouchEvent tracks a mode from the
 * pointer actions. While it is ZOOM and an image view is set, onTouchEvent routes events to that
 * view's onTouch rather than to the Gallery.
 */
package com.quavalio.android.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.quavalio.android.SystemUtil;

public class Viewer extends Gallery {
	
	ViewerTouchImageView mTouchImageView;
	
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
	private int mode = NONE;
	
	public Viewer(Context context) {
		super(context);

		init();
	}
	
	public Viewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public Viewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init() {
		this.setSoundEffectsEnabled(false);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A rightward fling with non-negative velocity goes back; any other fling with velocity at
		// or below zero goes forward. super.onFling is never called, so the Gallery moves one item
		// at a time rather than scrolling freely.
		if(e2.getX() > e1.getX() && velocityX >= 0) {
			if(this.getSelectedItemPosition() > 0) {
				this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			} else {
				SystemUtil.vibrate(getContext(), 300);
			}
		} else if(velocityX <= 0) {
			if(this.getSelectedItemPosition() < getAdapter().getCount() - 1) {
				this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			} else {
				SystemUtil.vibrate(getContext(), 300);
			}
		}
		
		return true;
	}
	
	public void prev() {
		if(getSelectedItemPosition() > 0) {
			long downTime = SystemClock.uptimeMillis();
			// Feeds the gallery a down at x 0 and a move to x 100 before the key step; next does
			// the reverse.
			dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 0, 500, 0));
			dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_MOVE, 100, 500, 0));
			
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			SystemUtil.vibrate(getContext(), 300);
		}
	}
	private long prevDelay = 0;
	/**
	 * 이전으로 가기(지연타임 있음)
	 * 
	 * @param delay
	 */
	public void prev(int delay) {
		// Runs only if more than delay ms have passed since the last run; the first call always
		// runs, and the stamp is set even when prev only vibrated.
		if(System.currentTimeMillis() - prevDelay > delay) {
			prev();
			prevDelay = System.currentTimeMillis();
		}
	}
	
	public void next() {
		if(getSelectedItemPosition() < getAdapter().getCount() - 1) {
			long downTime = SystemClock.uptimeMillis();
			dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100, 500, 0));
			dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_MOVE, 0, 500, 0));

			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		} else {
			SystemUtil.vibrate(getContext(), 300);
		}
	}
	private long nextDelay = 0;
	/**
	 * 다음으로 가기(지연타임 있음)
	 * 
	 * @param delay
	 */
	public void next(int delay) {
		if(System.currentTimeMillis() - nextDelay > delay) {
			next();
			nextDelay = System.currentTimeMillis();
		}
	}
	
	public void setTouchImageView(ViewerTouchImageView touchImageView) {
		mTouchImageView = touchImageView;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_UP does not reset mode, but the next down does. After a second finger lifts, mode
		// is NONE and the remaining moves go back to the Gallery.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		
		if(mTouchImageView != null && mode == ZOOM) {
			return mTouchImageView.onTouch(this, event);
		} else {
			return super.onTouchEvent(event);
		}
	}
}
