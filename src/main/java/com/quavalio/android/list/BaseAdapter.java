package com.quavalio.android.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.quavalio.android.Echo;
import com.quavalio.android.ImageUtil;
import com.quavalio.android.http.Http;
import com.quavalio.android.http.ImageListLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * AbsListView의 AsyncImageLoader 처리 및 기타 조건에 따른 AbsListView listener 로직이 준비된 어댑터이다.<br>
 * getItem의 기본 리턴값으로 JSONObject 인스턴스를 대입한다.<br>
 * 1. Image Loading<br>
 * 2. Image 최적화l
 * 3. Stop Loading<br>
 * 4. Adapter Source Set<br>
 * 
 *
 * @param <E> 허용하고자 하는 사용자가 전달할 데이터 타입
 */
public abstract class BaseAdapter<E> extends android.widget.BaseAdapter implements AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {

	/**
	 * Weak references, so registering a view here does not keep it alive once the list drops it.
	 * recycle and recycleHalf act only on views that are still reachable.
	 */
	private ArrayList<WeakReference<View>> mRecycleList;
	/** 현재 포지션 */
	protected int position=0;
	private Context mContext;
	/** image Loader */
	protected ImageListLoader imageLoader;
	/** 허용 isScrollStateIdle 조건의 기본값은 false */
	protected boolean fetchOnIdle = false;
	/** default instance */
	private E emptyInstance = (E) new JSONObject();
	
	/**
	 * Constructor
	 * 
	 * @param activity
	 */
	public BaseAdapter(Activity activity) {
		mContext = activity;
		mRecycleList = new ArrayList<WeakReference<View>>();
		imageLoader = new ImageListLoader(activity);
		final Activity fActivity = activity;
		// The loader reports out-of-memory from its own thread. Recycling touches views, so it is
		// posted to the UI thread.
		imageLoader.setOutOfMemoryListener(new Http.OutOfMemoryListener() {
			@Override
			public void onMemoryError() {
				Echo.i("OutOfMemory Error Catch, RecycleHalf Utility Execute");
				fActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						recycleHalf();
					}
				});	
			}
		});
	}
	
	/**
	 * 
	 * @return Context
	 */
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * delay중인 파일 비동기 로더를 종료시킨다.
	 */
	public void stopImageLoader() {
		imageLoader.stop();
	}

	/**
	 * OOM 해소를 위한 reclye 기능을 사용하고자 할 경우 최종적으로 생성된 뷰를 등록한다.
	 * @param view 최종 완성 View
	 */
	public void addRecycle(View view) {
		mRecycleList.add(new WeakReference<View>(view));
	}
	
	
	/**
	 * recycle 시킬 메서드를 호출한다.
	 */
	public void recycle() {
		ImageUtil.recycleView(mRecycleList);
	}
	
	/**
	 * 리스트의 절반을 recycle 하고 recycle 목록에서 삭제한다.
	 */
	public void recycleHalf() {
		// Earliest registrations sit at the front, so the first half is freed. With 7 entries,
		// half is 3 and entries 0..2 go; with 0 or 1 entry nothing is removed.
		int half = mRecycleList.size() / 2;
		List<WeakReference<View>> target = mRecycleList.subList(0, half);
		ImageUtil.recycleView(target);
		// subList is backed by mRecycleList, so entries are removed only after recycleView has
		// finished with it. Removing index 0 half times drops exactly that prefix.
		for(int i=0;i < half ;i++) {
			mRecycleList.remove(0);
		}
	}

	/**
	 * 어탭터 전용 객체를 설정한다.
	 * @param instance 상속시 허용 된 타입
	 */
	public void setEmptyInstance(E instance) {
		this.emptyInstance = instance;
	}

	@Override
	public E getItem(int position) {
		// Fallback for positions without data. Subclasses return this for out-of-range positions
		// instead of throwing.
		return emptyInstance;
	}

	/**
	 * 현재 리스트의 포지션을 반환한다.
	 * 
	 * @return int position
	 */
	public int getCurrentPosition() {
		return position;
	}

	/**
	 * 리스트 스크롤이 멈춘 순간 이미지를 받는방식을 허용한다.(기본값 false)
	 * 
	 * @param fetchOnIdle
	 */
	public void setFetchOnScrollStateIdle(boolean fetchOnIdle) {
		this.fetchOnIdle = fetchOnIdle;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The range passed is the first visible row and first + visible count; rows 10..14 on
		// screen give (10, 15).
		imageLoader.setViewRange(firstVisibleItem, firstVisibleItem + visibleItemCount);
		position = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only when fetchOnIdle is set: loading pauses during a fling and resumes on any other
		// state. On idle, the visible rows are rebound so their images are requested.
		if (fetchOnIdle) {
			if (scrollState == SCROLL_STATE_FLING) {
				imageLoader.setPause(true);
			} else {
				imageLoader.setPause(false);
			}
			if (scrollState == SCROLL_STATE_IDLE) {
				this.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		imageLoader.setViewRange(position, position);	
		this.position = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
}
