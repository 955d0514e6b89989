/*
 * Builds Android view animations (fade, zoom, slide, edge-anchored resize and rotation) from
 * integer direction and pivot codes, and combines them into sets. Each instance stores a duration,
 * start offset and interpolator code, which the private setDefaultOption copies onto every
 * animation it builds. The setters return the instance for chaining and must run before the
 * getters, because settings are read only when an animation is created. A direction or pivot code
 * that no branch matches gives a null result instead of an exception.
 */
package com.quavalio.android.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Each instance holds its own timing settings, so separate instances can build animations with
 * different defaults, while the static int codes are shared by all of them.
 */
public class Animations {
    /**
     * Interpolator codes. NONE makes setDefaultOption leave the animation's interpolator unset;
     * getInterpolator turns NONE and any code outside these values into a linear interpolator.
     */
    public static final int INTERPOLATOR_NONE = 0;
    public static final int INTERPOLATOR_LINEAR = 1;
    public static final int INTERPOLATOR_ACCELERATE = 2;
    public static final int INTERPOLATOR_DECELERATE = 3;
    public static final int INTERPOLATOR_ACCELERATEDECELERATE = 4;
    public static final int INTERPOLATOR_ANTICIPATE = 5;
    public static final int INTERPOLATOR_OVERSHOOT = 6;
    public static final int INTERPOLATOR_ANTICIPATEOVERSHOOT = 7;
    public static final int INTERPOLATOR_BOUNCE = 8;
    /**
     * Default duration in milliseconds and the starting value of mDuration.
     */
    public static final int DURATION = 200;
    /**
     * Pivot codes. PIVOT_CENTER is handled only by the rotate methods; the resize methods have no
     * branch for it and return null.
     */
    public static final int PIVOT_CENTER = 0;
    public static final int PIVOT_TOP = 1;
    public static final int PIVOT_BOTTOM = 2;
    public static final int PIVOT_LEFT = 3;
    public static final int PIVOT_RIGHT = 4;
    public static final int PIVOT_TOP_LEFT = 5;
    public static final int PIVOT_TOP_RIGHT = 6;
    public static final int PIVOT_BOTTOM_LEFT = 7;
    public static final int PIVOT_BOTTOM_RIGHT = 8;
    /**
     * Slide direction codes start at 1, so 0 matches no translate branch. HORIZONTAL and VERTICAL
     * take 9 and 10, above the PIVOT_* range of 0 to 8, so the resize methods can test them
     * against the same pivot argument without a clash.
     */
    public static final int TO_TOP = 1;
    public static final int TO_BOTTOM = 2;
    public static final int TO_LEFT = 3;
    public static final int TO_RIGHT = 4;
    public static final int TO_TOP_LEFT = 5;
    public static final int TO_TOP_RIGHT = 6;
    public static final int TO_BOTTOM_LEFT = 7;
    public static final int TO_BOTTOM_RIGHT = 8;
    public static final int HORIZONTAL = 9;
    public static final int VERTICAL = 10;
    public static final int RTS = 1;
    public static final int RTP = 2;
    /**
     * setDefaultOption reads these when an animation is built, so changing them later leaves
     * animations already returned unchanged.
     */
    private int mDuration = DURATION;
    private int mStartOffset = 0;
    private int mInterpolator = Animations.INTERPOLATOR_NONE;


    public Animation getFadeInAnimation() {
        return getFadeAnimation(0f, 1f);
    }

    public Animation getFadeOutAnimation() {
        return getFadeAnimation(1f, 0f);
    }

    /**
     * Alpha values run from 0 (transparent) to 1 (opaque) and are passed through unclamped.
     */
    public Animation getFadeAnimation(float fromValue, float toValue) {
        Animation object = new AlphaAnimation(fromValue, toValue);
        setDefaultOption(object);
        return object;
    }

    public Animation getZoomInAnimation() {
        return getZoomAnimation(0f, 1f);
    }

    public Animation getZoomOutAnimation() {
        return getZoomAnimation(1f, 0f);
    }

    /**
     * The same factor applies to both axes, and the pivot sits at half the view's own width and
     * height, so 0 to 1 grows the view out of its centre point.
     */
    public Animation getZoomAnimation(float fromValue, float toValue) {
        Animation object = new ScaleAnimation(
                fromValue,toValue,fromValue,toValue,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        setDefaultOption(object);
        return object;
    }

    /**
     * A size of 1 with RELATIVE_TO_SELF is one full width or height of the view being animated.
     */
    public Animation getTranslateInAnimaion(int dir) {
        return getTranslateInAnimaion(dir, 1,Animation.RELATIVE_TO_SELF);
    }

    public Animation getTranslateInAnimaion(int dir, float size) {
        return getTranslateInAnimaion(dir, size,Animation.RELATIVE_TO_SELF);
    }

    /**
     * Each branch starts the view offset by size and ends it at 0, its resting place, so it slides
     * in moving toward the named side. Positive X is right and positive Y is down: for TO_TOP on a
     * 200px tall view with size 1, the view starts 200px lower and rises into place. An unmatched
     * dir leaves object null, and that null is returned.
     */
    public Animation getTranslateInAnimaion(int dir, float size, int relativeType) {
        Animation object = null;
        if(dir==TO_TOP) {
            object = new TranslateAnimation(
                    relativeType,0f,relativeType,0f,
                    relativeType,size,relativeType,0f);
        } else if(dir==TO_BOTTOM) {
            object = new TranslateAnimation(
                    relativeType,0f,relativeType,0f,
                    relativeType,-size,relativeType,0f);
        } else if(dir==TO_LEFT) {
            object = new TranslateAnimation(
                    relativeType,size,relativeType,0f,
                    relativeType,0f,relativeType,0f);
        } else if(dir==TO_RIGHT) {
            object = new TranslateAnimation(
                    relativeType,-size,relativeType,0f,
                    relativeType,0f,relativeType,0f);
        } else if(dir==TO_TOP_LEFT) {
            // Diagonal directions use the same size on both axes, so the view enters along a
            // 45-degree path only when size is relative to a square box.
            object = new TranslateAnimation(
                    relativeType,size,relativeType,0f,
                    relativeType,size,relativeType,0f);
        } else if(dir==TO_TOP_RIGHT) {
            object = new TranslateAnimation(
                    relativeType,-size,relativeType,0f,
                    relativeType,size,relativeType,0f);
        } else if(dir==TO_BOTTOM_LEFT) {
            object = new TranslateAnimation(
                    relativeType,size,relativeType,0f,
                    relativeType,-size,relativeType,0f);
        } else if(dir==TO_BOTTOM_RIGHT) {
            object = new TranslateAnimation(
                    relativeType,-size,relativeType,0f,
                    relativeType,-size,relativeType,0f);
        }
        setDefaultOption(object);
        return object;
    }

    public Animation getTranslateOutAnimaion(int dir) {
        return getTranslateOutAnimaion(dir, 1,Animation.RELATIVE_TO_SELF);
    }

    public Animation getTranslateOutAnimaion(int dir, float size) {
        return getTranslateOutAnimaion(dir, size,Animation.RELATIVE_TO_SELF);
    }

    /**
     * Mirror of the slide-in method. The view starts at 0 and ends offset by size toward the named
     * side. TO_TOP ends at -size, above. With RELATIVE_TO_PARENT and size 0.5, the view moves half
     * the parent's height.
     */
    public Animation getTranslateOutAnimaion(int dir, float size, int relativeType) {
        Animation object = null;
        if(dir==TO_TOP) {
            object = new TranslateAnimation(
                    relativeType,0f,relativeType,0f,
                    relativeType,0f,relativeType,-size);
        } else if(dir==TO_BOTTOM) {
            object = new TranslateAnimation(
                    relativeType,0f,relativeType,0f,
                    relativeType,0f,relativeType,size);
        } else if(dir==TO_LEFT) {
            object = new TranslateAnimation(
                    relativeType,0f,relativeType,-size,
                    relativeType,0f,relativeType,0f);
        } else if(dir==TO_RIGHT) {
            object = new TranslateAnimation(
                    relativeType,0f,relativeType,size,
                    relativeType,0f,relativeType,0f);
        } else if(dir==TO_TOP_LEFT) {
            object = new TranslateAnimation(
                    relativeType,0f,relativeType,-size,
                    relativeType,0f,relativeType,-size);
        } else if(dir==TO_TOP_RIGHT) {
            object = new TranslateAnimation(
                    relativeType,0f,relativeType,size,
                    relativeType,0f,relativeType,-size);
        } else if(dir==TO_BOTTOM_LEFT) {
            object = new TranslateAnimation(
                    relativeType,0f,relativeType,-size,
                    relativeType,0f,relativeType,size);
        } else if(dir==TO_BOTTOM_RIGHT) {
            object = new TranslateAnimation(
                    relativeType,0f,relativeType,size,
                    relativeType,0f,relativeType,size);
        }
        setDefaultOption(object);
        return object;
    }

    /**
     * The default fromValue of 0 grows the scaled axis from zero extent.
     */
    public Animation getResizeInAnimation(int pivot) {
        return getResizeInAnimation(pivot, 0, Animation.RELATIVE_TO_SELF);
    }

    public Animation getResizeInAnimation(int pivot, float fromValue) {
        return getResizeInAnimation(pivot, fromValue, Animation.RELATIVE_TO_SELF);
    }

    /**
     * Scales from fromValue to 1 and fixes the edge opposite the named one, so the named side
     * moves outward. PIVOT_TOP pins the bottom middle (0.5, 1), so the top edge rises. Corner
     * codes scale both axes and pin the opposite corner. Any other code, PIVOT_CENTER included,
     * gives null.
     */
    public Animation getResizeInAnimation(int pivot, float fromValue, int relativeType) {
        Animation object = null;
        if(pivot==PIVOT_TOP) {
            object = new ScaleAnimation(
                    1f,1f,fromValue,1f,
                    relativeType,0.5f,relativeType,1f);
        } else if(pivot==PIVOT_BOTTOM) {
            object = new ScaleAnimation(
                    1f,1f,fromValue,1f,
                    relativeType,0.5f,relativeType,0f);
        } else if(pivot==PIVOT_LEFT) {
            object = new ScaleAnimation(
                    fromValue,1f,1f,1f,
                    relativeType,1f,relativeType,0.5f);
        } else if(pivot==PIVOT_RIGHT) {
            object = new ScaleAnimation(
                    fromValue,1f,1f,1f,
                    relativeType,0f,relativeType,0.5f);
        } else if(pivot==PIVOT_TOP_LEFT) {
            object = new ScaleAnimation(
                    fromValue,1f,fromValue,1f,
                    relativeType,1f,relativeType,1f);
        } else if(pivot==PIVOT_TOP_RIGHT) {
            object = new ScaleAnimation(
                    fromValue,1f,fromValue,1f,
                    relativeType,0f,relativeType,1f);
        } else if(pivot==PIVOT_BOTTOM_LEFT) {
            object = new ScaleAnimation(
                    fromValue,1f,fromValue,1f,
                    relativeType,1f,relativeType,0f);
        } else if(pivot==PIVOT_BOTTOM_RIGHT) {
            object = new ScaleAnimation(
                    fromValue,1f,fromValue,1f,
                    relativeType,0f,relativeType,0f);
        } else if(pivot==HORIZONTAL) {
            object = new ScaleAnimation(
                    1f,1f,fromValue,1f,
                    relativeType,0.5f,relativeType,0.5f);
        } else if(pivot==VERTICAL) {
            object = new ScaleAnimation(
                    fromValue,1f,1f,1f,
                    relativeType,0.5f,relativeType,0.5f);
        }
        setDefaultOption(object);
        return object;
    }

    /**
     * The default toValue of 0 collapses the scaled axis to nothing.
     */
    public Animation getResizeOutAnimation(int pivot) {
        return getResizeOutAnimation(pivot, 0, Animation.RELATIVE_TO_SELF);
    }

    public Animation getResizeOutAnimation(int pivot, float toValue) {
        return getResizeOutAnimation(pivot, toValue, Animation.RELATIVE_TO_SELF);
    }

    /**
     * Scales from 1 to toValue and fixes the named edge itself, the reverse of the resize-in
     * pivots, so the view collapses onto that side. For PIVOT_LEFT with toValue 0, pivotX 0 keeps
     * the left edge still while the right edge slides left until the width is zero.
     */
    public Animation getResizeOutAnimation(int pivot, float toValue, int relativeType) {
        Animation object = null;
        if(pivot==PIVOT_TOP) {
            object = new ScaleAnimation(
                    1f,1f,1f,toValue,
                    relativeType,0.5f,relativeType,0f);
        } else if(pivot==PIVOT_BOTTOM) {
            object = new ScaleAnimation(
                    1f,1f,1f,toValue,
                    relativeType,0.5f,relativeType,1f);
        } else if(pivot==PIVOT_LEFT) {
            object = new ScaleAnimation(
                    1f,toValue,1f,1f,
                    relativeType,0f,relativeType,0.5f);
        } else if(pivot==PIVOT_RIGHT) {
            object = new ScaleAnimation(
                    1f,toValue,1f,1f,
                    relativeType,1f,relativeType,0.5f);
        } else if(pivot==PIVOT_TOP_LEFT) {
            object = new ScaleAnimation(
                    1f,toValue,1f,toValue,
                    relativeType,0f,relativeType,0f);
        } else if(pivot==PIVOT_TOP_RIGHT) {
            object = new ScaleAnimation(
                    1f,toValue,1f,toValue,
                    relativeType,1f,relativeType,0f);
        } else if(pivot==PIVOT_BOTTOM_LEFT) {
            object = new ScaleAnimation(
                    1f,toValue,1f,toValue,
                    relativeType,0f,relativeType,1f);
        } else if(pivot==PIVOT_BOTTOM_RIGHT) {
            object = new ScaleAnimation(
                    1f,toValue,1f,toValue,
                    relativeType,1f,relativeType,1f);
        } else if(pivot==HORIZONTAL) {
            object = new ScaleAnimation(
                    1f,1f,1f,toValue,
                    relativeType,0.5f,relativeType,0.5f);
        } else if(pivot==VERTICAL) {
            object = new ScaleAnimation(
                    1f,toValue,1f,1f,
                    relativeType,0.5f,relativeType,0.5f);
        }
        setDefaultOption(object);
        return object;
    }

    /**
     * Angles are whole degrees, widened to float for RotateAnimation.
     */
    public Animation getRotateAnimation(int pivot, int fromValue, int toValue) {
        return getRotateAnimation(pivot,fromValue,toValue,Animation.RELATIVE_TO_SELF);
    }

    /**
     * Pivot values are fractions of the reference size, with 0 at the left or top edge and 1 at
     * the right or bottom edge; PIVOT_CENTER uses (0.5, 0.5). HORIZONTAL, VERTICAL and any other
     * code give null.
     */
    public Animation getRotateAnimation(int pivot, int fromValue, int toValue, int relativeType) {
        Animation object = null;
        if(pivot==PIVOT_CENTER) {
            object = new RotateAnimation(
                    fromValue,toValue,
                    relativeType,0.5f,relativeType,0.5f);
        } else if(pivot==PIVOT_TOP) {
            object = new RotateAnimation(
                    fromValue,toValue,
                    relativeType,0.5f,relativeType,0f);
        } else if(pivot==PIVOT_BOTTOM) {
            object = new RotateAnimation(
                    fromValue,toValue,
                    relativeType,0.5f,relativeType,1f);
        } else if(pivot==PIVOT_LEFT) {
            object = new RotateAnimation(
                    fromValue,toValue,
                    relativeType,0f,relativeType,0.5f);
        } else if(pivot==PIVOT_RIGHT) {
            object = new RotateAnimation(
                    fromValue,toValue,
                    relativeType,1f,relativeType,0.5f);
        } else if(pivot==PIVOT_TOP_LEFT) {
            object = new RotateAnimation(
                    fromValue,toValue,
                    relativeType,0f,relativeType,0f);
        } else if(pivot==PIVOT_TOP_RIGHT) {
            object = new RotateAnimation(
                    fromValue,toValue,
                    relativeType,1f,relativeType,0f);
        } else if(pivot==PIVOT_BOTTOM_LEFT) {
            object = new RotateAnimation(
                    fromValue,toValue,
                    relativeType,0f,relativeType,1f);
        } else if(pivot==PIVOT_BOTTOM_RIGHT) {
            object = new RotateAnimation(
                    fromValue,toValue,
                    relativeType,1f,relativeType,1f);
        }
        setDefaultOption(object);
        return object;
    }

    /**
     * The null check lets unmatched direction or pivot codes reach the caller as null instead of
     * failing here. The interpolator is set only when the code is not NONE. NONE keeps the
     * animation's own default, while getInterpolator would turn NONE into linear. Each animation
     * gets a fresh interpolator instance.
     */
    private void setDefaultOption(Animation animation) {
        if(animation!=null) {
            animation.setDuration(mDuration);
            animation.setStartOffset(mStartOffset);
            if(mInterpolator!=Animations.INTERPOLATOR_NONE) {
                animation.setInterpolator(getInterpolator(mInterpolator));
            }
        }
    }

    /**
     * Returns this for chaining, for example new
     * Animations().setDuration(500).getFadeInAnimation(). The value takes effect only for
     * animations built afterwards.
     */
    public Animations setDuration(int ms) {
        mDuration = ms;
        return this;
    }

    /**
     * Delay in milliseconds between the animation being started and its first frame, applied to
     * later builds.
     */
    public Animations setStartOffset(int ms) {
        mStartOffset = ms;
        return this;
    }

    /**
     * The code is stored without a check. An unknown value is not NONE, so setDefaultOption
     * applies it, and getInterpolator maps it to linear.
     */
    public Animations setInterpolator(int type) {
        mInterpolator = type;
        return this;
    }

    /**
     * Unlike setDefaultOption, this returns a linear interpolator when the stored code is NONE.
     */
    public Interpolator getInterpolator() {
        return getInterpolator(mInterpolator);
    }

    /**
     * INTERPOLATOR_LINEAR, INTERPOLATOR_NONE and every unlisted value fall through to the linear
     * interpolator after the switch.
     */
    public Interpolator getInterpolator(int type) {
        switch(type) {
        case Animations.INTERPOLATOR_ACCELERATE:
            return new AccelerateInterpolator();
        case Animations.INTERPOLATOR_DECELERATE:
            return new DecelerateInterpolator();
        case Animations.INTERPOLATOR_ACCELERATEDECELERATE:
            return new AccelerateDecelerateInterpolator();
        case Animations.INTERPOLATOR_ANTICIPATE:
            return new AnticipateInterpolator();
        case Animations.INTERPOLATOR_OVERSHOOT:
            return new OvershootInterpolator();
        case Animations.INTERPOLATOR_ANTICIPATEOVERSHOOT:
            return new AnticipateOvershootInterpolator();
        case Animations.INTERPOLATOR_BOUNCE:
            return new BounceInterpolator();
        }
        return new LinearInterpolator();
    }

    /**
     * Passing true makes the children use the set's interpolator in place of any they were given,
     * and the children run together. setDefaultOption is not applied to the set itself. An empty
     * argument list yields an empty set.
     */
    public Animation mergeAnimation(Animation... animations) {
        AnimationSet object = new AnimationSet(true);
        for(Animation animation : animations) {
            object.addAnimation(animation);
        }
        return object;
    }

}
