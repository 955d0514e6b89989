/*
 * Lets a ViewPager have paging switched off completely or blocked in one drag direction only. Both
 * touch entry points apply the same rule. In a one-sided mode, every event is passed to a
 * MotionEventManager, and an event that drags the blocked way is rewritten to ACTION_CANCEL before
 * ViewPager handles it. With paging switched off, events are refused. Each setter chooses one mode
 * and resets the other field.
 */
package com.quavalio.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quavalio.android.manager.MotionEventManager;

public class CustomViewPager extends ViewPager {
	private enum PagingDisable {
		NONE,
		LEFT,
		RIGHT;
	}

	private boolean mPagingEnable = true;
	/**
	 * Starts as null, not NONE. Until a setter runs, the one-sided branch is taken: events are
	 * recorded, neither direction matches, and paging works normally.
	 */
	private PagingDisable mPagingDisable;
	private MotionEventManager mMotionEventManager = new MotionEventManager();

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPagingDisable != PagingDisable.NONE) {
			mMotionEventManager.addMotionEvent(event);
			if (mPagingDisable == PagingDisable.LEFT && mMotionEventManager.isDraggedRight()) {
				// Turning the event into a cancel makes ViewPager end the drag in progress instead
				// of following it.
				event.setAction(MotionEvent.ACTION_CANCEL);
			} else if (mPagingDisable == PagingDisable.RIGHT && mMotionEventManager.isDraggedLeft()) {
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		} else if (!mPagingEnable) {
			// Returning false refuses the gesture, so the pager never scrolls.
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mPagingDisable != PagingDisable.NONE) {
			mMotionEventManager.addMotionEvent(event);
			if (mPagingDisable == PagingDisable.LEFT && mMotionEventManager.isDraggedRight()) {
				event.setAction(MotionEvent.ACTION_CANCEL);
			} else if (mPagingDisable == PagingDisable.RIGHT && mMotionEventManager.isDraggedLeft()) {
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		} else if (!mPagingEnable) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	public void setPagingEnable(boolean enable) {
		mPagingEnable = enable;
		mPagingDisable = PagingDisable.NONE;
	}

	public void setLeftPagingDisable() {
		mPagingDisable = PagingDisable.LEFT;
		mPagingEnable = false;
	}

	public void setRightPagingDisable() {
		mPagingDisable = PagingDisable.RIGHT;
		mPagingEnable = false;
	}
}
