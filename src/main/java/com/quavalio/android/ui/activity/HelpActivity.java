/*
 * Shows a pager of drawable images with an optional row of dot indicators. A subclass calls
 * setViewPager first, then addImage for each page, and may call setIndicator before or after the
 * images. mImageList is shared: the adapter reads pages from it, and setIndicator sizes the dot
 * row from it. A page-change listener moves the selected dot, and onPause records in preferences
 * that the screen has been shown.
 */
package com.quavalio.android.ui.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavalio.android.Prefs;
import com.quavalio.android.Util;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity {

    private final String PREF_IS_FIRST = "PREF_IS_FIRST";

    ViewPager mPager;
    HelpAdapter mAdapter;
    LinearLayout mIndicatorLayout;
    int mSelectedResId;
    int mUnSelectedResId;

    ArrayList<Integer> mImageList = new ArrayList<Integer>();

    @Override
    protected void onPause() {
        super.onPause();
        // After the first pause, isFirstShown returns false. It returns true until then, because
        // that is its default.
        Prefs.setPref(this, PREF_IS_FIRST, false);
    }

    public boolean isFirstShown() {
        return Prefs.getBooleanPref(this, PREF_IS_FIRST, true);
    }

    /**
     * Must run before addImage, which calls notifyDataSetChanged on mAdapter; setIndicator does
     * not depend on it.
     */
    protected void setViewPager(int id) {
        mAdapter = new HelpAdapter();
        mPager = (ViewPager) id(id);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(pageChangeListener);
    }

    protected void addImage(int drawableResId) {
        mImageList.add(drawableResId);
        // getCount reads mImageList.size(), so this notification lets the pager pick up the new
        // page.
        mAdapter.notifyDataSetChanged();

        if (mIndicatorLayout != null) addIndicator();
    }

    private void addIndicator() {
        int padding = (int) Util.dp2px(this, 5.0F);

        ImageView iv = new ImageView(getApplicationContext());
        // The first dot added starts as selected, which matches page 0 and the listener's initial
        // prevPosition of 0.
        iv.setImageResource(mIndicatorLayout.getChildCount() == 0 ? mSelectedResId : mUnSelectedResId);
        iv.setPadding(padding, 0, padding, 0);
        mIndicatorLayout.addView(iv);
    }

    protected void setIndicator(int viewGroupId, int selectedResId, int unSelectedResId) {
        View view = findViewById(viewGroupId);

        if ((view instanceof ViewGroup) == false) {
            throw new IllegalStateException("viewGroupId is not ViewGroup");
        }

        ViewGroup vg = (ViewGroup) view;

        mIndicatorLayout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        vg.addView(mIndicatorLayout, params);

        mSelectedResId = selectedResId;
        mUnSelectedResId = unSelectedResId;

        // Adds a dot for each image added before this call. Images added later get dots through
        // addImage.
        int cnt = mImageList.size();
        for (int i = 0; i < cnt; i++) {
            addIndicator();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Starts at 0 because the pager opens on page 0. The next selection resets this dot to the
        // unselected image.
        int prevPosition = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // the indicator is optional
            if (mIndicatorLayout != null) {
                ((ImageView) mIndicatorLayout.getChildAt(prevPosition)).setImageResource(mUnSelectedResId);
                ((ImageView) mIndicatorLayout.getChildAt(position)).setImageResource(mSelectedResId);
            }
            // Updated even when there is no indicator, so it stays correct if the pager moves
            // before setIndicator runs.
            prevPosition = position;
        }
    };

    private class HelpAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(View pager, int position) {
            ImageView iv = new ImageView(getApplicationContext());
            iv.setImageResource(mImageList.get(position));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            ((ViewPager) pager).addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((ViewPager) pager).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough here.
            return view == object;
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }
    }
}
