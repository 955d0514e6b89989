/*
 * Reads the whole res/raw/site_no resource into memory 256 bytes at a time and decodes it as
 * UTF-8; any IOException is printed and turned into an empty string.
 */
package com.quavalio.sample.util;

import android.content.Context;

import com.quavalio.sample.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextFileReader {

	/**
	 * res/raw/site_no 에 저장된 사이트 번호
	 */
	public static String getSiteNumber(Context context) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = context.getResources().openRawResource(R.raw.site_no);
			byte[] buffer = new byte[256];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Nothing is trimmed, so trailing newlines in the resource stay in the result.
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
