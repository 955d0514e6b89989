/*
 * Turns an EditText into a search box that reports its trimmed text to one OnSearchClickListener.
 * A full search runs on release of the Enter key or on the search button, and may then clear the
 * field and hide the keyboard. An optional instant search reports the text after typing pauses,
 * without clearing the field or hiding the keyboard. A clear button, when set, empties the field
 * and is shown only while the field holds text. Setters return this for chaining.
 */
package com.quavalio.android.manager;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.quavalio.android.SystemUtil;

public class SearchViewManager {

    private EditText mSearchView;
    private View mSearchBtn;
    private View mClearBtn;
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the manager.
     */
    private Handler mHandler = new Handler();
    private OnSearchClickListener mOnSearchClickListener;
    /**
     * A negative value means instant search is off; any value of 0 or more enables it, with the
     * value as the delay in seconds.
     */
    private float mInstantSearchSec = -1;
    private boolean mIsHideKeyOnSearch = true;
    private boolean mIsClearOnSearch;

    public SearchViewManager(EditText searchView) {
        mSearchView = searchView;
        mSearchView.addTextChangedListener(new TextWatcher() {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    instantSearch();
                }
            };

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearButtonVisible();

                // Debounce: each change cancels the pending run and reschedules it. With 1.0
                // seconds the listener fires once, 1000 ms after the last keystroke; with 0 it
                // still posts, with no delay.
                if (mInstantSearchSec >= 0) {
                    mHandler.removeCallbacks(r);
                    mHandler.postDelayed(r, (long) (mInstantSearchSec * 1000));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mSearchView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of Enter searches, so one press yields one search. Returning
                // false lets the view handle the key as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        search();
                    }
                }
                return false;
            }
        });
    }

    public SearchViewManager setSearchButton(View searchBtn) {
        mSearchBtn = searchBtn;
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        return this;
    }

    private void instantSearch() {
        if (mOnSearchClickListener != null) {
            mOnSearchClickListener.onClick(mSearchView.getText().toString().trim());
        }
    }

    public void search() {
        if (mOnSearchClickListener != null) {
            mOnSearchClickListener.onClick(mSearchView.getText().toString().trim());
        }

        // Clearing also runs the text watcher, so the clear button hides and, with instant search
        // on, the empty text is reported after the delay.
        if (mIsClearOnSearch) {
            mSearchView.setText("");
        }

        if (mIsHideKeyOnSearch) {
            // 키보드 숨기기
            SystemUtil.keyboardHide(mSearchView.getContext(), mSearchView);
        }
    }

    public SearchViewManager setClearButton(View clearBtn) {
        mClearBtn = clearBtn;
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchView.setText("");
            }
        });

        // Syncs visibility with the current text right away, since the watcher updates it only on
        // later changes. INVISIBLE keeps the button's layout space.
        setClearButtonVisible();
        return this;
    }

    /**
     * @return SearchViewManager
     */
    public SearchViewManager setInstantSearch() {
        return setInstantSearch(1.0f);
    }

    /**
     * @param sec float (시간단위 second)
     * @return SearchViewManager
     */
    public SearchViewManager setInstantSearch(float sec) {
        mInstantSearchSec = sec;
        return this;
    }

    /**
     * @param b boolean
     * @return SearchViewManager
     */
    public SearchViewManager setClearOnSearch(boolean b) {
        mIsClearOnSearch = b;
        return this;
    }

    public SearchViewManager setHideKeyOnSearch(boolean b) {
        mIsHideKeyOnSearch = b;
        return this;
    }

    /**
     * @return SearchViewManager
     */
    public SearchViewManager setDigitOnly() {
        // The default DigitsKeyListener accepts only 0 to 9, with no sign or decimal point.
        mSearchView.setKeyListener(DigitsKeyListener.getInstance());
        return this;
    }

    /**
     * Like typing, this runs the text watcher: it updates the clear button and may schedule an
     * instant search.
     */
    public void setText(String search) {
        mSearchView.setText(search);
    }

    public String getText() {
        return mSearchView.getText().toString();
    }

    private void setClearButtonVisible() {
        if (mClearBtn != null) {
            if (mSearchView.getText().toString().equals("")) {
                mClearBtn.setVisibility(View.INVISIBLE);
            } else {
                mClearBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setOnSearchClickListener(OnSearchClickListener l) {
        mOnSearchClickListener = l;
    }

    public interface OnSearchClickListener {
        void onClick(String search);
    }
}
