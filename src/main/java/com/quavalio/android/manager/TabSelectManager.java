/*
 * Keeps an ordered list of tab views and selects one of them by index. setCurrentTab marks the
 * view at that index selected and every other view unselected, then tells the listener whether the
 * selection is new or a repeat. Clicking an added view finds its index and goes through the same
 * setCurrentTab path.
 */
package com.quavalio.android.manager;

import android.view.View;
import android.view.ViewGroup;

import com.quavalio.android.Echo;

import java.util.ArrayList;

public class TabSelectManager {
    private ArrayList<View> mTabList = new ArrayList<>();
    /**
     * -1 means nothing is chosen yet, so the first setCurrentTab call with a valid index reports
     * onTabSelect, not onTabReselect.
     */
    private int mCurrentPosition = -1;
    private OnTabSelectedListener mOnTabSelectedListener;

    public void addTab(final View view) {
        // Null views are still stored so that list indices match the positions callers use; they
        // get no click listener and are skipped when flags are set.
        mTabList.add(view);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up by identity at click time rather than captured, so it
                    // stays right after removeTab shifts entries; a view no longer in the list
                    // does nothing.
                    int cnt = mTabList.size();
                    for (int i = 0; i < cnt; i++) {
                        if (mTabList.get(i) == view) {
                            setCurrentTab(i);
                            break;
                        }
                    }
                }
            });
        }
    }

    public void addChildTabs(ViewGroup viewGroup) {
        if (viewGroup == null) {
            Echo.w(this, "viewGroup is null");
        } else {
            int cnt = viewGroup.getChildCount();
            for (int i = 0; i < cnt; i++) {
                addTab(viewGroup.getChildAt(i));
            }
        }
    }

    public void addChildTabs(ViewGroup viewGroup, int... addIndex) {
        if (viewGroup == null) {
            Echo.w(this, "viewGroup is null");
        } else {
            int cnt = viewGroup.getChildCount();
            for (int i = 0; i < cnt; i++) {
                // Children are added in child order, not addIndex order, and an index listed twice
                // adds the view twice; e.g. addIndex {2, 0} adds child 0, then child 2.
                int addCnt = addIndex.length;
                for (int j = 0; j < addCnt; j++) {
                    if (i == addIndex[j]) {
                        addTab(viewGroup.getChildAt(i));
                    }
                }
            }
        }
    }

    public void removeTab(int position) {
        mTabList.remove(position);
    }

    public void removeAllTab() {
        mTabList.clear();
    }

    public void setCurrentTab(int position) {
        // The old position chooses the callback: with the current tab at 1, setCurrentTab(1) calls
        // onTabReselect(1) and setCurrentTab(2) calls onTabSelect(2); an out-of-range position
        // unselects every view and calls neither.
        int currentPosition = mCurrentPosition;
        mCurrentPosition = position;
        int cnt = mTabList.size();
        for (int i = 0; i < cnt; i++) {
            View v = mTabList.get(i);
            if (position == i) {
                if (v != null) {
                    v.setSelected(true);
                }
                if (mOnTabSelectedListener != null) {
                    if (currentPosition != position) {
                        mOnTabSelectedListener.onTabSelect(position);
                    } else {
                        mOnTabSelectedListener.onTabReselect(position);
                    }
                }
            } else {
                if (v != null) {
                    v.setSelected(false);
                }
            }
        }
    }

    public int getCurrentTab() {
        return mCurrentPosition;
    }

    public int getSize() {
        return mTabList.size();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener l) {
        mOnTabSelectedListener = l;
    }

    public interface OnTabSelectedListener {
        void onTabSelect(int position);
        void onTabReselect(int position);
    }
}
