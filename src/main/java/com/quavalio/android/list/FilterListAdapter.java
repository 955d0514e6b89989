package com.quavalio.android.list;

import android.app.Activity;

import java.util.ArrayList;

public abstract class FilterListAdapter<E> extends ListAdapter<E> {

	AdapterFilter<E> adapterFilter;
	/**
	 * Holds indices into getList() of the items the filter keeps, in list order. It is rebuilt on
	 * every notifyDataSetChanged.
	 */
	ArrayList<Integer> filterList = new ArrayList<Integer>();

	public FilterListAdapter(Activity activity) {
		super(activity);
	}

	/**
	 * Adapter Filter를 설정한다. 등록한 필터에 의해 제외되는 항목은 getCount와 getItem에서 제외된다.
	 * @param filter {@link AdapterFilter}
	 */
	public void setFilter(AdapterFilter<E> filter) {
		adapterFilter = filter;
		notifyDataSetChanged();
	}

	/**
	 * 필터를 제외 시킨다.
	 */
	public void removeFilter() {
		adapterFilter = null;
		filterList.clear();
		notifyDataSetChanged();
	}

	private void makeFilterList() {
		if (adapterFilter != null) {
			filterList.clear();
			int cnt = getList().size();
			for (int i = 0; i < cnt; i++) {
				// isFilter returning true means excluded, so only items returning false are kept.
				if (adapterFilter.isFilter(getList().get(i)) != true) {
					filterList.add(i);
				}
			}
		}
	}

	@Override
	public E getItem(int position) {
		// Positions map through filterList: kept indices [0, 2, 5] send position 1 to list index
		// 2. Positions out of range fall back to the default instance.
		if (adapterFilter != null && filterList.size() > position) {
			int ipos = filterList.get(position);
			if(getList().size() > ipos) {
				return getList().get(ipos);
			}
		} else if (adapterFilter == null && getList().size() > position) {
			return getList().get(position);
		}
		// with a filter set, ListAdapter is asked past its list so that it gives the default instance
		return super.getItem(adapterFilter != null ? getList().size() : position);
	}

	@Override
	public int getCount() {
		int cnt = 0;
		if (adapterFilter != null) {
			cnt = filterList.size();
		} else {
			cnt = getList().size();
		}
		return cnt;
	}
	
	@Override
	public void setList(ArrayList<E> list) {
		super.setList(list);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// The filter list is rebuilt before notifying, so getCount and getItem already match when
		// rows rebind. Code that edits getList() directly must call this.
		makeFilterList();
		super.notifyDataSetChanged();
	}

	public interface AdapterFilter<E> {
		/**
		 * 조건을 체크하여 리턴값이 true일 경우 필터에 걸린 항목이다.
		 * @param obj
		 * @return true : 현재 필터에 걸린항목
		 */
		public boolean isFilter(E obj);
	}

}
