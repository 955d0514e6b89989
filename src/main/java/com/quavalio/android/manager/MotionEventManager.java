package com.quavalio.android.manager;

import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * MotionEvent utility. checks your drag(swipe) direction or positions
 * <p/>
 * mMotionEventManager = new MotionEventManager();
 *
 * @Override public boolean dispatchTouchEvent(MotionEvent e) {
 * mMotionEventManager.addMotionEvent(e);
 * <p/>
 * if (e.getActionMasked() == MotionEvent.ACTION_UP) {
 * if (mMotionEventManager.isDragDown()) {
 * return false;
 * }
 * if (mMotionEventManager.isDraggedDown()) {
 * <p/>
 * }
 * }
 * return super.dispatchTouchEvent(e);
 * }
 */
public class MotionEventManager {

    /**
     * Each direction is its own bit, so one vertical and one horizontal flag can be OR'd together,
     * e.g. DRAG_UP | DRAG_RIGHT = 9.
     */
    public static final int DRAG_UP = 1;
    public static final int DRAG_DOWN = 1 << 1;
    public static final int DRAG_LEFT = 1 << 2;
    public static final int DRAG_RIGHT = 1 << 3;

    private VelocityTracker mVelocityTracker;
    private float mStartX, mStartY;
    private float mPosX, mPosY;

    /**
     * MotionEvent 정보를 추가한다. 드래그 감지, 좌표 감지 가능
     * ScrollView나 ListView등의 그리드, 갤러리 등에서 전체화면 닫기 등을 체크할 때 유용하다
     *
     * @param e MotionEvent
     */
    public void addMotionEvent(MotionEvent e) {
        // Velocity goes first, so an UP or CANCEL event is still added to the tracker before it is
        // read or recycled.
        setVelocity(e);
        setPosition(e);
    }

    /**
     * The tracker is obtained on the first event and released on CANCEL. UP computes the final
     * velocity and keeps it until the next gesture's DOWN clears the tracker.
     */
    private void setVelocity(MotionEvent e) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                int unit = 1;
                // A unit of 1 gives velocities in pixels per millisecond.
                mVelocityTracker.computeCurrentVelocity(unit);
                break;
        }
    }

    /**
     * The start point is set only on ACTION_DOWN and the current point only on ACTION_MOVE. A tap
     * with no move keeps the previous gesture's current point, or 0 before any move.
     */
    private void setPosition(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = e.getRawX();
                mStartY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mPosX = e.getRawX();
                mPosY = e.getRawY();
                break;
        }
    }

    /**
     * Returns 0 when no tracker is held, which includes any time after a CANCEL has been added.
     * The result has at most one vertical bit and one horizontal bit, and none for an axis
     * whose velocity is exactly 0.
     */
    public int getDragDirection() {
        if (mVelocityTracker == null) {
            return 0;
        }

        int dragX = 0, dragY = 0;

        if (mVelocityTracker.getYVelocity() < 0) {
            dragY |= DRAG_UP;
        }

        if (mVelocityTracker.getYVelocity() > 0) {
            dragY |= DRAG_DOWN;
        }

        if (mVelocityTracker.getXVelocity() < 0) {
            dragX |= DRAG_LEFT;
        } else if (mVelocityTracker.getXVelocity() > 0) {
            dragX |= DRAG_RIGHT;
        }

        return dragX | dragY;
    }

    public boolean isDragUp() {
        return (getDragDirection() & DRAG_UP) != 0;
    }

    public boolean isDragDown() {
        return (getDragDirection() & DRAG_DOWN) != 0;
    }

    public boolean isDragLeft() {
        return (getDragDirection() & DRAG_LEFT) != 0;
    }

    public boolean isDragRight() {
        return (getDragDirection() & DRAG_RIGHT) != 0;
    }

    public boolean isDraggedUp() {
        return mStartY > mPosY;
    }

    public boolean isDraggedDown() {
        return mStartY < mPosY;
    }

    public boolean isDraggedLeft() {
        return mStartX > mPosX;
    }

    public boolean isDraggedRight() {
        return mStartX < mPosX;
    }
}
