/*
 * FragmentActivity base that has the same ViewFinder-backed shortcuts as BaseActivity. It adds two
 * overridable hooks through which child fragments can pass data to the activity or ask it for
 * some. Lookups run against the window's decor view when they are called.
 */
package com.quavalio.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavalio.android.ui.ViewFinder;

/**
 * BaseFragmentActivity<br>
 * ViewFinder를 이용해 뷰를 찾는 단축 메소드를 제공한다.
 */
public class BaseFragmentActivity extends FragmentActivity {

    ViewFinder mFinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so the shortcut methods below need onCreate to have run
        // first.
        mFinder = new ViewFinder(this);
    }

    /**
     * Default does nothing with sendCode or data; a subclass overrides it to handle values sent by
     * its fragments.
     */
    public void receiveFromChildFragment(int sendCode, Object data) {
    }

    /**
     * Default returns null for every requestCode unless a subclass overrides it.
     */
    public Object responseChildFragment(int requestCode) {
        return null;
    }

    public View id(int resId) {
        return mFinder.id(resId);
    }

    public TextView tvId(int resId) {
        return mFinder.tvId(resId);
    }

    public EditText etId(int resId) {
        return mFinder.etId(resId);
    }

    public ImageView ivId(int resId) {
        return mFinder.ivId(resId);
    }

    public ImageButton ibId(int resId) {
        return mFinder.ibId(resId);
    }

    public Button btId(int resId) {
        return mFinder.btId(resId);
    }

    public ListView lvId(int resId) {
        return mFinder.lvId(resId);
    }

    public GridView gvId(int resId) {
        return mFinder.gvId(resId);
    }

    public CheckBox cbId(int resId) {
        return mFinder.cbId(resId);
    }

    public RadioButton rbId(int resId) {
        return mFinder.rbId(resId);
    }

    public RadioGroup rgId(int resId) {
        return mFinder.rgId(resId);
    }

    public Spinner spId(int resId) {
        return mFinder.spId(resId);
    }

    public ViewGroup vgId(int resId) {
        return mFinder.vgId(resId);
    }
}
