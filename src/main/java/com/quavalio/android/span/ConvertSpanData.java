/*
 * Maps each keyword to a list of CharacterStyle spans to apply wherever that keyword occurs. add
 * appends to the keyword's list and creates the list on first use, so repeated adds for one
 * keyword accumulate instead of replacing earlier spans.
 */
package com.quavalio.android.span;

import android.text.style.CharacterStyle;

import java.util.ArrayList;
import java.util.HashMap;

public class ConvertSpanData extends HashMap<String, ConvertSpanData.SpanList> {

	private static final long serialVersionUID = -3656225894757546043L;

	public ConvertSpanData() {
		super();
	}

	public ConvertSpanData(String keyword, CharacterStyle span) {
		add(keyword, span);
	}

	public void add(String keyword, CharacterStyle span) {
		if (containsKey(keyword)) {
			SpanList spanList = get(keyword);
			spanList.add(span);
		} else {
			SpanList spanList = new SpanList();
			spanList.add(span);
			put(keyword, spanList);
		}
	}
	
	public class SpanList extends ArrayList<CharacterStyle> {
		private static final long serialVersionUID = 5170084170259323349L;
	}
}
