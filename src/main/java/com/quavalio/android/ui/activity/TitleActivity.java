package com.quavalio.android.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.quavalio.android.ui.TitleActivityLayout;

/**
 * 상단에 타이틀영역을 보여주는 Activity<br>
 * 타이틀영역에 원하는 타이틀 Layout을 삽입하여야 한다.<br>
 * setTitleView 호출(setContentView 호출 후)하여 타이틀영역 출력<br>
 * setTitleView를 호출하지 않을 시에는 타이틀영역이 보이지 않음
 * 
 */
public class TitleActivity extends BaseActivity {

    private TitleHelper mTitleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleHelper = new TitleHelper(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is wrapped below an empty title frame, so the activity's content view is the
        // wrapper. Every call builds a new frame, so setTitleView must be called again afterwards.
        super.setContentView(mTitleHelper.getContentView(layoutResID));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(mTitleHelper.getContentView(view));
    }

    public View getContentView() {
        return mTitleHelper.getContentView();
    }

    /**
     * 타이틀영역에 들어갈 View를 설정하는 메소드<br>
     * setContentView 후에 호출하여야 한다.
     * 
     * @param titleLayout 타이틀영역에 들어갈 타이틀View가 필요함
     */
    public void setTitleView(TitleActivityLayout titleLayout) {
        // Throws NullPointerException if setContentView has not run yet.
        mTitleHelper.setTitleView(titleLayout);
    }
}
