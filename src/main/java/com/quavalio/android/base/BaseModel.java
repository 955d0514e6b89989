/*
 * Keeps a list of ModelListener callbacks and a loading flag, and broadcasts changes. update(key)
 * asks the subclass for getModel() and passes that result, with the key, to each listener in the
 * order it was added.
 */
package com.quavalio.android.base;

import android.content.Context;

import java.util.ArrayList;

/**
 * BaseModel 클래스
 */
public abstract class BaseModel {

	public static final int DEFAULT_KEY = 0;

    private Context mContext;

	private ArrayList<ModelListener<BaseModel>> mListeners;

	private boolean mIsLoading;

	public BaseModel(Context context) {
        mContext = context;
		mListeners = new ArrayList<>();
	}

    public Context getContext() {
        return this.mContext;
    }

	public void setLoading(boolean isLoading) {
		mIsLoading = isLoading;
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	public abstract BaseModel getModel();

	public <T extends BaseModel> void addListener(ModelListener<T> listener) {
		// The unchecked cast lets listeners typed to any subclass share one list. Adding the same
		// listener twice makes it fire twice per update.
		mListeners.add((ModelListener<BaseModel>)listener);
	}

	public <T extends BaseModel> void removeListener(ModelListener<T> listener) {
		mListeners.remove((ModelListener<BaseModel>)listener);
	}

	public void removeAllListener() {
		mListeners.clear();
	}

	public void update() {
		this.update(DEFAULT_KEY);
	}

	public void update(int key) {
		// Listeners must not add or remove listeners inside onUpdate, because changing the
		// ArrayList during this loop throws ConcurrentModificationException.
		for (ModelListener<BaseModel> listener : mListeners) {
			listener.onUpdate(key, this.getModel());
		}
	}

}
