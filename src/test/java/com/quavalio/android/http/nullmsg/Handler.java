package com.quavalio.android.http.nullmsg;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler for "nullmsg:" URLs (found through java.protocol.handler.pkgs): an HTTP 200 connection
 * whose body read fails with an IOException that has no message.
 */
public class Handler extends URLStreamHandler {
	@Override
	protected URLConnection openConnection(URL u) {
		return new HttpURLConnection(u) {
			public void connect() {}

			public void disconnect() {}

			public boolean usingProxy() {
				return false;
			}

			public int getResponseCode() {
				return HTTP_OK;
			}

			public InputStream getInputStream() {
				return new InputStream() {
					public int read() throws IOException {
						throw new IOException();
					}
				};
			}
		};
	}
}
