package com.quavalio.android.list;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.quavalio.android.http.PageLoader;

import java.util.ArrayList;

/**
 * 리스트가 삽입, 삭제, 변경되지 않는 조건으로 최대한 빠르게 대용량의 데이터화 이미지를 처리하는 어댑터이다.<br>
 * 페이지 단위로 List item들을 집계하고 이미지를 처리한다.<br>
 * 
 * 
 *
 * @param <E> 사용자가 지정할 데이터 타입
 */
public abstract class PageAdapter<E> extends BaseAdapter<E> {

	/**
	 * Maps page number to that page's items. Pages arrive out of order, so unloaded pages are
	 * absent keys.
	 */
	private SparseArray<ArrayList<E>> mPageList;
	private PageLoader<E> mPageLoader;
	
	/** Lazy coding, 다음 페이지 포인트와 이전 페이지 포인트 */
	private final int NEXT=1,PREV=2;
	/** 첫페이지 번호 */
	private int mFirstPage=1;
	/** 페이지 스케일 */
	private int mPageScale = 60;
	/** 이미지 로딩 포인트 범위 */
	private int mPageLoadScope = 6;
	/**
	 * Sum of the sizes of stored pages. It is used as the count only while the loader has no
	 * total.
	 */
	private int mCount = 0;
	
	/**
	 * Default constructor.
	 * 
	 * @param activity
	 */
	public PageAdapter(Activity activity) {
		super(activity);
		mPageList = new SparseArray<ArrayList<E>>();
	}
	
	/**
	 * Called within the UI thread. PageLoader를 등록한다.<br>
	 * PageLoader에서는 onScroll, onItemSelected 이벤트를 통해 이 Adapter를 호출한다.
	 * 
	 * @param loader
	 */
	public void setLoader(PageLoader<E> loader) {
		mPageLoader = loader;
	}
	
	/**
	 * Called within the UI thread. loading page range를 설정한다.(기본값 6)
	 * 
	 * @param scope
	 */
	public void setPageLoadScope(int scope) {
		mPageLoadScope = scope;
	}

	public SparseArray<ArrayList<E>> getPageList() {
		return mPageList;
	}

	public void setPageList(SparseArray<ArrayList<E>> pageList) {
		this.mPageList = pageList;
	}

	/**
	 * 해당 page에 리스트 객체를 지정한다.
	 * 
	 * @param page
	 * @param list
	 */
	public void putList(int page, ArrayList<E> list) {
		if(list != null) {
			final ArrayList<E> exists = mPageList.get(page);
			// A replaced page's old size is subtracted first, so mCount stays the sum. A 60-item
			// page replaced by 40 items changes mCount by -20.
			if(exists != null && exists.size() > 0) {
				mCount -= exists.size();
			}
			mPageList.put(page, list);
			mCount += list.size();
		}
	}
	
	/**
	 * 리스트 객체의 메모리를 해제한다.
	 */
	public void clearList() {
		clearList(false);
	}
	
	/**
	 * 리스트 객체의 메모리를 해제한다.
	 */
	public void clearList(boolean releaseLoader) {
		mCount = 0;
		mPageList.clear();
		imageLoader.cancel();
		imageLoader.stop();
		if(releaseLoader) {
			mPageLoader = null;
		}
	}

	@Override
	public int getCount() {
		// A total of -1 means the total is not known yet; only the loaded items are counted then.
		if(mPageLoader != null && mPageLoader.mTotalCount != -1) {
			return mPageLoader.mTotalCount;
		} else {
			return mCount;
		}
	}
	
	/**
	 * 해당 position의 page를 계산하여 반환한다.
	 * 
	 * @param position 현재 포지션
	 * @return 해당 포지션의 페이지
	 */
	private int getPage(int position) {
		// Without a loader, pages are fixed-size from mFirstPage. With scale 60 and first page 1,
		// position 125 is page 3, index 5.
		return mPageLoader != null ?
				mPageLoader.getPage(position) : position/mPageScale + mFirstPage;
	}

	/**
	 * getItem시 필요한 현재 포지션값을 계산하여 반환한다.
	 * 
	 * @param position 현재 포지션
	 * @return 로컬 포지션
	 */
	private int getIndex(int position) {
		return mPageLoader != null ?
				mPageLoader.getIndex(position) : position%mPageScale;
	}
	
	/**
	 * 해당 position의 E 타입 데이터를 반환한다.
	 * 
	 * @param position 현재 포지션
	 * @return 현 포지션의 데이터
	 */
	@Override
	public E getItem(int position) {
		int page = getPage(position);
		int index = getIndex(position);
		ArrayList<E> pageList = mPageList.get(page);
		return (pageList == null || (index < 0 || pageList.size() <= index)) ?
				super.getItem(position) : pageList.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int page = getPage(position);
		// Binding a row whose page is not stored yet starts that page's load.
		if(mPageLoader != null && mPageList.get(page) == null) {
			mPageLoader.loadPage(page);
		}
		return convertView;
	}
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// loadPage must run before super.onScroll, because it compares against the old position
		// that super.onScroll overwrites.
		loadPage(firstVisibleItem, firstVisibleItem + visibleItemCount);
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Same order as onScroll: compare against the old position first, then update it.
		loadPage(position, position);
		super.onItemSelected(parent, view, position, id);
	}

	/**
	 * 로딩할 페이지 pos를 결정하고 로딩을 실행한다.
	 * @param currentPosition PageLoader에서 최초 호출시 currentPosition과 comparePosition은 같다.<br>
	 * 그리고 getView시와 fetchOnIdle을 제외한 상태의 onScrollStateChanged 에서는 firstVisibleItem + visibleItemCount를 준다.
	 * @param comparePosition firstVisibleItem + visibleItemCount는 에서 setOnScrollListener를 등록한 AbsListView에서 현재 포지션과 현재 화면에 보여지는 아디템개수를 기준으로 한다.
	 */
	public void loadPage(int currentPosition, int comparePosition) {
		// Nothing happens when the position is unchanged, no loader is set, or all pages are
		// complete.
		if(position == currentPosition || mPageLoader == null || mPageLoader.isPageComplete()) return;
		int page = mPageLoader.getPage(currentPosition);
		// Moving to a smaller position than the stored one is PREV; anything else is NEXT.
		final int dir = getDirection(currentPosition);
		
		if(mPageList.get(page) == null) {
			mPageLoader.loadPage(page);
		}
		
		// 다음 페이지를 지정한다.
		if(dir == NEXT) {

			// 다음페이지가 없고, 및 해당 페이지의 첫번째 포인트가 
			if(mPageList.get(page+1) == null &&
			(mPageLoader.mPageScale*(page - mPageLoader.mFirstPage + 1) - mPageLoadScope) <= comparePosition) {
				mPageLoader.loadPage(page+1);
			} else if((mPageLoader.mPageScale*(page - mPageLoader.mFirstPage) + mPageLoadScope) >= currentPosition) {
				//key pos cancel, low precision.
				mPageLoader.cancel(page-1);
			}
		// 이전 페이지를 기준한다.
		} else if(dir == PREV) {
			// Mirrors the downward case. On page 2 with scope 6, page 1 is requested at
			// currentPosition <= 66; otherwise, at comparePosition >= 114, page 3's load is
			// cancelled.
			if(mPageList.get(page-1) == null &&
			(mPageLoader.mPageScale*(page - mPageLoader.mFirstPage) + mPageLoadScope) >= currentPosition) {
				mPageLoader.loadPage(page-1);
			} else if((mPageLoader.mPageScale*(page - mPageLoader.mFirstPage + 1) - mPageLoadScope) <= comparePosition ) {
				//key pos cancel, low precision
				mPageLoader.cancel(page+1);
			}
		}
		
	}
	/**
	 * 스크롤 방향을 구한다.
	 * @param pos 현재 포지션
	 * @return NEXT(아래, 스크롤 방향이 다음 페이지를 향할 경우), PREV(위, 이전 페이지를 향할 경우)
	 */
	private int getDirection(int pos) {
		// Compares with the stored position field, which onScroll and onItemSelected update only
		// after loadPage.
		return (position > pos) ? PREV : NEXT;
	}

}
