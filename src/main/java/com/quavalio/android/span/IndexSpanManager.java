/*
 * Styles text by piece rather than by search: the table maps a piece's position in the argument
 * list to styles. setText joins the pieces, sets the result as spannable text and applies each
 * listed style over that piece's character range. Indexes must be filled in before setText is
 * called.
 */
package com.quavalio.android.span;

import android.content.Context;
import android.text.Spannable;
import android.text.style.CharacterStyle;
import android.widget.TextView;

import java.util.Iterator;

public class IndexSpanManager {

	/**
	 * Column positions in each row of the range table built by setText.
	 */
	private final int START_POS = 0, END_POS = 1;
	Context mContext;
	IndexSpanData mSpanData;

	public IndexSpanManager(Context context) {
		super();
		mContext = context;
		mSpanData = new IndexSpanData();
	}

	public IndexSpanData getList() {
		return mSpanData;
	}

	public void setList(IndexSpanData spanData) {
		mSpanData.clear();
		mSpanData.putAll(spanData);
	}

	public void setList(int index, CharacterStyle span) {
		setList(new int[] { index }, new CharacterStyle[] { span });
	}

	public void setList(int[] indexes, CharacterStyle[] spans) {
		if (indexes.length != spans.length) {
			throw new ArrayIndexOutOfBoundsException(
					"keywords and resIds does not have the same length");
		}
		mSpanData.clear();
		int cnt = indexes.length;
		for (int i = 0; i < cnt; i++) {
			mSpanData.add(indexes[i], spans[i]);
		}
	}

	/**
	 * Replaces the span list of each index present in spanData instead of merging.
	 */
	public void addList(IndexSpanData spanData) {
		mSpanData.putAll(spanData);
	}

	public IndexSpanManager addList(int index, CharacterStyle span) {
		mSpanData.add(index, span);
		return this;
	}

	public void addList(int[] indexes, CharacterStyle[] spans) {
		if (indexes.length != spans.length) {
			throw new ArrayIndexOutOfBoundsException(
					"keywords and resIds does not have the same length");
		}
		int cnt = indexes.length;
		for (int i = 0; i < cnt; i++) {
			mSpanData.add(indexes[i], spans[i]);
		}
	}

	public void clearList() {
		mSpanData.clear();
	}

	public void setText(TextView txtView, String... concatString) {
		int indexPos = 0;
		// For pieces "Hi " and "Bob" the rows become [0,3] and [3,6], so index 1 styles characters
		// 3 to 6.
		int[][] betweens = new int[concatString.length][2];

		StringBuffer buffer = new StringBuffer();
		for (int i = 0, len = concatString.length; i < len; i++) {
			betweens[i][START_POS] = indexPos;

			indexPos += concatString[i].length();
			betweens[i][END_POS] = indexPos;
			buffer.append(concatString[i]);
		}
		// SPANNABLE makes the view hold spannable text, which the cast below needs.
		txtView.setText(buffer, TextView.BufferType.SPANNABLE);

		Spannable spannable = (Spannable) txtView.getText();
		IndexSpanData spanStyles = getList();

		Iterator<Integer> iterator = spanStyles.keySet().iterator();
		Integer stringIndex;
		while (iterator.hasNext()) {
			stringIndex = iterator.next();

			IndexSpanData.SpanList spanList = spanStyles.get(stringIndex);
			for (CharacterStyle span : spanList) {
				if (span != null) {
					CharacterStyle wrapSpan = CharacterStyle.wrap(span);
					// An index at or above the number of pieces falls outside betweens and throws
					// ArrayIndexOutOfBoundsException.
					spannable.setSpan(wrapSpan, betweens[stringIndex][START_POS],
							betweens[stringIndex][END_POS],
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}
}
