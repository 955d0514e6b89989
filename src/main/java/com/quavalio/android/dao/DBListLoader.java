/*
 * Loads a list of rows off the UI thread and feeds it to a list adapter. Each execute call stores
 * its inputs and starts a fresh ListLoaderTask. Given SQL text, the task builds a DB from the
 * stored DBInfoBase and runs the query; given a DB and a commit syntax, it calls commit on that DB
 * instead. The converter turns the DB result into the element list. onPostExecute then merges that
 * list into the adapter according to mAddType, toggles the loading and empty views and reports to
 * the loader listener, or offers a retry of the same request when the list is null and retry
 * confirmation is on.
 */
package com.quavalio.android.dao;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.quavalio.android.extend.AsyncTask;
import com.quavalio.android.list.BaseLoader;
import com.quavalio.android.list.ListAdapter;

import java.util.ArrayList;

public class DBListLoader<E> extends BaseLoader<E> {
	protected BaseDBConverter<E> mBaseDBConverter;
	protected ListAdapter<E> mListAdapter;
	protected DBInfoBase mDBInfo;

	protected DB mDB;
	protected String mSQL;
	protected int mCommitSyntax;
	
	protected ListLoaderTask mListLoaderTask;
	
	public DBListLoader(Activity activity, ListAdapter<E> adapter, BaseDBConverter<E> converter) {
		this(activity, adapter, converter, null);
		
	}
	
	public DBListLoader(Activity activity, ListAdapter<E> adapter, BaseDBConverter<E> converter, View loading) {
		mActivity = activity;
		mListAdapter = adapter;
		mBaseDBConverter = converter;
		mLoadingView = loading;
	}
	
	public void setSQLInfo(DBInfoBase sqlInfo) {
		mDBInfo = sqlInfo;
	}
	
	/**
	 * Reuses whatever DBInfoBase was set before; without setSQLInfo or the two-argument form, the
	 * task throws NullPointerException in doInBackground.
	 */
	public void execute(String sql) {
		mSQL = sql;
		
		mListLoaderTask = new ListLoaderTask();
		mListLoaderTask.executeOnThreadPool(mSQL);
	}
	
	public void execute(String sql, DBInfoBase sqlInfo) {
		mSQL = sql;
		mDBInfo = sqlInfo;
		
		mListLoaderTask = new ListLoaderTask();
		mListLoaderTask.executeOnThreadPool(mSQL);
	}
	
	/**
	 * Passes no SQL to the task, so doInBackground takes the commit branch, where commitSyntax
	 * must be non-zero.
	 */
	public void execute(DB db, int commitSyntax) {
		mDB = db;
		mCommitSyntax = commitSyntax;
		mListLoaderTask = new ListLoaderTask(db, commitSyntax);
		mListLoaderTask.executeOnThreadPool();
	}
	
	/**
	 * Hides the loading view even when no task was ever started.
	 */
	public void cancel() {
		if(mListLoaderTask != null && !mListLoaderTask.isCancelled()) mListLoaderTask.cancel(true);
		if(mLoadingView != null) mLoadingView.setVisibility(View.GONE);
	}
	
	private class ListLoaderTask extends AsyncTask<String, Void, ArrayList<E>> {
		View emptyView;
		private String sql;
		private DB db;
		private int commitSyntax;
		
		public ListLoaderTask() {
			this(null, 0);
		}
		
		public ListLoaderTask(DB db, int commitSyntax) {
			this.db = db;
			this.commitSyntax = commitSyntax;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			setVisibleWithChild(mLoadingView, View.VISIBLE);
			
			// An empty view set on the loader wins over the activity's android.R.id.empty view.
			emptyView = (mEmptyView != null) ? mEmptyView : mActivity.findViewById(android.R.id.empty);
			if(emptyView != null) emptyView.setVisibility(View.GONE);
			
			if(mLoaderListener != null) mLoaderListener.onLoadStart();
		}

		@Override
		protected ArrayList<E> doInBackground(String... _sql) {
			// A cancelled task yields null, which onPostExecute handles the same way as a failed
			// load.
			if(isCancelled()) return null;
			
			// An empty parameter array is what separates the execute(DB, int) form from the two
			// SQL forms.
			if(_sql.length > 0) {
				if(mActivity != null && mDBInfo != null) {
					sql = _sql[0];
				} else throw new NullPointerException("Activity or DBInfo is null");
			
				db = new DB(mActivity, mDBInfo);
				db.query(sql);
			} else {
				if(db == null) throw new NullPointerException("Activity or DBInfo and DB or CommitSyntax is null");
				if(commitSyntax == 0) throw new NullPointerException("Commit Syntax is null");
				
				db.commit(commitSyntax);
			}			
	
			// Whatever the converter returns, null included, goes to onBackground here and then to
			// onPostExecute.
			ArrayList<E> list = mBaseDBConverter.convert(db.getResult());
			
			if(mLoaderListener != null) mLoaderListener.onBackground(list);
			return list;
		}
		
		@Override
		protected void onPostExecute(final ArrayList<E> list) {
			super.onPostExecute(list);
			
			if(!mActivity.isFinishing()) setVisibleWithChild(mLoadingView, View.GONE);
			if(list == null && mRetryConfirm) {
				retryConfirm(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(!mActivity.isFinishing()) {
							// a task started with SQL also holds a DB, so the SQL decides the retry path
							if(sql == null) DBListLoader.this.execute(db, commitSyntax);
							else DBListLoader.this.execute(sql);
						}
					}
				});
			} else {
				if(mLoaderListener != null) mLoaderListener.onLoadReady(list);
				
				if(mListAdapter != null) {
					if(list != null) {
						// appendList adds after the current items, insertList at index 0 puts the
						// new ones first, and setList receives the list in the overwrite case; any
						// other mAddType leaves the adapter's list untouched.
						if(mAddType == ADD_TYPE_APPEND) {
							mListAdapter.appendList(list);
						} else if(mAddType == ADD_TYPE_INSERT) {
							mListAdapter.insertList(0, list);
						} else if(mAddType == ADD_TYPE_OVERWRITE) {
							mListAdapter.setList(list);
						}
					}
					// Runs even when the list is null, so the adapter is refreshed after every
					// completed load.
					mListAdapter.notifyDataSetChanged();
				} 
				
				// Checked after the merge, so in append mode the empty view shows only when the
				// adapter held nothing and nothing came back.
				if(!mActivity.isFinishing() && emptyView != null && mListAdapter != null && mListAdapter.getCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}
				
				if(mLoaderListener != null) mLoaderListener.onLoadComplete(list);
			}
		}
	}
}
