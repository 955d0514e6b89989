/*
 * Pushes each gallery child away from the viewer in proportion to its distance from the gallery's
 * center, so the centered item looks largest and the others smaller, overlapping because of the
 * negative spacing.
 */
package com.quavalio.android.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class CoverFlowGallery extends ClickableGallery {

    /**
     * Static, so all instances share one Camera and each constructor replaces it.
     */
    private static Camera mCamera;

    public CoverFlowGallery(Context context) {
        this(context, null);
    }

    public CoverFlowGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverFlowGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCamera = new Camera();

        setSpacing(-100);
        setLayoutParams(new Gallery.LayoutParams(60, 60));
    }

    @Override
    protected boolean getChildStaticTransformation(final View child, final Transformation t) {
        final int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        final int childCenter = child.getLeft() + child.getWidth() / 2;
        final int childWidth = child.getWidth();
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        // Distance from the center in child widths: center 300, child center 420 and width 120
        // give 1, so a depth of 200. save and restore keep depths from adding up across children,
        // and the pre and post translations center the effect on (width/2, width/2) of the child.
        final float rate = Math.abs((float) (center - childCenter) / childWidth);
        mCamera.save();
        final Matrix matrix = t.getMatrix();
        mCamera.translate(0.0f, 0.0f, (float) (rate * 200.0));
        mCamera.getMatrix(matrix);
        matrix.preTranslate(-(childWidth / 2), -(childWidth / 2));
        matrix.postTranslate(childWidth / 2, childWidth / 2);
        mCamera.restore();
        return true;
    }
}
