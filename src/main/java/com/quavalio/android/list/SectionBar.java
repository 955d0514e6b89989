/*
 * Decides, for each list row, whether a section header TextView is shown and with what text.
 * Getter mode shows a header where a row's key text changes from the previous row; term mode shows
 * one every term rows. The nested subclasses supply getters reading a key from an adapter's
 * JSONObject or SQLRow items.
 */
package com.quavalio.android.list;

import android.view.View;
import android.widget.TextView;

import com.quavalio.android.dao.SQLResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionBar {
	
	int mTerm = -1;
	SectionGetter mGetter;
	OnSectionGetterListener mSectionGetterListener;
	
	public SectionBar(OnSectionGetterListener sectionGetterListener, int term) {
		mSectionGetterListener = sectionGetterListener;
		mTerm = term;
	}
	
	public SectionBar(SectionGetter getter) {
		this.mGetter = getter;
	}
	
	public void setOnSectionGetterListener(OnSectionGetterListener l) {
		mSectionGetterListener = l;
	}

	/**
	 * A getter takes precedence over term; with neither set, the view is left as it is.
	 */
	public void setSectionView(TextView section, int position) {
		if(section != null) {
			// Getter mode shows a header only when this row's text differs from the previous
			// row's, and row 0 always shows one. The raw texts are compared; the listener rewrites
			// only the text shown.
			if(mGetter != null) {
				String current = mGetter.get(position);
				// For row 0 this asks for position -1; the result is unused since row 0 always
				// shows a header.
				String prev = mGetter.get(position-1);
				
				if(position != 0 && current.equals(prev)) {
					current = null;
				} else if(mSectionGetterListener != null) {
					current = mSectionGetterListener.onTextReady(current);
				}
				
				if(current != null) {
					section.setVisibility(View.VISIBLE);
					section.setText(current);
				} else {
					section.setVisibility(View.GONE);
				}
			} else if(mTerm != -1){
				// Example with term 10: rows 0, 10 and 20 show a header, rows 1 to 9 hide it.
				if(position % mTerm == 0) {
					section.setVisibility(View.VISIBLE);
					section.setText(mSectionGetterListener.onTextReady(""));
				} else {
					section.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public interface SectionGetter {
		public String get(int position);
	}
	
	public interface OnSectionGetterListener {
		public String onTextReady(String text);
	}
	
	
	public static class JsonSectionBar extends SectionBar {
		public JsonSectionBar(final BaseAdapter<JSONObject> adapter, final String itemKey) {
			super(new SectionGetter() {
				@Override
				public String get(int position) {
					// A missing key or unreadable value leaves the text empty.
					String ret = "";
					try {
						ret = adapter.getItem(position).getString(itemKey);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return ret;
				}
			});
		}
	}


	public static class SQLRowSectionBar extends SectionBar {
		public SQLRowSectionBar(final BaseAdapter<SQLResult.SQLRow> adapter, final String itemKey) {
			super(new SectionGetter() {
				@Override
				public String get(int position) {
					return adapter.getItem(position).get(itemKey);
				}
			});
		}
	}
}
