/*
 * Loads a list one page at a time over HTTP and feeds each page into a PageAdapter. Each requested
 * page gets its own background PageLoaderTask, kept in a SparseArray keyed by page number so a
 * page already in flight is not requested twice. The task fetches with the configured method and
 * converts the response through the converter. It then hands the list to the adapter under its
 * page and drops its own entry. Positions map to pages through getPage and getIndex, and
 * setTotalCount or an empty page bounds how far loading goes.
 */
package com.quavalio.android.http;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;

import com.quavalio.android.Echo;
import com.quavalio.android.extend.AsyncTask;
import com.quavalio.android.list.PageAdapter;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PageLoader<E> extends HttpLoader<E> {
	/**
	 * Marks the total item count as unknown, which lifts the upper bound on which pages loadPage
	 * will request.
	 */
	public static final int TOTAL_COUNT_NULL = -1;
	protected PageAdapter<E> mPageAdapter;
	/**
	 * Running tasks keyed by page number; an entry exists from the moment a request starts until
	 * it finishes, fails or is cancelled.
	 */
	protected SparseArray<PageLoaderTask> mLoaderTaskList;
	/**
	 * A second loading view that loadComplete swaps in for the first one once a page finishes.
	 */
	protected View mSecondLoadingView;

	protected String mPageName = "page";

	/**
	 * Placeholder in the URL that loadPage replaces with the page number when substitution is on.
	 */
	public static final String PAGE_SUBSTITUTE = "[{p}]";
	
	/**
	 * mPageScale is the number of items per page and mFirstPage the number of the first page, so
	 * numbering may start at 0 or 1.
	 */
	public int
		mFirstPage = 1,
		mPageScale = 60,
		mTotalCount = TOTAL_COUNT_NULL;

	protected boolean mUseSubstitute, mIsPageComplete;

	public PageLoader(Activity act, PageAdapter<E> adapter, BaseHttpConverter<E> httpConverter, String url) {
		this(act, adapter, httpConverter, url, null);
	}

	/**
	 * Registers itself with the adapter so the adapter can ask for pages; a null adapter is
	 * accepted, but setTotalCount then cannot be used.
	 */
	public PageLoader(Activity act, PageAdapter<E> adapter, BaseHttpConverter<E> httpConverter, String url, View loadingView) {
		mActivity = act;
		mPageAdapter = adapter;
		mBaseHttpConverter = httpConverter;
		mLoadingView = loadingView;
		mParamList = new ArrayList<NameValuePair>();
		mUrl = url;
		mLoaderTaskList = new SparseArray<PageLoaderTask>();
		if(mPageAdapter != null) {
			mPageAdapter.setLoader(this);
		}
	}

	public void execute() {
		loadPage(mFirstPage);
	}

	/**
	 * Loads the page that holds the given list position.
	 */
	public void execute(int position) {
		loadPage(getPage(position));
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * Parameters are sent with POST requests only, in doInBackground.
	 */
	public void put(String key, String value) {
		mParamList.add(new BasicNameValuePair(key, value));
	}

	public void put(String key, int value) {
		put(key, "" + value);
	}

	public void setFirstPage(int firstPage) {
		mFirstPage = firstPage;
	}

	public void setPageName(String pageName) {
		mPageName = pageName;
	}

	public void setPageScale(int pageScale) {
		mPageScale = pageScale;
	}

	public void setPageSubstitute(boolean useSubstitute) {
		mUseSubstitute = useSubstitute;
	}
	
	/**
	 * Calls the adapter directly, so it needs a non-null adapter.
	 */
	public void setTotalCount(int count) {
		mTotalCount = count;
		mPageAdapter.notifyDataSetChanged();
	}
	
	public void setSecondLoadingView(View view) {
		mSecondLoadingView = view;
	}

	/**
	 * With scale 60 and first page 1, position 125 gives 125 / 60 + 1 = page 3, and getIndex gives
	 * 125 % 60 = 5 within it.
	 */
	public int getPage(int position) {
		return position / mPageScale + mFirstPage;
	}

	public int getIndex(int position) {
		return position % mPageScale;
	}

	public boolean isPageComplete() {
		return mIsPageComplete;
	}

	public void loadPage(int page) {
		PageLoaderTask loaderTask = mLoaderTaskList.get(page);
		// Starts a request only when no task for the page is in flight, the page is not before
		// mFirstPage, and, when the total is known, the page is at most the one holding position
		// mTotalCount; with total 130 and scale 60 that is page 130 / 60 + 1 = 3.
		if(loaderTask == null && (mTotalCount == TOTAL_COUNT_NULL || page <= getPage(mTotalCount)) && page >= mFirstPage) {
			Echo.d(this, "loaderTask " + page);
			// GET and DELETE carry the page in the URL, POST as a parameter
			if(mUseSubstitute) {
				// With substitution, a URL such as list/[{p}] becomes list/2 and no page parameter
				// is added.
				loaderTask = loadPage(mUrl.replace(PAGE_SUBSTITUTE, "" + page), page);
			} else if(mHttpMethod == Http.GET || mHttpMethod == Http.DELETE) {
				// Appends with & when a query string already exists, so ?sort=new becomes
				// ?sort=new&page=2.
				if(mUrl.contains("?")) {
					loaderTask = loadPage(mUrl + "&" + mPageName + "=" + page, page);
				} else {
					loaderTask = loadPage(mUrl + "?" + mPageName + "=" + page, page);
				}
			} else if(mHttpMethod == Http.POST) {
				// Drops the previous page parameter so the list carries one page value; breaking
				// right after the removal avoids iterating the list after changing it.
				for(NameValuePair nvp : mParamList) {
					if(nvp.getName().equals(mPageName)) {
						mParamList.remove(nvp);
						break;
					}
				}
				mParamList.add(new BasicNameValuePair(mPageName, "" + page));
				loaderTask = loadPage(mUrl, page);
			}
		}
		if(loaderTask == null) {
			mLoaderTaskList.put(page, loaderTask);
		}
	}

	/**
	 * Registers the task before starting it, so another loadPage for the same page during the
	 * request finds it and does nothing.
	 */
	private PageLoaderTask loadPage(String url, int page) {
		PageLoaderTask loaderTask = new PageLoaderTask(page);
		mLoaderTaskList.put(page, loaderTask);
		loaderTask.executeOnThreadPool(url);
		return loaderTask;		
	}

	/**
	 * Frees the page slot so the page can be loaded again; after the first completed page, the
	 * second loading view is hidden and becomes the one later tasks show.
	 */
	protected void loadComplete(int page) {
		removeLoaderTask(page);
		Echo.d(this, "end page" + page);
		if(mSecondLoadingView != null) {
			mLoadingView = mSecondLoadingView;
			mSecondLoadingView = null;
			setVisibleWithChild(mLoadingView, View.GONE);
		}
	}

	public void cancel() {
		Echo.d(this, "cancel()");
		// iterate backwards so removals don't shift the remaining indices
		for(int i=mLoaderTaskList.size()-1 ; i>=0 ; i--) {
			int page = mLoaderTaskList.keyAt(i);
			removeLoaderTask(page);
		}
		if(mLoadingView != null) mLoadingView.setVisibility(View.GONE);
	}
	
	/**
	 * Does nothing when no task is registered for the page.
	 */
	public void cancel(int page) {
		if(mLoaderTaskList.get(page) != null) {
			Echo.d(this, "cancel(" + page + ")");
			removeLoaderTask(page);
		}
	}

	private class PageLoaderTask extends AsyncTask<String, Void, ArrayList<E>> {
		private int page;
		/**
		 * Each task has its own Http instance built from the shared mHttpInfo.
		 */
		private Http http = new Http(mHttpInfo);
		private View emptyView;

		public PageLoaderTask(int page) {
			this.page = page;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setVisibleWithChild(mLoadingView, View.VISIBLE);
			// Prefers an explicitly set empty view, otherwise the activity's android.R.id.empty
			// view; it is hidden while loading and may be shown again in onPostExecute.
			emptyView = (mEmptyView != null) ? mEmptyView : mActivity.findViewById(android.R.id.empty);
			if(emptyView != null) emptyView.setVisibility(View.GONE);
			if(mLoaderListener != null) mLoaderListener.onLoadStart();
		}

		@Override
		protected ArrayList<E> doInBackground(String... url) {
			ArrayList<E> arrayList = null;
			if(isCancelled()) {
				http.cancel();
			} else {
				// POST parameters are read from a snapshot of mParamList, skipping null entries
				// and null values.
				if(mHttpMethod == Http.POST && mParamList.size() > 0) {
					ArrayList<NameValuePair> tmpParamList = new ArrayList<NameValuePair>();
					tmpParamList.addAll(mParamList);
					for(NameValuePair nvp : tmpParamList) {
						if(nvp != null && nvp.getValue() != null) {
							http.put(nvp.getName(), nvp.getValue());
						}
					}
				}
				
				String result = null;
				// Any other method leaves result null, which onPostExecute treats as a failure.
				if(mHttpMethod == Http.GET) {
					result = http.get(url[0]);
				} else if(mHttpMethod == Http.POST) {
					result = http.post(url[0]);
				} else if(mHttpMethod == Http.DELETE) {
					result = http.delete(url[0]);
				}

				if(result != null) {
					// The raw response goes to an HttpLoaderListener first, then the converted
					// list to any listener, both from doInBackground.
					if(mLoaderListener != null && mLoaderListener instanceof HttpLoaderListener) {
						((HttpLoaderListener)mLoaderListener).onBackground(result);
					}
					arrayList = mBaseHttpConverter.convert(result);
					if(mLoaderListener != null) mLoaderListener.onBackground(arrayList);
				}
			}
			return arrayList;
		}

		@Override
		protected void onPostExecute(final ArrayList<E> arrayList) {
			super.onPostExecute(arrayList);
			// Skips touching the loading view when the activity is finishing.
			if(!mActivity.isFinishing()) setVisibleWithChild(mLoadingView, View.GONE);
			if(arrayList == null) {
				// A null list means the request or conversion failed; with mRetryConfirm the page
				// entry stays registered until the user answers, so the page is not requested
				// again meanwhile.
				if(mRetryConfirm) {
					retryConfirm(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if(!mActivity.isFinishing()) {
								// Removing first is required, since loadPage ignores a page that
								// still has an entry.
								removeLoaderTask(page);
								loadPage(page);
							}
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if(!mActivity.isFinishing()) {
								removeLoaderTask(page);
							}
						}
					});
				} else {
					// Without the dialog the entry is dropped at once, so a later loadPage retries.
					removeLoaderTask(page);
				}
			} else {
				if(mLoaderListener != null) mLoaderListener.onLoadReady(arrayList);
				if(mPageAdapter != null) {
					// An empty page with no known total marks the list complete; with a known
					// total the bound comes from mTotalCount instead.
					if(arrayList.size() != 0) {
						mPageAdapter.putList(page, arrayList);
					} else {
						if(mTotalCount == TOTAL_COUNT_NULL) {
							mIsPageComplete = true;
						}
					}
					mPageAdapter.notifyDataSetChanged();
				}
				loadComplete(page);
				// The empty view appears only when the adapter holds no items after this page.
				if(!mActivity.isFinishing() && emptyView != null && mPageAdapter != null && mPageAdapter.getCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}
				if(mLoaderListener != null)	mLoaderListener.onLoadComplete(arrayList);
			}
		}
	}
	
	/**
	 * Cancels the task unless it is already cancelled, then frees the page slot; for a page with
	 * no entry it does nothing.
	 */
	private void removeLoaderTask(int page) {
		if(mLoaderTaskList.get(page) != null) {
			PageLoaderTask task = mLoaderTaskList.get(page);
			if(task != null && !task.isCancelled()) {
				task.cancel(true);
			}
			mLoaderTaskList.remove(page);
		}
	}
}
