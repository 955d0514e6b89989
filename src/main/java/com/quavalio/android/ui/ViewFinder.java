/*
 * Looks up views by id under one root view fixed at construction, and offers typed variants that
 * cast the result. The activity base classes and TitleActivityLayout delegate all their shortcut
 * methods to this class, and only the root they pass in differs.
 */
package com.quavalio.android.ui;

import android.app.Activity;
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

public class ViewFinder {

    private View mView;

    /**
     * The decor view is the window's top view, so lookups cover the whole window, including
     * content set after this constructor ran, because findViewById searches when it is called.
     */
    public ViewFinder(Activity activity) {
        mView = activity.getWindow().getDecorView();
    }

    public ViewFinder(View view) {
        mView = view;
    }

    public View getView() {
        return mView;
    }

    public View id(int resId) {
        return mView.findViewById(resId);
    }

    /**
     * Each typed helper returns null in two cases: the id is absent, or the view is not of the
     * requested type. An instanceof check against null is false, so no cast fails. Subclasses
     * match too; for example, an EditText is returned by tvId, and a CheckBox by btId.
     */
    public TextView tvId(int resId) {
        View view = id(resId);
        return (view instanceof TextView) ? (TextView) view : null;
    }

    public EditText etId(int resId) {
        View view = id(resId);
        return (view instanceof EditText) ? (EditText) view : null;
    }

    public ImageView ivId(int resId) {
        View view = id(resId);
        return (view instanceof ImageView) ? (ImageView) view : null;
    }

    public ImageButton ibId(int resId) {
        View view = id(resId);
        return (view instanceof ImageButton) ? (ImageButton) view : null;
    }

    public Button btId(int resId) {
        View view = id(resId);
        return (view instanceof Button) ? (Button) view : null;
    }

    public ListView lvId(int resId) {
        View view = id(resId);
        return (view instanceof ListView) ? (ListView) view : null;
    }

    public GridView gvId(int resId) {
        View view = id(resId);
        return (view instanceof GridView) ? (GridView) view : null;
    }
    
    public CheckBox cbId(int resId) {
        View view = id(resId);
        return (view instanceof CheckBox) ? (CheckBox) view : null;
    }

    public RadioButton rbId(int resId) {
        View view = id(resId);
        return (view instanceof RadioButton) ? (RadioButton) view : null;
    }

    public RadioGroup rgId(int resId) {
        View view = id(resId);
        return (view instanceof RadioGroup) ? (RadioGroup) view : null;
    }

    public Spinner spId(int resId) {
        View view = id(resId);
        return (view instanceof Spinner) ? (Spinner) view : null;
    }

    public ViewGroup vgId(int resId) {
        View view = id(resId);
        return (view instanceof ViewGroup) ? (ViewGroup) view : null;
    }
}
