/*
 * Reports the start, each step and the end of a scroll to one listener. The view has no end event,
 * so each scroll change reposts one runnable 100 ms ahead, and the end is reported once changes
 * stop for that long. The abstract touch-slop listener holds back small movements before passing
 * calls on.
 */
package com.quavalio.android.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    public interface OnScrollViewListener {
        void onScrollStart(int x, int y);
        void onScroll(int movedX, int movedY, int x, int y);
        void onScrollEnd(int x, int y);
    }

    public static abstract class OnScrollViewTouchslopListener implements OnScrollViewListener {
        /**
         * In pixels, with no scaling for screen density.
         */
        private final int TOUCH_SLOP = 15;
        private boolean mIsTouchSlopScrolling;

        @Override
        public void onScrollStart(int x, int y) {
        }

        @Override
        public void onScroll(int movedX, int movedY, int x, int y) {
            // Checked against each single step's delta, not the total moved: steps of 10 px never
            // trigger, while one step of 20 px starts forwarding, after which every step, however
            // small, passes through until onScrollEnd.
            if (Math.abs(movedX) > TOUCH_SLOP || Math.abs(movedY) > TOUCH_SLOP) {
                if (!mIsTouchSlopScrolling) {
                    mIsTouchSlopScrolling = true;
                    onScrollStartTouchSlop(x, y);
                }
            }
            if (mIsTouchSlopScrolling) {
                onScrollTouchSlop(movedX, movedY, x, y);
            }
        }

        @Override
        public void onScrollEnd(int x, int y) {
            if (mIsTouchSlopScrolling) {
                onScrollEndTouchSlop(x, y);
                // Reset after the end callback so the next scroll must pass the slop again.
                mIsTouchSlopScrolling = false;
            }
        }

        public abstract void onScrollStartTouchSlop(int x, int y);
        public abstract void onScrollTouchSlop(int movedX, int movedY, int x, int y);
        public abstract void onScrollEndTouchSlop(int x, int y);
    }

    /**
     * Holds the latest position so the end callback reports where scrolling stopped; clearing
     * mIsScrolling lets the next change report a new start.
     */
    class ScrollRunnable implements Runnable {
        private int mX;
        private int mY;

        public void set(int x, int y) {
            mX = x;
            mY = y;
        }

        @Override
        public void run() {
            if (mOnScrollViewListener != null) {
                mIsScrolling = false;
                mOnScrollViewListener.onScrollEnd(mX, mY);
            }
        }
    }

    private boolean mIsScrolling;
    private ScrollRunnable mScrollRunnable;
    private OnScrollViewListener mOnScrollViewListener;
    private Handler mHandler;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);
        // The Handler binds to the looper of the thread that builds the view, so the end callback
        // runs on that thread.
        mHandler = new Handler();
        // One runnable is reused, so removeCallbacks can cancel the pending end before a new one
        // is posted.
        mScrollRunnable = new ScrollRunnable();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollViewListener != null) {
            // The first change reports a start. Each change, the first included, pushes the end
            // callback 100 ms further away.
            if (!mIsScrolling) {
                mIsScrolling = true;
                mOnScrollViewListener.onScrollStart(l, t);
            }
            mScrollRunnable.set(l, t);
            mHandler.removeCallbacks(mScrollRunnable);
            mHandler.postDelayed(mScrollRunnable, 100);
            // Deltas are measured from the previous reported position, not from where the scroll
            // began.
            mOnScrollViewListener.onScroll(l - oldl, t - oldt, l, t);
        }
    }

    /**
     * With null, no callbacks are made, and a pending end runnable does nothing.
     */
    public void setOnScrollViewListener(OnScrollViewListener l) {
        mOnScrollViewListener = l;
    }
}
