/*
 * Turns marked-up text in a TextView into clickable links. convert scans the text with a regex,
 * replaces each match with its link text and records where that text lands. It then resets the
 * view's text and attaches a URLSpan to each recorded range, since setting the text drops earlier
 * spans. overrideUrlSpan later rewrites each link's URL through a callback.
 */
package com.quavalio.android.span;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.quavalio.android.Util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlSpanManager {

	public void convert(TextView txtView) {
		// default pattern : [Text|Url]
		convert(txtView, "\\[(.*?)\\|(.*?)\\]", true);
	}

	/**
	 * Group 1 and group 2 hold the text and the URL; isAfterLink true means the URL comes second.
	 */
	public void convert(TextView txtView, String pattern, boolean isAfterLink) {
		ArrayList<UrlSpanData> list = new ArrayList<UrlSpanData>();

		Matcher matcher;
		Pattern p = Pattern.compile(pattern);
		matcher = p.matcher(txtView.getText());
		String findText, linkText, linkUrl, sourceText = txtView.getText()
				.toString();

		while (matcher.find()) {
			findText = matcher.group(0);
			linkText = isAfterLink ? matcher.group(1) : matcher.group(2);
			linkUrl = isAfterLink ? matcher.group(2) : matcher.group(1);

			int idx = sourceText.indexOf(findText);
			if (idx < 0)
				return;

			if (!linkUrl.contains("://"))
				linkUrl = "http://" + linkUrl;

			sourceText = Util.replaceOnce(sourceText, findText, linkText);
			list.add(new UrlSpanData(idx, idx + linkText.length(), linkUrl));
		}
		txtView.setText(sourceText, TextView.BufferType.SPANNABLE);
		// Turns off automatic link detection for the view; the movement method set below lets the
		// URL spans respond to taps.
		txtView.setAutoLinkMask(0);

		Spannable span = (Spannable) txtView.getText();
		for (UrlSpanData data : list) {
			span.setSpan(new URLSpan(data.url), data.start, data.end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		txtView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void convert(TextView txtView, String findText, String linkText,
			String linkUrl) {
		String sourceText = txtView.getText().toString();
		int idx = sourceText.indexOf(findText);

		if (idx >= 0) {
			String orgText = txtView.getText().toString();
			txtView.setText(Util.replaceOnce(orgText, findText, linkText),
					TextView.BufferType.SPANNABLE);

			Spannable span = (Spannable) txtView.getText();
			// The range assumes the link text now starts where findText did.
			span.setSpan(new URLSpan(linkUrl), idx, idx + linkText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			txtView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	public void overrideUrlSpan(TextView txtView, UrlOverrider overrider) {
		Spannable spannable = (Spannable) txtView.getText();
		URLSpan[] spans = txtView.getUrls();
		for (URLSpan span : spans) {
			String url = span.getURL();
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);
			int flags = spannable.getSpanFlags(span);
			// Each span is removed and re-added with the rewritten URL, keeping its start, end and
			// flags.
			spannable.removeSpan(span);
			spannable.setSpan(new URLSpan(overrider.onOverride(url)), start,
					end, flags);
		}
	}

	class UrlSpanData {
		int start, end;
		String url;

		public UrlSpanData(int _start, int _end, String _url) {
			start = _start;
			end = _end;
			url = _url;
		}
	}

	public interface UrlOverrider {
		public String onOverride(String url);
	}
}
