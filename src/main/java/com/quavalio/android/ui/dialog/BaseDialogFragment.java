/*
 * A DialogFragment base that builds its own untitled, transparent Dialog, lets subclasses fill it
 * through setContentView, and finds child views by id. onCreateDialog creates the dialog and then
 * calls onCreateDialogView, so setContentView, which needs that dialog, can run from there.
 * setContentView stores the view and the ViewFinder that the lookup methods use. It also passes
 * int codes and objects to a BaseFragment parent or a BaseFragmentActivity host, and offers the
 * same receive and response hooks to its own children.
 */
package com.quavalio.android.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.quavalio.android.ui.fragment.BaseFragment;

public abstract class BaseDialogFragment extends DialogFragment {
    private View mContentView;
    private ViewFinder mFinder;

    /**
     * Set in onCreateDialog; setContentView dereferences it, so calling setContentView before the
     * dialog is created throws a NullPointerException.
     */
    private Dialog mDialog;

    public abstract View onCreateDialogView(LayoutInflater inflater);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity());
        Window window = mDialog.getWindow();
        // The title feature has to be requested before any content is set on the window, which is
        // why this comes before onCreateDialogView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // 다이얼로그 배경을 투명하게
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Subclasses put their layout on the dialog from here by calling setContentView, which
        // relies on mDialog already being assigned above.
        onCreateDialogView(LayoutInflater.from(getActivity()));

        return mDialog;
    }

    public void setContentView(int resId) {
        setContentView(LayoutInflater.from(getActivity()).inflate(resId, null));
    }

    /**
     * Each call replaces the dialog's content and rebuilds the finder, so later lookups search
     * only the newest view.
     */
    public void setContentView(View v) {
        mDialog.setContentView(v);
        mContentView = v;
        mFinder = new ViewFinder(mContentView);
    }

    public View getContentView() {
        return mContentView;
    }

    public void sendToParentFragment(int sendCode) {
        sendToParentFragment(sendCode, null);
    }

    public void sendToParentFragment(int sendCode, Object obj) {
        // instanceof is also false for a null parent, so a dialog shown directly by an activity,
        // with no parent fragment, throws here.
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
        if (!(getActivity() instanceof BaseFragmentActivity)) {
            throw new IllegalStateException("parent activity is not BaseFragmentActivity");
        }
        BaseFragmentActivity parent = (BaseFragmentActivity)getActivity();
        parent.receiveFromChildFragment(sendCode, obj);
    }

    /**
     * Empty hook; override it to handle codes sent by child fragments.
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
     * The default answer to a child's request is null; override it to return data for each request
     * code.
     */
    public Object responseChildFragment(int requestCode) {
        return null;
    }

    /**
     * Guards the lookup methods by throwing IllegalStateException until setContentView has stored
     * a view.
     */
    private void checkSetContentView() {
        if (mContentView == null) {
            throw new IllegalStateException("setContentView() method does not call");
        }
    }

    public View findViewById(int id) {
        checkSetContentView();
        // Searches from the view the finder was built on, which is the last view passed to
        // setContentView.
        return mFinder.getView().findViewById(id);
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
