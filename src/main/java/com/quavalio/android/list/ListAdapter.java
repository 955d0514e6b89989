package com.quavalio.android.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 데이터 제어를 위한 기능이 추가된 <code>BaseAdapter&lt;E&gt;</code>이다.
 * @param <E> 설정하고자 하는 리스트 목록
 */
public abstract class ListAdapter<E> extends
		BaseAdapter<E> {

	private ArrayList<E> arrayList;
	
	public ListAdapter(Activity activity) {
		super(activity);
		arrayList = new ArrayList<E>();
	}
	
	/**
	 * @return the list
	 */
	public ArrayList<E> getList() {
		return arrayList;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(ArrayList<E> list) {
		if(list != null) {
			// Null is ignored and the current list kept. A non-null list is stored by reference,
			// so later append and remove calls change the caller's list.
			arrayList = list;
		}
	}
	
	/**
	 * 리스트에 데이터를 추가한다.
	 * @param list 업데이트 할 데이터
	 */
	public void appendList(ArrayList<E> list) {
		if(list != null) {
			arrayList.addAll(list);
		}
	}
	
	/**
	 * 리스트에 지정 된 위치에 데이터를 추가한다.
	 * @param index 삽입 할 위치
	 * @param list 업데이트 할 데이터
	 */
	public void insertList(int index, ArrayList<E> list) {
		if(list != null) {
			// index must be between 0 and size; ArrayList.addAll throws IndexOutOfBoundsException
			// otherwise.
			arrayList.addAll(index, list);
		}
	}
	
	/**
	 * Position에 해당하는 list item을 삭제한다.
	 * 
	 * @param position index
	 */
	public void removeItem(int position) {
		if(arrayList != null && position >= 0 && arrayList.size() > position) {
			arrayList.remove(position);
		}
	}
	
	/** 
	 * 리스트의 전체 데이터를 삭제한다.<br>
	 */
	public void clearList() {
		arrayList.clear();
	}
	
	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}
	
	@Override
	public E getItem(int position) {
		// Negative or past-end positions return the base default instance instead of throwing.
		return (arrayList == null || (position < 0 || arrayList.size() <= position)) ? 
				super.getItem(position) : arrayList.get(position);
	}
	
	@Override
	public abstract long getItemId(int position);
	
	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
