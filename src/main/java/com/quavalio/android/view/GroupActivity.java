/*
 * Hosts child activities inside one ActivityGroup window and keeps a back stack of their decor
 * views, with the ids used to start them, in two parallel lists. startActivity pushes a child's
 * view and shows it, changeActivity replaces the top entry, and back or clearTop pop entries, show
 * the one below and destroy the popped child through mRemovedId. onBackPressed routes to the group
 * returned by getGroup, which subclasses supply.
 */
package com.quavalio.android.view;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

public abstract class GroupActivity extends ActivityGroup {
    protected LocalActivityManager mLocalActivityManager;
    protected ArrayList<View> mHistory;
    protected ArrayList<String> mHistoryId;
    /** Id of the entry that removeView popped last; destroyCurrentActivity destroys its child. */
    private String mRemovedId;

    public GroupActivity() {
        mLocalActivityManager = getLocalActivityManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHistory = new ArrayList<View>();
        mHistoryId = new ArrayList<String>();
    }

    /**
     * Pops the same index from both lists so they stay aligned; on an empty stack nothing changes
     * and mRemovedId keeps its earlier value.
     */
    protected void removeView() {
        if (mHistory.size() > 0) {
            mHistory.remove(mHistory.size() - 1);
            mRemovedId = mHistoryId.remove(mHistoryId.size() - 1);
        }
    }

    /**
     * Throws when the stack is empty.
     */
    protected View getLastView() {
        return mHistory.get(mHistory.size() - 1);
    }

    /**
     * Replaces the top entry; on an empty stack it simply pushes.
     */
    public void changeView(View v, String id) {
        this.removeView();
        this.addView(v, id);
    }

    public void addView(View v, String id){
        mHistory.add(v);
        mHistoryId.add(id);
        setContentView(v);
    }

    public int size() {
        return mHistory.size();
    }

    public void back() {
        // With one entry left there is nothing to go back to, so the host activity itself
        // finishes.
        if (mHistory.size() > 1) {
            removeView();
            setContentView(getLastView());
            // Runs after the view swap and destroys the child activity of the entry just popped.
            destroyCurrentActivity();
            this.onResume(); // 화면 갱신
        } else {
            finish();
        }
    }

    public void clearTop() {
        // Destroys each popped child in turn, leaving only the first entry, which is then shown.
        while (mHistory.size() > 1) {
            removeView();
            destroyCurrentActivity();
        }
        setContentView(getLastView());
        this.onResume(); // 화면 갱신
    }

    public void startActivity(String id, Class<?> c) {
        startActivity(id, new Intent(this, c));
    }

    public void startActivity(String id, Intent i) {
        // Every child is started with FLAG_ACTIVITY_CLEAR_TOP, and its window's decor view becomes
        // the pushed entry.
        View v = mLocalActivityManager.startActivity(id, i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        addView(v, id);
    }

    public void changeActivity(String id, Class<?> c) {
        changeActivity(id, new Intent(this, c));
    }

    public void changeActivity(String id, Intent i) {
        View v = mLocalActivityManager.startActivity(id, i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        changeView(v, id);
    }

    public Activity getActivity(String id) {
        return mLocalActivityManager.getActivity(id);
    }

    @Override
    public Activity getCurrentActivity() {
        // Looks up the child by the id on top of the stack; throws if the stack is empty.
        return mLocalActivityManager.getActivity(mHistoryId.get(mHistoryId.size()-1));
    }

    public void destroyCurrentActivity() {
        mLocalActivityManager.destroyActivity(mRemovedId, true);
    }
    
    @Override
    public void onBackPressed() {
        getGroup().back();
    }
    
    public abstract GroupActivity getGroup();
}
