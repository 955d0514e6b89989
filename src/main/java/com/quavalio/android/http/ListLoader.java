/*
 * Loads a list over HTTP on a background task, converts the response with the given converter and
 * feeds the adapter. The task shows the loading view and hides the empty view first. It reports to
 * the loader listener at start, after conversion, when ready and when complete, then appends,
 * inserts or replaces adapter items by the add type. A null result with retry confirmation on
 * opens a dialog that reruns the last URL.
 */
package com.quavalio.android.http;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.quavalio.android.extend.AsyncTask;
import com.quavalio.android.list.ListAdapter;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ListLoader<E> extends HttpLoader<E> {
	protected ListAdapter<E> 		mListAdapter;
	protected ListLoader<E>.ListLoaderTask 	mListLoaderTask;

	public ListLoader(Activity activity, ListAdapter<E> listAdapter, BaseHttpConverter<E> baseHttpConverter) {
		this(activity, listAdapter, baseHttpConverter, null);
	}

	public ListLoader(Activity activity, ListAdapter<E> listAdapter, BaseHttpConverter<E> baseHttpConverter, View loadingView) {
		mActivity = activity;
		mListAdapter = listAdapter;
		mBaseHttpConverter = baseHttpConverter;
		mLoadingView = loadingView;
		mParamList = new ArrayList<NameValuePair>();
	}

	public void execute(String url) {
		mUrl = url;
		// Each call starts a new task and keeps only its reference, so cancel reaches the latest
		// task.
		mListLoaderTask = new ListLoaderTask();
		mListLoaderTask.executeOnThreadPool(mUrl);
	}

	public void put(String key, String value) {
		mParamList.add(new BasicNameValuePair(key, value));
	}

	public void put(String key, int value) {
		// Integers are stored as text; for example, 5 becomes "5".
		put(key, value+"");
	}

	public void cancel() {
		if(mListLoaderTask != null && !mListLoaderTask.isCancelled()) {
			mListLoaderTask.cancel(true);
		}
		if(mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
	}

	private class ListLoaderTask extends AsyncTask<String, Void, ArrayList<E>> {
		/**
		 * Each task gets its own Http built from mHttpInfo.
		 */
		private Http http = new Http(mHttpInfo);
		private View emptyView;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setVisibleWithChild(mLoadingView, View.VISIBLE);
			// Falls back to the activity's android.R.id.empty view; it is hidden here and shown
			// again below only when the adapter ends up empty.
			emptyView = mEmptyView != null ? mEmptyView : mActivity.findViewById(android.R.id.empty);
			if(emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}

			if(mLoaderListener != null) {
				mLoaderListener.onLoadStart();
			}
		}

		@Override
		protected ArrayList<E> doInBackground(String... url) {
			ArrayList<E> arrayList = null;
			if(isCancelled()) {
				http.cancel();
			} else {
				// Stored parameters are sent only with POST; null values are skipped.
				if (mHttpMethod == Http.POST && mParamList.size() > 0) {
					for(NameValuePair pair : mParamList) {
						if(pair != null && pair.getValue() != null) {
							http.put(pair.getName(), pair.getValue());
						}
					}
				}

				String response = null;
				if (mHttpMethod == Http.GET) response = http.get(url[0]);
				if (mHttpMethod == Http.POST) response = http.post(url[0]);
				if (mHttpMethod == Http.DELETE) response = http.delete(url[0]);
				if(response != null) {
					// An HttpLoaderListener also receives the raw response before conversion.
					if(mLoaderListener != null && mLoaderListener instanceof HttpLoaderListener) {
						((HttpLoaderListener) mLoaderListener).onBackground(response);
					}
					arrayList =	mBaseHttpConverter.convert(response);
					if (mLoaderListener != null) {
						mLoaderListener.onBackground(arrayList);
					}
				}
			}
			return arrayList;
		}

		@Override
		protected void onPostExecute(ArrayList<E> arrayList) {
			super.onPostExecute(arrayList);
			if(!mActivity.isFinishing()) {
				setVisibleWithChild(mLoadingView, View.GONE);
			}

			// A null list comes from cancellation before the request, a null response or the
			// converter; with retry confirmation the dialog replaces all callbacks and adapter
			// changes.
			if (arrayList == null && mRetryConfirm) {
				retryConfirm(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!mActivity.isFinishing()) {
							ListLoader.this.execute(mUrl);
						}
					}
				});

			} else {
				if (mLoaderListener != null) {
					mLoaderListener.onLoadReady(arrayList);
				}
				if (mListAdapter != null) {
					if (arrayList != null) {
						if (mAddType == ADD_TYPE_APPEND) {
							mListAdapter.appendList(arrayList);
						} else if (mAddType == ADD_TYPE_INSERT) {
							mListAdapter.insertList(0, arrayList);
						} else if (mAddType == ADD_TYPE_OVERWRITE) {
							mListAdapter.setList(arrayList);
						}
					}
					// The adapter is notified even when the list is null.
					mListAdapter.notifyDataSetChanged();
				}

				if (!mActivity.isFinishing() && emptyView != null) {
					if (mListAdapter != null && mListAdapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					}
				}

				if (mLoaderListener != null) {
					mLoaderListener.onLoadComplete(arrayList);
				}
			}
		}
	}
}
