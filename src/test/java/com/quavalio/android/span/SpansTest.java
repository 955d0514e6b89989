/*
 * Tests the span helpers. Each helper maps key strings or piece indexes to character styles,
 * images or links and applies them to a TextView, an EditText or a plain string. The helper ranges
 * lists each span of a type as start-end pairs in getSpans order, so positions can be compared as
 * text. The helper urls adds the visible text and link targets. One test checks that every list
 * setter rejects arrays of unequal length.
 */
package com.quavalio.android.span;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.quavalio.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpansTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static String ranges(CharSequence text, Class<?> type) {
		Spanned s = (Spanned) text;
		StringBuilder b = new StringBuilder();
		for (Object span : s.getSpans(0, s.length(), type)) {
			b.append(s.getSpanStart(span)).append('-').append(s.getSpanEnd(span)).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void convertSpanStylesEveryOccurrence() {
		TextView tv = new TextView(context);
		// The text is set with BufferType.SPANNABLE, so the view holds a Spannable for convert to
		// style.
		tv.setText("a:)b:)", TextView.BufferType.SPANNABLE);
		ConvertSpanManager m = new ConvertSpanManager(context);
		m.setList(":)", new UnderlineSpan());
		m.convert(tv);
		// Every occurrence of ":)" is styled, at 1-3 and at 4-6.
		assertEquals("1-3 4-6", ranges(tv.getText(), CharacterStyle.class));

		EditText et = new EditText(context);
		et.setText("ab");
		et.setSelection(1);
		// putSpan inserts the key at the cursor. With "ab" and the cursor at 1 this gives "a:)b",
		// and the cursor moves past the two inserted characters to 3.
		m.putSpan(et, ":)");
		assertEquals("a:)b", et.getText().toString());
		assertEquals(3, et.getSelectionStart());
	}

	@Test
	public void indexSpanStylesPiecesOnAPlainTextView() {
		TextView tv = new TextView(context);
		IndexSpanManager m = new IndexSpanManager(context);
		m.addList(1, new StyleSpan(Typeface.BOLD)).addList(2, new UnderlineSpan());
		// The pieces are concatenated. Index 1 ("cde") is bold at 2-5, index 2 ("f") is underlined
		// at 5-6, and index 0 has no style.
		m.setText(tv, "ab", "cde", "f");
		assertEquals("abcdef", tv.getText().toString());
		assertEquals("2-5 5-6", ranges(tv.getText(), CharacterStyle.class));
	}

	@Test
	public void imageSpanReplacesEachKey() {
		TextView tv = new TextView(context);
		tv.setText("x[i]y[i]", TextView.BufferType.SPANNABLE);
		// With false passed here, the image spans use ALIGN_BASELINE, as checked below.
		ImageSpanManager m = new ImageSpanManager(context, false);
		m.setList("[i]", R.drawable.app_icon);
		m.convert(tv);
		assertEquals("1-4 5-8", ranges(tv.getText(), ImageSpan.class));
		ImageSpan span = ((Spanned) tv.getText()).getSpans(0, 8, ImageSpan.class)[0];
		assertEquals(ImageSpan.ALIGN_BASELINE, span.getVerticalAlignment());
	}

	@Test
	public void mismatchedListsAreRejected() {
		CharacterStyle[] two = {new UnderlineSpan(), new UnderlineSpan()};
		// Each call pairs arrays of different lengths and must throw
		// ArrayIndexOutOfBoundsException.
		Runnable[] calls = {
				() -> new ConvertSpanManager(context).setList(new String[]{"a"}, two),
				() -> new IndexSpanManager(context).setList(new int[]{0}, two),
				() -> new IndexSpanManager(context).addList(new int[]{0}, two),
				() -> new ImageSpanManager(context).setList(new String[]{"a"}, new int[]{1, 2}),
				() -> new ImageSpanManager(context).addList(new String[]{"a"}, new int[]{1, 2})};
		for (Runnable call : calls) {
			try {
				call.run();
				fail();
			} catch (ArrayIndexOutOfBoundsException expected) { }
		}
	}

	@Test
	public void stringSpanCoversTheWholeString() {
		CharSequence s = new StringSpanManager().getSpannableString("sale", new UnderlineSpan(), new StyleSpan(Typeface.BOLD));
		// Every style given covers the whole string "sale", 0-4.
		assertEquals("0-4 0-4", ranges(s, CharacterStyle.class));
	}

	private static String urls(TextView tv) {
		StringBuilder b = new StringBuilder(tv.getText().toString());
		for (URLSpan u : tv.getUrls()) {
			b.append(' ').append(u.getURL());
		}
		return b.append(' ').append(ranges(tv.getText(), URLSpan.class)).toString();
	}

	@Test
	public void urlSpanLinksMarkupPatternAndPhrase() {
		TextView tv = new TextView(context);
		UrlSpanManager m = new UrlSpanManager();
		tv.setText("see [shop|shop.com] or [faq|https://h.com/faq]");
		m.convert(tv);
		assertEquals("see shop or faq http://shop.com https://h.com/faq 4-8 12-15", urls(tv));

		tv.setText("go <https://a.com:here> now");
		// With this pattern, group 1 becomes the URL and group 2 the shown text, so "here" is
		// linked at 3-7.
		m.convert(tv, "<(.*?):(here)>", false);
		assertEquals("go here now https://a.com 3-7", urls(tv));

		tv.setText("call us or call us");
		// Only the first "call us" is replaced by "phone" and linked; the second stays plain.
		m.convert(tv, "call us", "phone", "tel:123");
		assertEquals("phone or call us tel:123 0-5", urls(tv));

		// The callback rewrites each link's URL while the span range stays at 0-5.
		m.overrideUrlSpan(tv, new UrlSpanManager.UrlOverrider() {
			public String onOverride(String url) { return url + "4"; }
		});
		assertEquals("phone or call us tel:1234 0-5", urls(tv));
	}
}
