/*
 * Builds a SpannableStringBuilder from a string with every given style covering all of it.
 */
package com.quavalio.android.span;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

public class StringSpanManager {

	public StringSpanManager() {

	}
	
	public SpannableStringBuilder getSpannableString(String str,
			CharacterStyle... spans) {

		SpannableStringBuilder spanString = new SpannableStringBuilder(str);
		for (CharacterStyle span : spans) {
			// Each span runs from 0 to the string's length; for an empty string that range is
			// empty.
			spanString.setSpan(span, 0, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanString;
	}

}
