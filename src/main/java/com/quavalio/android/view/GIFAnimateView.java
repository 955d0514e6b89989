/*
 * Plays a decoded GIF Movie by redrawing itself on every frame and choosing the frame from the
 * time elapsed since resetCount. Each onDraw computes a position within one loop and counts a
 * finished loop whenever that position falls below the previous one. It then draws that frame,
 * freezes on the last drawn frame, or drops the movie once the repeat limit is met. setMovie and
 * resetCount restart the clock and the counter, and setStyle combines repeat count, fill-after and
 * hold into three presets.
 */
package com.quavalio.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

public class GIFAnimateView extends View {
    private Movie mMovie;
    /**
     * Uptime at the last reset; onDraw measures elapsed time from it.
     */
    private long mStartTime = 0;
    /**
     * Loops completed since the last reset; it only grows when the repeat count is finite.
     */
    private int mCurrentCount = 0;
    private int mDuration = 0;
    /**
     * Position drawn on the previous frame, used to detect a wrap and as the frozen frame when
     * fill-after applies.
     */
    private int mPrevPos = 0;
    private int mRepeatCount = REPEAT_INFINITY;
    /**
     * When true the last drawn frame stays after the final loop; when false the movie is dropped
     * and nothing more is drawn.
     */
    private boolean mFillAfter = false;
    /**
     * While true, onDraw shows frame 0 and does not advance.
     */
    private boolean mHold = false;

    public static final int STYLE_AUTO_FILL = 0;
    public static final int STYLE_AUTO_HIDE = 1;
    public static final int STYLE_MANUAL = 2;

    public static final int REPEAT_INFINITY = -1;

    public GIFAnimateView(Context context) {
        super(context);
    }

    public GIFAnimateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovie(Movie movie) {
        mMovie = movie;
        // Clamped to at least 1 so the modulo in onDraw never divides by zero when duration()
        // reports 0. A movie that failed to decode (null) leaves nothing to draw.
        mDuration = mMovie == null ? 1 : Math.max(mMovie.duration(), 1);
        // Restarts playback from the first frame with a zero loop count, and requestLayout lets
        // onMeasure pick up the new movie's size.
        resetCount();
        requestLayout();
    }

    public void setMovieFromAsset(String filename) {
        try {
            Movie movie = Movie.decodeStream(getContext().getAssets().open(filename));
            setMovie(movie);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setMovieFromResource(int resid) {
        Movie movie = Movie.decodeStream(getContext().getResources().openRawResource(resid));
        setMovie(movie);
    }

    public void setMovieFromFile(String filename) {
        Movie movie = Movie.decodeFile(filename);
        setMovie(movie);
    }

    /**
     * Leaves mFillAfter as previously set.
     */
    public void setRepeatCount(int repeatCount) {
        mRepeatCount = repeatCount;
    }

    public void setRepeatCount(int repeatCount, boolean fillAfter) {
        mRepeatCount = repeatCount;
        mFillAfter = fillAfter;
    }

    public void setHold(boolean hold) {
        mHold = hold;
    }

    public void resetCount() {
        mStartTime = SystemClock.uptimeMillis();
        mCurrentCount = 0;
        mPrevPos = 0;
    }

    public boolean isAnimating() {
        return mRepeatCount == REPEAT_INFINITY || mRepeatCount > mCurrentCount;
    }

    public boolean isHolding() {
        return mHold;
    }

    /**
     * AUTO_FILL plays three loops and freezes on the last frame, AUTO_HIDE plays once and then
     * stops drawing, and MANUAL shows frame 0 until clicked, then plays once and freezes. Any
     * other value changes nothing.
     */
    public void setStyle(int style) {
        if (style == STYLE_AUTO_FILL) {
            setRepeatCount(3, true);
        } else if (style == STYLE_AUTO_HIDE) {
            setRepeatCount(1);
        } else if (style == STYLE_MANUAL) {
            this.setHold(true);
            setRepeatCount(1, true);
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click starts playback when the view is still holding or has finished its
                    // loops; clicks during playback are ignored.
                    if (GIFAnimateView.this.isHolding() || !GIFAnimateView.this.isAnimating()) {
                        GIFAnimateView.this.resetCount();
                        GIFAnimateView.this.setHold(false);
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie != null) {
            if (mHold) {
                mMovie.setTime(0);
                mMovie.draw(canvas, 0, 0);
                // Keeps requesting redraws even while held, so releasing the hold takes effect on
                // the next frame.
                this.invalidate();
                return;
            }

            // Example: mDuration 1000 and 2300 ms since reset give pos 300; if the previous frame
            // drew 900, the drop from 900 to 300 marks one finished loop.
            int pos = (int) ((SystemClock.uptimeMillis() - mStartTime) % mDuration);
            if (mRepeatCount != REPEAT_INFINITY && mPrevPos > pos) {
                mCurrentCount++;
            }

            // After the limit, fill-after reuses mPrevPos, the last position reached before the
            // wrap, so the final frame stays still.
            if (mRepeatCount != REPEAT_INFINITY && mRepeatCount <= mCurrentCount && mFillAfter) {
                pos = mPrevPos;
            } else {
                mPrevPos = pos;
            }

            mMovie.setTime(pos);
            if (mRepeatCount != REPEAT_INFINITY && mRepeatCount <= mCurrentCount && !mFillAfter) {
                // With the movie gone every later onDraw does nothing, so the view stays blank
                // until setMovie is called again.
                mMovie = null;
            } else {
                mMovie.draw(canvas, 0, 0);
            }
            this.invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize;
        int heightSize;

        // AT_MOST uses the movie's width, or 0 with no movie; EXACTLY takes the given size.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                widthSize = 0;
                if (mMovie != null) {
                    widthSize = mMovie.width();
                }
                break;
            case MeasureSpec.EXACTLY:
                widthSize = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                widthSize = widthMeasureSpec;
                break;
            default:
                widthSize = 0;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                heightSize = 0;
                if (mMovie != null) {
                    heightSize = mMovie.height();
                }
                break;
            case MeasureSpec.EXACTLY:
                heightSize = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                heightSize = heightMeasureSpec;
                break;
            default:
                heightSize = 0;
                break;
        }

        this.setMeasuredDimension(widthSize, heightSize);
    }
}
