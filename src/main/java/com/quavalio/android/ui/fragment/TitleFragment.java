/*
 * A BaseFragment whose one-argument setContentView calls first pass the layout or view through a
 * TitleHelper created in onCreate, then store whatever view the helper returns.
 */
package com.quavalio.android.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.quavalio.android.ui.TitleActivityLayout;
import com.quavalio.android.ui.activity.TitleHelper;

public class TitleFragment extends BaseFragment {
    private TitleHelper mTitleHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleHelper = new TitleHelper(getActivity());
    }

    /**
     * mTitleHelper is created in onCreate, so this must be called after that. The retainView
     * overloads are not overridden and bypass the helper.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(mTitleHelper.getContentView(layoutResID));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(mTitleHelper.getContentView(view));
    }

    public void setTitleView(TitleActivityLayout titleLayout) {
        mTitleHelper.setTitleView(titleLayout);
    }
}
