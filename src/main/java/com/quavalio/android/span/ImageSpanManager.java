/*
 * Keeps an ordered list of keyword and drawable pairs. In convert it covers every non-overlapping
 * occurrence of each keyword in a TextView's text with an ImageSpan of that drawable. Entries are
 * applied in list order, and a keyword listed twice gets two images on the same range. putImage
 * inserts a keyword into an EditText at the cursor for a later convert call.
 */
package com.quavalio.android.span;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class ImageSpanManager {

	Context mContext;
	ArrayList<ImageSpanData> mSpanData;
	/**
	 * Default alignment choice used by convert(TextView); true selects bottom alignment.
	 */
	boolean mBiggerThanText = true;
	
	public ImageSpanManager(Context context) {
		super();
		mContext = context;
		mSpanData = new ArrayList<ImageSpanData>();
	}
	
	public ImageSpanManager(Context context, boolean biggerThanText) {
		this(context);
		mBiggerThanText = biggerThanText;
	}
	
	public ArrayList<ImageSpanData> getList() {
		return mSpanData;
	}
	
	public void setList(ArrayList<ImageSpanData> imageList) {
		mSpanData.clear();
		mSpanData.addAll(imageList);
	}
	
	public void setList(String keyword, int resId) {
		setList(new String[] { keyword }, new int[] { resId });
	}

	public void setList(String[] keywords, int[] resIds) {
		if (keywords.length != resIds.length) {
			throw new ArrayIndexOutOfBoundsException(
					"keywords and resIds does not have the same length");
		}
		mSpanData.clear();
		int cnt = keywords.length;
		for (int i = 0; i < cnt; i++)
			mSpanData.add(new ImageSpanData(keywords[i], resIds[i]));
	}
	
	public void addList(ArrayList<ImageSpanData> imageList) {
		mSpanData.addAll(imageList);
	}
	
	public ImageSpanManager addList(String keyword, int resId) {
		mSpanData.add(new ImageSpanData(keyword, resId));
		return this;
	}

	/**
	 * Unlike the single-pair overload, both arrays must match in length or nothing is added.
	 */
	public void addList(String[] keywords, int[] resIds) {
		if (keywords.length != resIds.length) {
			throw new ArrayIndexOutOfBoundsException(
					"keywords and resIds does not have the same length");
		}
		int cnt = keywords.length;
		for (int i = 0; i < cnt; i++)
			mSpanData.add(new ImageSpanData(keywords[i], resIds[i]));
	}

	public void clearList() {
		mSpanData.clear();
	}
	
	public void convert(TextView txtView) {
		convert(txtView, mBiggerThanText);
	}

	public void convert(TextView txtView, boolean biggerThanText) {
		ArrayList<ImageSpanData> spanList = getList();
		
		int cnt = spanList.size(); 
		for (int i = 0; i < cnt; i++) {
			ImageSpanData spanData = spanList.get(i);
			// Skipping empty keys keeps the search loop from matching at the same position
			// forever.
			if (!spanData.key.equals("")) {
				String txt = txtView.getText().toString();
				Spannable spannable = (Spannable) txtView.getText();
				
				int idx, start = 0;
				while (start < txt.length()) {
					idx = txt.indexOf(spanData.key, start);
					if (idx < 0)
						break;

					// Moving start past the match makes matches non-overlapping: key "aa" in "aaa"
					// is found only at 0.
					start = idx + spanData.key.length();
					// A new ImageSpan is made per occurrence, since one span object can cover only
					// one range.
					spannable.setSpan(new ImageSpan(mContext, spanData.resId, biggerThanText ? ImageSpan.ALIGN_BOTTOM : ImageSpan.ALIGN_BASELINE),
							idx, start,	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}
	
	/**
	 * Places the cursor right after the inserted key; setText replaces the text, so earlier spans
	 * are dropped and convert must run again.
	 */
	public void putImage(EditText view, String key) {
		int pos = view.getSelectionStart();

		String inputTxt = view.getText().toString();
		String iconInputTxt = inputTxt.substring(0, pos) + key
				+ inputTxt.substring(pos);
		view.setText(iconInputTxt);
		view.setSelection(key.length() + pos);
	}
}
