/*
 * Wraps an activity's content view in a vertical LinearLayout, with a title FrameLayout on top and
 * the content below it. getContentView builds the wrapper and stores both containers. setTitleView
 * then fills the title frame, so it must run after the wrapper exists.
 */
package com.quavalio.android.ui.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quavalio.android.ui.TitleActivityLayout;

public class TitleHelper {

    private Context mContext;

    private FrameLayout mTitleLayout;
    private LinearLayout mContentLayout;

    public TitleHelper(Context context) {
        mContext = context;
    }

    public View getContentView(int layoutResID) {
        // Inflating with a null root drops the root's own layout params. The params of the next
        // overload replace them, filling the width and height that remain.
        return getContentView(LayoutInflater.from(mContext).inflate(layoutResID, null));
    }

    public View getContentView(View view) {
        // Each call creates new containers and replaces the stored ones, so a title set before a
        // second setContentView is not carried over.
        mTitleLayout = new FrameLayout(mContext);

        mContentLayout = new LinearLayout(mContext);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mContentLayout.addView(mTitleLayout, titleLayoutParams);

        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContentLayout.addView(view, viewLayoutParams);
        return mContentLayout;
    }

    public View getContentView() {
        return mContentLayout;
    }

    public void setTitleView(TitleActivityLayout titleLayout) {
        // Removing the old children lets repeated calls swap the title. An empty frame wraps no
        // content, so it takes no height.
        mTitleLayout.removeAllViews();

        FrameLayout.LayoutParams titleViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        mTitleLayout.addView(titleLayout.getView(), titleViewParams);
    }
}
