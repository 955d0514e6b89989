/*
 * Wraps one content view, either inflated from a layout resource or handed in ready-made, together
 * with its Context, and offers lookups into that view's tree. id() delegates to findViewById on
 * the content view. Each typed helper casts the found view only when it is an instance of the
 * requested widget class, so it returns null both when the id is absent and when the view has
 * another type.
 */
package com.quavalio.android.base;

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

/**
 * BaseLayout 클래스
 */
public class BaseLayout {

    private Context mContext;
    private View mContentView;

    public BaseLayout(Context context, int layoutId) {
        mContext = context;
        // Inflating with a null parent means the root element's layout_ attributes are not applied
        // until the view is attached to a parent that gives it its own LayoutParams.
        mContentView = LayoutInflater.from(context).inflate(layoutId, null);
    }

    public BaseLayout(Context context, View view) {
        mContext = context;
        mContentView = view;
    }

    public Context getContext() {
        return mContext;
    }

    public View getView() {
        return this.mContentView;
    }

    public View findViewById(int id) {
        return this.mContentView.findViewById(id);
    }

    public View id(int id) {
        return this.findViewById(id);
    }

    public TextView tvId(int id) {
        // instanceof follows the widget class hierarchy, so an id that points at a Button or
        // CheckBox also passes here, since both extend TextView.
        View view = this.id(id);
        return view instanceof TextView ? (TextView)view : null;
    }

    public EditText etId(int id) {
        View view = this.id(id);
        return view instanceof EditText ? (EditText)view : null;
    }

    public ImageView ivId(int id) {
        View view = this.id(id);
        return view instanceof ImageView ? (ImageView)view : null;
    }

    public ImageButton ibId(int id) {
        View view = this.id(id);
        return view instanceof ImageButton ? (ImageButton)view : null;
    }

    public Button btId(int id) {
        View view = this.id(id);
        // A CheckBox id also returns non-null here, because CheckBox extends Button.
        return view instanceof Button ? (Button)view : null;
    }

    public ListView lvId(int id) {
        View view = this.id(id);
        return view instanceof ListView ? (ListView)view : null;
    }

    public GridView gvId(int id) {
        View view = this.id(id);
        return view instanceof GridView ? (GridView)view : null;
    }

    public CheckBox cbId(int id) {
        View view = this.id(id);
        return view instanceof CheckBox ? (CheckBox)view : null;
    }

    public Spinner spId(int id) {
        View view = this.id(id);
        return view instanceof Spinner ? (Spinner)view : null;
    }

    public ViewGroup vgId(int id) {
        View view = this.id(id);
        return view instanceof ViewGroup ? (ViewGroup)view : null;
    }

}
