/*
 * Switches the fragments shown in one container as tabs are selected. A TabSelectManager tracks
 * the tab views and the current index, and its select callback calls showFragment. showFragment
 * detaches every other fragment whose tag has the tab prefix, adds or reattaches the fragment
 * tagged with the prefix plus the index, then forwards the event to the client listener. Fragments
 * are kept in addTab order, so list index, tab index and tag suffix must match. When the
 * FragmentManager already holds tab fragments, addTab reuses those instead of the ones passed in.
 */
package com.quavalio.android.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 프레그먼트 전환을 위한 프레그먼트 탭 매니저
 * <p/>
 * TabSelectManager를 이용하여 탭 선택자 기능을 사용하며 프래그먼트 전환 기능을 가진다
 */
public class TabFragmentManager {

    final String FRAGMENT_TAG_PREFIX = "TAB_MANAGER_FRAGMENT_";
    private FragmentManager mFragmentManager;
    private int mFrameLayoutId;
    private ArrayList<Fragment> mFragments;
    private TabSelectManager mTabSelectManager;
    private boolean mIsAlreadyAdded;
    private int mReAddPosition;
    private TabSelectManager.OnTabSelectedListener mOnTabSelectedListener;

    public TabFragmentManager(FragmentManager fragmentManager, int frameLayoutId) {
        mFragmentManager = fragmentManager;
        mFrameLayoutId = frameLayoutId;
        mTabSelectManager = new TabSelectManager();
        mTabSelectManager.setOnTabSelectedListener(new TabSelectManager.OnTabSelectedListener() {
            @Override
            public void onTabSelect(int position) {
                // The transaction is scheduled before the client listener runs. Reselecting a tab
                // only forwards the event and changes no fragments.
                showFragment(position);
                if (mOnTabSelectedListener != null) {
                    mOnTabSelectedListener.onTabSelect(position);
                }
            }

            @Override
            public void onTabReselect(int position) {
                if (mOnTabSelectedListener != null) {
                    mOnTabSelectedListener.onTabReselect(position);
                }
            }
        });
        mFragments = new ArrayList<>();

        // 이전에 추가된 탭 프래그먼트가 남아 있으면 addTab에서 그것을 다시 사용한다
        if (mFragmentManager.getFragments() != null) {
            // getFragments can return null, hence the check. A single leftover fragment with the
            // prefix is enough to switch addTab into reuse mode.
            for (Fragment f : mFragmentManager.getFragments()) {
                if (f != null && f.getTag() != null && f.getTag().startsWith(FRAGMENT_TAG_PREFIX)) {
                    mIsAlreadyAdded = true;
                    break;
                }
            }
        }
    }

    /**
     * @param f Fragment
     */
    public void addTab(Fragment f) {
        addTab(null, f);
    }

    /**
     * @param v View
     * @param f Fragment
     */
    public void addTab(View v, Fragment f) {
        // The tab is registered before the fragment is chosen, so both lists grow together.
        // Example in reuse mode with tags 0 and 1 present: the first two calls take those
        // instances and ignore the passed fragments, and the third finds no tag 2 and keeps its
        // argument.
        mTabSelectManager.addTab(v);
        if (mIsAlreadyAdded) {
            String tag = FRAGMENT_TAG_PREFIX + mReAddPosition;
            Fragment fr = mFragmentManager.findFragmentByTag(tag);
            if (fr != null) {
                mFragments.add(fr);
                mReAddPosition++;
                return;
            }
        }
        mFragments.add(f);
    }

    /**
     * Selects the index of the first visible fragment, for use after fragments were reused.
     * Nothing changes if none is visible.
     */
    public void restoreSelectedTab() {
        final int cnt = mFragments.size();
        for (int i = 0; i < cnt; i++) {
            if (mFragments.get(i).isVisible()) {
                setCurrentTab(i);
                break;
            }
        }
    }

    /**
     * @param n int
     */
    public void setCurrentTab(int n) {
        mTabSelectManager.setCurrentTab(n);
    }

    /**
     * @return int
     */
    public int getCurrentTab() {
        return mTabSelectManager.getCurrentTab();
    }

    /**
     * @param n position
     * @return 인덱스상 프레그먼트
     */
    public Fragment getFragment(int n) {
        return mFragments.get(n);
    }

    /**
     * @return 현재 탭의 프레그먼트
     */
    public Fragment getCurrentFragment() {
        // Any index outside the list, such as a negative one, gives null.
        return getCurrentTab() >= 0 && getCurrentTab() < mFragments.size() ? mFragments.get(getCurrentTab()) : null;
    }

    private void showFragment(int n) {
        // An index past the list throws, and a tab added with a null fragment makes no
        // transaction.
        if (mFragments.get(n) == null) {
            return;
        }

        String tag = FRAGMENT_TAG_PREFIX + n;
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // 선택된 탭이 아닌 탭 프래그먼트는 모두 detach 한다
        List<Fragment> fragmentList = mFragmentManager.getFragments();
        if (fragmentList != null) {
            for (Fragment f : fragmentList) {
                if (f != null) {
                    String fragmentTag = f.getTag();
                    if (fragmentTag != null && fragmentTag.startsWith(FRAGMENT_TAG_PREFIX)) {
                        if (!tag.equals(fragmentTag)) {
                            ft.detach(f);
                        }
                    }
                }
            }
        }

        // The first selection adds the fragment under its tag. Later selections reattach the
        // detached instance, which stayed in the FragmentManager, and its view is rebuilt.
        Fragment f = mFragmentManager.findFragmentByTag(tag);
        if (f == null) {
            Fragment fragment = mFragments.get(n);
            ft.add(mFrameLayoutId, fragment, tag);
        } else {
            ft.attach(f);
        }
        ft.commit();
    }

    /**
     * @return int mFragments.size();
     */
    public int getCount() {
        return mFragments.size();
    }

    public void setOnTabSelectedListener(TabSelectManager.OnTabSelectedListener l) {
        mOnTabSelectedListener = l;
    }
}
