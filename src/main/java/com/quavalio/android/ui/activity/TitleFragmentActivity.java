package com.quavalio.android.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.quavalio.android.ui.TitleActivityLayout;

/**
 * 상단에 타이틀영역을 보여주는 FragmentActivity<br>
 * 타이틀영역에 원하는 타이틀 Layout을 삽입하여야 한다.<br>
 * setTitleView 호출(setContentView 호출 후)하여 타이틀영역 출력<br>
 * setTitleView를 호출하지 않을 시에는 타이틀영역이 보이지 않음
 * 
 */
public class TitleFragmentActivity extends BaseFragmentActivity {

    private TitleHelper mTitleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so setContentView must not be called before super.onCreate.
        mTitleHelper = new TitleHelper(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(mTitleHelper.getContentView(layoutResID));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(mTitleHelper.getContentView(view));
    }

    public View getContentView() {
        // Returns the wrapper holding the title frame and the layout, not the view passed to
        // setContentView.
        return mTitleHelper.getContentView();
    }

    /**
     * 타이틀영역에 들어갈 View를 설정하는 메소드<br>
     * setContentView 후에 호출하여야 한다.
     * 
     * @param titleLayout 타이틀영역에 들어갈 타이틀View가 필요함
     */
    public void setTitleView(TitleActivityLayout titleLayout) {
        // Needs setContentView first, which creates the title frame. A later setContentView
        // discards this title.
        mTitleHelper.setTitleView(titleLayout);
    }
}
