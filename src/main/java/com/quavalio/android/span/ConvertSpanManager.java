/*
 * Keeps a keyword-to-styles table and applies it to a TextView: convert finds every
 * non-overlapping occurrence of each keyword in the view's text and attaches a copy of each of
 * that keyword's styles there. The set methods clear the table before filling it, while the add
 * methods extend it. putSpan inserts a keyword into an EditText at the cursor, and its styles
 * appear only after convert runs on the new text.
 */
package com.quavalio.android.span;

import android.content.Context;
import android.text.Spannable;
import android.text.style.CharacterStyle;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Iterator;

public class ConvertSpanManager {

	Context mContext;
	ConvertSpanData mSpanData;

	public ConvertSpanManager(Context context) {
		super();
		mContext = context;
		mSpanData = new ConvertSpanData();
	}

	public ConvertSpanData getList() {
		return mSpanData;
	}

	/**
	 * putAll replaces the whole span list for each keyword present in spanData rather than merging
	 * the lists.
	 */
	public void setList(ConvertSpanData spanData) {
		mSpanData.clear();
		mSpanData.putAll(spanData);
	}

	public void setList(String keyword, CharacterStyle span) {
		setList(new String[] { keyword }, new CharacterStyle[] { span });
	}

	public void setList(String[] keywords, CharacterStyle[] spans) {
		if (keywords.length != spans.length) {
			throw new ArrayIndexOutOfBoundsException(
					"keywords and resIds does not have the same length");
		}
		mSpanData.clear();
		int cnt = keywords.length;
		for (int i = 0; i < cnt; i++) {
			mSpanData.add(keywords[i], spans[i]);
		}
	}

	public void addList(ConvertSpanData spanData) {
		mSpanData.putAll(spanData);
	}

	public ConvertSpanManager addList(String keyword, CharacterStyle span) {
		mSpanData.add(keyword, span);
		return this;
	}

	public ConvertSpanManager addList(String[] keywords, CharacterStyle span) {
		int cnt = keywords.length;
		for (int i = 0; i < cnt; i++) {
			mSpanData.add(keywords[i], span);
		}
		return this;
	}
	
	public ConvertSpanManager addList(String keyword, CharacterStyle[] spans) {
		int cnt = spans.length;
		for (int i = 0; i < cnt; i++) {
			mSpanData.add(keyword, spans[i]);
		}
		return this;
	}

	/**
	 * Gives every keyword the full spans array, so two keywords and three spans yield six entries;
	 * the array lengths need not match.
	 */
	public void addList(String[] keywords, CharacterStyle[] spans) {
		int cnt = keywords.length;
		for (int i = 0; i < cnt; i++) {
			addList(keywords[i], spans);
		}
	}

	public void clearList() {
		mSpanData.clear();
	}

	public void convert(TextView txtView) {
		ConvertSpanData spanData = getList();

		Iterator<String> iterator = spanData.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// An empty keyword is skipped because indexOf would keep returning start and start
			// would never advance.
			if (!key.equals("")) {
				String txt = txtView.getText().toString();
				// The cast needs the view to hold spannable text, for example text set with
				// BufferType.SPANNABLE.
				Spannable spannable = (Spannable) txtView.getText();
				ConvertSpanData.SpanList spanList = spanData.get(key);

				int idx, start = 0;
				while (start < txt.length()) {
					idx = txt.indexOf(key, start);
					if (idx < 0)
						break;

					start = idx + key.length();
					for (CharacterStyle span : spanList) {
						if (span != null) {
							// A span object can be attached only once per Spannable, so each
							// occurrence gets its own wrapper around the shared style.
							CharacterStyle wrapSpan = CharacterStyle.wrap(span);
							spannable.setSpan(wrapSpan, idx, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
			}
		}
	}

	public void putSpan(EditText view, String key) {
		int pos = view.getSelectionStart();

		String inputTxt = view.getText().toString();
		String iconInputTxt = inputTxt.substring(0, pos) + key
				+ inputTxt.substring(pos);
		view.setText(iconInputTxt);
		view.setSelection(key.length() + pos);
	}
}
