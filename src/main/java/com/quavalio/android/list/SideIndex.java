/*
 * Builds a tappable index strip beside a ListView from a list of JSON rows. setSideIndex groups
 * rows by a prefix computed from one field, records where each group starts in the list, and adds
 * one label per group in sorted order. Touches on the strip go through a GestureDetector: find()
 * maps the touch height to a label, scrolls the list to that label's position and shows the label
 * in a separate popup view. The strip fades in on show() and fades out three seconds after the
 * last show(); the popup hides two seconds after the last showIndex(). Both timers run on a
 * Handler built in the constructor, so the object must be created on a thread with a Looper.
 */
package com.quavalio.android.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavalio.android.Util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SideIndex {

    /**
     * Each show() pushes the strip's hide back to this many milliseconds after the latest call.
     */
    private static final int HIDE_MILLS = 3000;
    /**
     * The popup label hides this long after the latest showIndex().
     */
    private static final int INDEX_HIDE_MILLS = 2000;

    private Context mContext;
    private LinearLayout mSideIndexLayout;
    private TextView mSideIndexView;
    private GestureDetector mGestureDetector;
    private ListView mListView;
    /**
     * Maps each label text to the list position of the first row of its group, with header views
     * counted. It is built in data order and used for lookups; display order comes from a sorted
     * copy.
     */
    private LinkedHashMap<String, Integer> mPrefixIndex;
    private Handler mHandler;

    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    Runnable indexHideRunnable = new Runnable() {
        @Override
        public void run() {
            mSideIndexView.setVisibility(View.GONE);
        }
    };

    /**
     * sideIndexView may be null; showIndex() skips the popup in that case, and only showIndex()
     * posts indexHideRunnable.
     */
    public SideIndex(Context context, ListView listView, LinearLayout sideIndexLayout, TextView sideIndexView) {
        mContext = context;
        mListView = listView;
        mSideIndexLayout = sideIndexLayout;
        mSideIndexView = sideIndexView;

        mGestureDetector = new GestureDetector(mContext, new SideIndexGestureListener());
        mHandler = new Handler();
    }

    public void show() {
        // Removing before posting keeps a single pending hide, so repeated calls keep moving the
        // hide time later.
        mHandler.removeCallbacks(hideRunnable);
        mHandler.postDelayed(hideRunnable, HIDE_MILLS);

        //show
        if (mSideIndexLayout.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
            anim.setFillAfter(true);
            mSideIndexLayout.startAnimation(anim);
            mSideIndexLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        //hide
        if(mSideIndexLayout.getVisibility() != View.GONE) {
            Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
            anim.setFillAfter(true);
            mSideIndexLayout.startAnimation(anim);
            mSideIndexLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Emptying the layout lets the next setSideIndex() call build the strip again.
     */
    public void removeSideIndex() {
        mSideIndexLayout.removeAllViews();
    }

    public void showIndex(String text) {
        if(mSideIndexView != null) {
            mSideIndexView.setText(text);
            mSideIndexView.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(indexHideRunnable);
            mHandler.postDelayed(indexHideRunnable, INDEX_HIDE_MILLS);
        }
    }

    /**
     * Builds only when the layout has no children, so later calls do nothing until
     * removeSideIndex(). A row whose field throws JSONException is logged and adds no entry, but
     * positions of later rows still count it.
     */
    public void setSideIndex(ArrayList<JSONObject> data, String index) {
        if(mSideIndexLayout.getChildCount() == 0) {
            TextView tv;
            String alphabet = "";
            JSONObject obj;
            String shopNamePrefix;
            String prevShopNamePrefix = "";
            int shopNamePrefixType;
            int prevShopNamePrefixType = -1;

            mPrefixIndex = new LinkedHashMap<String, Integer>();

            int cnt = data.size();
            for(int i = 0; i < cnt; i++) {
                obj = data.get(i);
                try {
                    shopNamePrefix = Util.getIndexer(obj.getString(index));

                    // An empty prefix takes the previous row's type, so the row stays in the
                    // current group; before the first row that type is -1.
                    if(shopNamePrefix != null && shopNamePrefix.length() == 0) {
                        shopNamePrefixType = prevShopNamePrefixType;
                    } else {
                        shopNamePrefixType = Util.getCharacterType(shopNamePrefix);
                    }

                    // English, number and other character types are grouped into a single "A-Z", "0-9" and "#" entry
                    if(!(shopNamePrefixType == Util.CHAR_TYPE_ENG
                            || shopNamePrefixType == Util.CHAR_TYPE_NUM
                            || shopNamePrefixType == Util.CHAR_TYPE_ETC)
                            || prevShopNamePrefixType != shopNamePrefixType) {

                        // English, number and other rows add an entry only when the type changes,
                        // while any other type adds one whenever the prefix changes. For example,
                        // prefixes of English type at rows 0 to 2 give one "A-Z" entry at 0;
                        // prefixes P, P, Q of another type give P at 0 and Q at 2, each plus the
                        // header count.
                        prevShopNamePrefixType = shopNamePrefixType;

                        if (!shopNamePrefix.equals(prevShopNamePrefix)) {
                            // ListView positions include header views, so setSelection() in find()
                            // needs this offset.
                            int headerCount = mListView.getHeaderViewsCount();

                            if (shopNamePrefixType == Util.CHAR_TYPE_ENG) {
                                // If a group key comes up again later, put() replaces its position
                                // but keeps its first place in the map's order.
                                mPrefixIndex.put("A-Z", i + headerCount);
                            } else if (shopNamePrefixType == Util.CHAR_TYPE_NUM) {
                                mPrefixIndex.put("0-9", i + headerCount);
                            } else if (shopNamePrefixType == Util.CHAR_TYPE_ETC) {
                                mPrefixIndex.put("#", i + headerCount);
                            } else {
                                mPrefixIndex.put(shopNamePrefix, i + headerCount);
                            }

                            // The previous prefix changes only when an entry is made, so a later
                            // row with the same prefix cannot add a second one.
                            prevShopNamePrefix = shopNamePrefix;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Every touch on the strip goes to the gesture detector, and the listener reports the
            // event as not consumed.
            mSideIndexLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mGestureDetector.onTouchEvent(event);
                    return false;
                }
            });

            // The sorted copy orders labels by character type first and by string order within a
            // type. mPrefixIndex keeps data order and is still used for lookups.
            IndexComparator<String, Integer> comparator = new IndexComparator<String, Integer>();
            TreeMap<String, Integer> prefixSortedIndex = new TreeMap<String, Integer>(comparator);
            prefixSortedIndex.putAll(mPrefixIndex);

            Iterator<String> iterator = prefixSortedIndex.keySet().iterator();

            while (iterator.hasNext()) {
                alphabet = iterator.next();
                // A weight of 1 gives every label an equal share of the strip, which matches
                // find() treating each child as an equal slice of the height.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1);
                layoutParams.leftMargin = (int) Util.dp2px(mContext, 4);
                layoutParams.rightMargin = (int) Util.dp2px(mContext, 4);

                tv = new TextView(mContext.getApplicationContext());
                tv.setLayoutParams(layoutParams);
                tv.setText(alphabet);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                tv.setTextColor(Color.WHITE);
                tv.setGravity(Gravity.CENTER);

                mSideIndexLayout.addView(tv);
            }
            show();
            // This replaces any scroll listener the ListView already had.
            mListView.setOnScrollListener(getScrollListener());
        }
    }

    /**
     * Both the start of a touch scroll and the return to idle call show(), so the strip stays
     * visible while the user scrolls and for HIDE_MILLS after the list stops.
     */
    private AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    show();
                }else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    show();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstPosition, int visibleSize, int totalSize) {
            }
        };
    }


    /**
     * 사이드 인덱스 위에서 일어나는 Gesture Listener Class
     *
     */
    private class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Running find() on the down event makes a single tap jump the list, not only a drag.
            find(e);
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e2 is the current point of the drag, so the selection follows the finger.
            find(e2);
            show();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * Divides the strip height by the label count to find the slice under the touch. For
         * example, height 260 with 26 labels gives 10 per slice, and y = 57 selects child 5. A
         * touch below the last slice gets a null child from getChildAt() and is ignored.
         */
        public void find(MotionEvent e) {
            int cnt = mSideIndexLayout.getChildCount();
            if(cnt == 0) return;

            int height = mSideIndexLayout.getHeight() / cnt;
            int posY = (int) e.getY();
            int arrayPos = (int) Math.ceil(posY / height);

            TextView index = (TextView) mSideIndexLayout.getChildAt(arrayPos);
            if (index != null) {
                // The label text is the key that was written to mPrefixIndex when the label was
                // created.
                int listPos = mPrefixIndex.get(index.getText().toString());

                mListView.setSelection(listPos);
                show();
                showIndex(index.getText().toString());
            }
        }
    }

    /**
     * Orders keys by the numeric value Util.getCharacterType() returns, so keys of one type stay
     * together. Keys of the same type fall back to their natural compareTo order.
     */
    private static class IndexComparator<K extends Comparable<K>, V extends Comparable<V>> implements Comparator<K>{
        @Override
        public int compare(K o1, K o2) {
            int o1CharType = Util.getCharacterType(o1.toString());
            int o2CharType = Util.getCharacterType(o2.toString());

            if(o1CharType > o2CharType) {
                return 1;
            } else if(o1CharType < o2CharType) {
                return -1;
            } else {
                return o1.compareTo(o2);
            }
        }
    }
}
