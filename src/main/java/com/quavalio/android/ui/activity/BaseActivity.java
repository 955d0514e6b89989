/*
 * Gives an Activity shortcut methods for finding views. Each method passes the id to one
 * ViewFinder rooted at this activity's window, so lookups see whatever layout is current at call
 * time.
 */
package com.quavalio.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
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
 * BaseActivity<br>
 * ViewFinder를 이용해 뷰를 찾는 단축 메소드를 제공한다.
 */
public class BaseActivity extends Activity {

    ViewFinder mFinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mFinder exists only once onCreate has run, so every shortcut needs onCreate to have run
        // first. Calling one earlier dereferences a null field.
        mFinder = new ViewFinder(this);
    }

    /**
     * Returns null when the id is not under the window's decor view. The typed methods below also
     * return null on a type mismatch.
     */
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
