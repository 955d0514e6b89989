package com.quavalio.android.list;

import java.util.ArrayList;

/**
 * Per load, the documented order is onLoadStart, then onBackground on a worker thread, then
 * onLoadReady on the UI thread, and onLoadComplete last.
 */
public interface BaseLoaderListener<E> {
	
	/**
	 * Called after the load task started.<br>
	 * Loading 시작시 발생
	 */
	public void onLoadStart();
	
	/**
	 * Called in the background thread after load complete.<br>
	 * Loading 완료시 background Thread 수행(HTML Parser 작업 등)
	 * 
	 * @param result
	 */
	public void onBackground(ArrayList<E> result);
	
	/**
	 * Called when the view ready. (UI Thread)<br>
	 * 사용자가 background 작업 완료 후 UI 관련 작업을 수행한다.
	 * 
	 * @param result
	 */
	public void onLoadReady(ArrayList<E> result);
	
	/**
	 * Called at the end when it finishes loading.<br>
	 * Loading 완료되면 작업 수행(최종적으로 가장 마지막 곳에서 호출)
	 * 
	 * @param result
	 */
	public void onLoadComplete(ArrayList<E> result);
}
