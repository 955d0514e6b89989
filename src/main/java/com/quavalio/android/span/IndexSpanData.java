/*
 * Maps the index of a string piece to a list of CharacterStyle spans for that piece. add appends
 * to the index's list and creates the list on first use, so several styles can be stacked on one
 * piece.
 */
package com.quavalio.android.span;

import android.text.style.CharacterStyle;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexSpanData extends HashMap<Integer, IndexSpanData.SpanList> {

	private static final long serialVersionUID = -4720464144241144488L;

	public IndexSpanData() {
		super();
	}

	public IndexSpanData(Integer index, CharacterStyle span) {
		add(index, span);
	}

	public void add(Integer index, CharacterStyle span) {
		if (containsKey(index)) {
			SpanList spanList = get(index);
			spanList.add(span);
		} else {
			SpanList spanList = new SpanList();
			spanList.add(span);
			put(index, spanList);
		}
	}

	public class SpanList extends ArrayList<CharacterStyle> {
		private static final long serialVersionUID = 5170084170259323349L;
	}
}
