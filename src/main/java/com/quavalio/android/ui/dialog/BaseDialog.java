/*
 * A Dialog base whose window has no title bar and a transparent background, with shortcut lookups
 * by id for its views. onCreate builds a ViewFinder over the window's decor view, and every lookup
 * method hands its id to that finder.
 */
package com.quavalio.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

public class BaseDialog extends Dialog {

    /**
     * Stays null until onCreate runs, so any lookup made before the dialog is created fails with a
     * NullPointerException.
     */
    ViewFinder mFinder;
    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window accepts feature requests only before content is added, so this must stay
        // ahead of any setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The finder is built on the decor view rather than a content view, so its search root is
        // the whole window.
        mFinder = new ViewFinder(getWindow().getDecorView());
    }

    public View id(int layoutId) {
        return mFinder.id(layoutId);
    }

    public TextView tvId(int layoutId) {
        return mFinder.tvId(layoutId);
    }

    public EditText etId(int etId) {
        return mFinder.etId(etId);
    }

    public ImageView ivId(int ivId) {
        return mFinder.ivId(ivId);
    }

    public ImageButton ibId(int ibId) {
        return mFinder.ibId(ibId);
    }

    public Button btId(int btId) {
        return mFinder.btId(btId);
    }

    public ListView lvId(int listId) {
        return mFinder.lvId(listId);
    }

    public GridView gvId(int gridId) {
        return mFinder.gvId(gridId);
    }

    public CheckBox cbId(int cbId) {
        return mFinder.cbId(cbId);
    }

    public RadioButton rbId(int rbId) {
        return mFinder.rbId(rbId);
    }

    public RadioGroup rgId(int rgId) {
        return mFinder.rgId(rgId);
    }

    public Spinner spId(int spinnerId) {
        return mFinder.spId(spinnerId);
    }

    public ViewGroup vgId(int layoutId) {
        return mFinder.vgId(layoutId);
    }
}
