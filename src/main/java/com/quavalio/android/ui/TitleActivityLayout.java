/*
 * Supplies the view for a title bar: a subclass names a layout resource, the constructor inflates
 * it once, and the protected shortcuts find typed children inside that inflated view only. getView
 * hands the finished view to TitleHelper.setTitleView, which places it in the title frame.
 */
package com.quavalio.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

public abstract class TitleActivityLayout {

    Context mContext;
    View mTitleView;
    ViewFinder mViewFinder;

    public TitleActivityLayout(Context context) {
        mContext = context;
        // getTitleLayoutResource is called while the base constructor is still running, so a
        // subclass override must not read its own instance fields, which are not yet assigned. The
        // inflated root gets no parent layout params here; TitleHelper supplies them when adding
        // it.
        mTitleView = LayoutInflater.from(context.getApplicationContext()).inflate(getTitleLayoutResource(), null);
        mViewFinder = new ViewFinder(mTitleView);
    }

    protected Context getContext() {
        return mContext;
    }

    public View getView() {
        return mTitleView;
    }

    /**
     * Searches only the title view's subtree, so ids in the activity's content layout return null
     * here.
     */
    protected View id(int resId) {
        return mViewFinder.id(resId);
    }

    protected TextView tvId(int resId) {
        return mViewFinder.tvId(resId);
    }

    protected EditText etId(int resId) {
        return mViewFinder.etId(resId);
    }

    protected ImageView ivId(int resId) {
        return mViewFinder.ivId(resId);
    }

    protected ImageButton ibId(int resId) {
        return mViewFinder.ibId(resId);
    }

    protected Button btId(int resId) {
        return mViewFinder.btId(resId);
    }

    protected ListView lvId(int resId) {
        return mViewFinder.lvId(resId);
    }

    protected GridView gvId(int resId) {
        return mViewFinder.gvId(resId);
    }

    protected CheckBox cbId(int resId) {
        return mViewFinder.cbId(resId);
    }

    protected Spinner spId(int resId) {
        return mViewFinder.spId(resId);
    }

    protected ViewGroup vgId(int resId) {
        return mViewFinder.vgId(resId);
    }

    protected abstract int getTitleLayoutResource(); 
}
