/*
 * Builds a one-line search box as a horizontal row of an icon, a borderless EditText that takes
 * the remaining width, and a clear button. Drawables, hint and text colour come from XML
 * attributes, and library drawables are used when an attribute is absent. A text watcher shows the
 * clear button only while there is text, and releasing Enter notifies the OnEnterListener, then
 * optionally hides the keyboard and clears the field.
 */
package com.quavalio.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavalio.android.Echo;
import com.quavalio.android.R;
import com.quavalio.android.SystemUtil;
import com.quavalio.android.Util;

public class SearchView extends LinearLayout {

    /**
     * Resource ids read from attributes; 0 means unset and selects the library default drawable.
     */
    protected int                   mSearchBgRes;
    protected int                   mSearchIconRes;
    protected int                   mClearBtnRes;
    protected String                mSearchTxtHint;
    /**
     * 0 means unset, so the EditText keeps its own default colour.
     */
    protected int                   mSearchTxtColor;
    /**
     * Read at each Enter press, so the setters take effect immediately.
     */
    protected boolean               mIsAutoClose = true;
    protected boolean               mIsAutoClear = false;

    protected EditText              mSearchView;
    protected OnEnterListener       mEnterListener;
    protected Context               mContext;

    public interface OnEnterListener {
        public void onEnter(EditText view);
    }

    /**
     * Without attributes every resource field stays 0 and the hint stays null, so init uses all
     * defaults.
     */
    public SearchView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes must be read before init, since init builds the children from these fields.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.SearchView);
        mSearchIconRes = typeArray.getResourceId(R.styleable.SearchView_search_icon_src, 0);
        mSearchBgRes = typeArray.getResourceId(R.styleable.SearchView_search_bg_src, 0);
        mClearBtnRes = typeArray.getResourceId(R.styleable.SearchView_clear_btn_src, 0);
        mSearchTxtHint = typeArray.getString(R.styleable.SearchView_text_hint);
        mSearchTxtColor = typeArray.getColor(R.styleable.SearchView_text_color, 0);
        typeArray.recycle();

        mContext = context;
        init();
    }

    private void init() {
        Echo.d("init");
        this.setGravity(Gravity.CENTER_VERTICAL);

        // search view
        int padding = (int) Util.dp2px(mContext, 0);
        // Weight 1 lets the text field fill the width left after the icon and clear button.
        LayoutParams layoutParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
        mSearchView = new EditText(mContext.getApplicationContext());
        mSearchView.setLayoutParams(layoutParam);
        mSearchView.setPadding(padding, padding, padding, padding);
        mSearchView.setSingleLine();
        mSearchView.setBackgroundDrawable(null);
        mSearchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        if (mSearchTxtColor != 0) { mSearchView.setTextColor(mSearchTxtColor); }
        if (mSearchTxtHint != null && !mSearchTxtHint.equals("")) { 
            mSearchView.setHint(mSearchTxtHint);
            mSearchView.setHintTextColor(Color.LTGRAY);
        }

        // icon
        int margin = (int) Util.dp2px(mContext, 2);
        layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParam.setMargins(margin, 0, margin, 0);
        ImageView searchIcon = new ImageView(mContext.getApplicationContext());
        searchIcon.setLayoutParams(layoutParam);
        if (mSearchIconRes != 0) {
            searchIcon.setImageResource(mSearchIconRes);
        } else {
            searchIcon.setImageResource(R.drawable.lib_search_icon);
        }

        // clear button
        final ImageButton clearBtn = new ImageButton(mContext.getApplicationContext());
        if (mClearBtnRes != 0) {
            clearBtn.setImageResource(mClearBtnRes);
        } else {
            clearBtn.setImageResource(R.drawable.lib_search_btn_clear);
        }
        clearBtn.setPadding(margin, 0, margin, 0);
        clearBtn.setBackgroundDrawable(null);
        // INVISIBLE rather than GONE keeps the button's space, so the text field's width does not
        // change as text comes and goes.
        clearBtn.setVisibility(View.INVISIBLE);
        clearBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Setting empty text fires the watcher, which hides this button again.
                mSearchView.setText("");
            }
        });

        if (mSearchBgRes != 0) {
            this.setBackgroundResource(mSearchBgRes);
        } else {
            this.setBackgroundResource(R.drawable.lib_search_view_bg);
        }
        
        mSearchView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    clearBtn.setVisibility(View.INVISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        mSearchView.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP runs the handling once per Enter press rather than on
                // both down and up.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    // The listener runs before auto-clear, so it still sees the entered text.
                    if (mEnterListener != null) {
                        mEnterListener.onEnter(mSearchView);
                    }
                    if (mIsAutoClose) {
                        SystemUtil.keyboardHide(mContext, mSearchView);
                    }
                    if (mIsAutoClear) {
                        mSearchView.setText("");
                    }
                }
                // Returning false leaves the key event to the EditText's own handling.
                return false;
            }
        });

        // Add order sets the left-to-right order: icon, text field, clear button.
        this.addView(searchIcon);
        this.addView(mSearchView);
        this.addView(clearBtn);
    }

    /**
     * Returns the inner field so callers can configure it directly.
     */
    public EditText getEditText() {
        return mSearchView;
    }
    
    public Editable getText() {
        return mSearchView.getText();
    }

    public void setText(String s) {
        mSearchView.setText(s);
    }

    public void setAutoClose(boolean isAutoClose) {
        mIsAutoClose = isAutoClose;
    }
    
    public void setAutoClear(boolean isAutoClear) {
        mIsAutoClear = isAutoClear;
    }

    public void setOnEnterListener(OnEnterListener l) {
        mEnterListener = l;
    }
}
