/*
 * A support Fragment base that holds a content view set through setContentView, finds child views
 * in it by id, and exchanges int codes and objects with a BaseFragment parent or a
 * BaseFragmentActivity host. setContentView stores the view and a ViewFinder over it, and the
 * lookup methods hand their ids to that finder after checking that a view exists. The retainView
 * flags let one view outlast repeated view creation: setContentView keeps the first view, and
 * getContentView detaches it from its old parent before returning it.
 */
package com.quavalio.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavalio.android.ui.ViewFinder;
import com.quavalio.android.ui.activity.BaseFragmentActivity;

public class BaseFragment extends Fragment {
    private View mFragmentView;
    private ViewFinder mFinder;
    private LayoutInflater mInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setContentView(int layoutResId) {
        setContentView(layoutResId, false);
    }

    public void setContentView(int layoutResId, boolean retainView) {
        // Inflates with no parent view, so the result stays detached until a container adds it.
        setContentView(LayoutInflater.from(getActivity()).inflate(layoutResId, null), retainView);
    }

    public void setContentView(View view) {
        setContentView(view, false);
    }

    /**
     * With retainView true, only the first view is kept. Set A with true, then B with true, and A
     * stays along with its finder. Setting B with false replaces A and rebuilds the finder.
     */
    public void setContentView(View view, boolean retainView) {
        if (!retainView || mFragmentView == null) {
            mFragmentView = view;
            mFinder = new ViewFinder(mFragmentView);
        }
    }

    public View getContentView() {
        return getContentView(false);
    }

    /**
     * With retainView true, the stored view is first removed from its current parent, because
     * Android throws if a view that already has a parent is added to another container, as happens
     * when the fragment's view is created again. The parent is cast to ViewGroup, and a null view
     * is returned as is.
     */
    public View getContentView(boolean retainView) {
        if (retainView && mFragmentView != null && mFragmentView.getParent() != null) {
            ViewGroup vg = (ViewGroup)mFragmentView.getParent();
            vg.removeView(mFragmentView);
        }
        return mFragmentView;
    }

    public boolean hasContentView() {
        return mFragmentView != null;
    }

    public Context getApplicationContext() {
        // getActivity() returns null while the fragment is detached, so this only works on an
        // attached fragment.
        return getActivity().getApplicationContext();
    }

    public void sendToParentFragment(int sendCode) {
        sendToParentFragment(sendCode, null);
    }

    public void sendToParentFragment(int sendCode, Object obj) {
        // A top-level fragment has a null parent, which fails instanceof, so it throws instead of
        // sending nowhere.
        if (!(getParentFragment() instanceof BaseFragment)) {
            throw new IllegalStateException("parent fragment is not BaseFragment");
        }
        BaseFragment parent = (BaseFragment)getParentFragment();
        parent.receiveFromChildFragment(sendCode, obj);
    }

    public void sendToParentActivity(int sendCode) {
        sendToParentActivity(sendCode, null);
    }

    public void sendToParentActivity(int sendCode, Object obj) {
        // The host must extend BaseFragmentActivity; otherwise, or when the fragment is detached
        // and has no activity, this throws IllegalStateException.
        if (!(getActivity() instanceof BaseFragmentActivity)) {
            throw new IllegalStateException("parent activity is not BaseFragmentActivity");
        }
        BaseFragmentActivity parent = (BaseFragmentActivity)getActivity();
        parent.receiveFromChildFragment(sendCode, obj);
    }

    /**
     * Does nothing by default; a parent overrides it to act on the codes its children send.
     */
    public void receiveFromChildFragment(int sendCode, Object obj) {

    }

    public Object requestParentFragment(int requestCode) {
        if (!(getParentFragment() instanceof BaseFragment)) {
            throw new IllegalStateException("parent fragment is not BaseFragment");
        }
        BaseFragment parent = (BaseFragment)getParentFragment();
        return parent.responseChildFragment(requestCode);
    }

    public Object requestParentActivity(int requestCode) {
        if (!(getActivity() instanceof BaseFragmentActivity)) {
            throw new IllegalStateException("parent activity is not BaseFragmentActivity");
        }
        BaseFragmentActivity parent = (BaseFragmentActivity)getActivity();
        return parent.responseChildFragment(requestCode);
    }

    /**
     * Returns null unless overridden, so children asking this fragment get null for every code.
     */
    public Object responseChildFragment(int requestCode) {
        return null;
    }

    /**
     * Throws until a view is stored, giving a clear message instead of a NullPointerException from
     * the finder.
     */
    private void checkSetContentView() {
        if (mFragmentView == null) {
            throw new IllegalStateException("setContentView() method does not call");
        }
    }

    public View findViewById(int id) {
        checkSetContentView();
        return mFragmentView.findViewById(id);
    }

    public View id(int layoutId) {
        checkSetContentView();
        return mFinder.id(layoutId);
    }

    public TextView tvId(int layoutId) {
        checkSetContentView();
        return mFinder.tvId(layoutId);
    }

    public EditText etId(int etId) {
        return mFinder.etId(etId);
    }

    public ImageView ivId(int ivId) {
        checkSetContentView();
        return mFinder.ivId(ivId);
    }

    public ImageButton ibId(int ibId) {
        checkSetContentView();
        return mFinder.ibId(ibId);
    }

    public Button btId(int btId) {
        checkSetContentView();
        return mFinder.btId(btId);
    }

    public ListView lvId(int listId) {
        checkSetContentView();
        return mFinder.lvId(listId);
    }

    public GridView gvId(int gridId) {
        checkSetContentView();
        return mFinder.gvId(gridId);
    }

    public CheckBox cbId(int cbId) {
        checkSetContentView();
        return mFinder.cbId(cbId);
    }

    public RadioButton rbId(int rbId) {
        return mFinder.rbId(rbId);
    }

    public RadioGroup rgId(int rgId) {
        return mFinder.rgId(rgId);
    }

    public Spinner spId(int spinnerId) {
        checkSetContentView();
        return mFinder.spId(spinnerId);
    }

    public ViewGroup vgId(int layoutId) {
        checkSetContentView();
        return mFinder.vgId(layoutId);
    }
}
