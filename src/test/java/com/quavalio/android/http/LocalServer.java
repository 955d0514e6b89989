/*
 * Binds a free loopback port and starts a daemon thread that accepts connections and serves each
 * one on its own thread. serve parses the request line, the headers and a Content-Length body,
 * records the request in requests, and then lets the Handler write the reply before the socket
 * closes. The static helpers write into that stream: a whole response, or a truncated one that
 * ends in a reset. They also give a URL on a closed port and PNG bytes. stop() ends accepting but
 * leaves connections that are already being served running.
 */
package com.quavalio.android.http;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A local HTTP/1.1 server on 127.0.0.1 for tests: one request per connection, answered by a Handler. */
public class LocalServer {
	/**
	 * serve fills every field before the request is recorded. Header names are lowercased, and
	 * body is zero-length when no Content-Length came.
	 */
	public static class Req {
		public String method, uri;
		public Map<String, String> headers = new HashMap<String, String>();
		public byte[] body;

		/**
		 * Cuts at the first '?', so "/img?v=2" gives "/img"; a URI with no query comes back whole.
		 */
		public String path() {
			return uri.split("\\?")[0];
		}

		public String text() {
			return new String(body, UTF_8);
		}
	}

	/** Writes the response to out; writing nothing drops the connection unanswered. */
	public interface Handler {
		void handle(Req req, OutputStream out, Socket socket) throws Exception;
	}

	/**
	 * Serve threads append while the test thread iterates in hits(), so the copy-on-write list
	 * lets each loop walk a fixed snapshot.
	 */
	public final List<Req> requests = new CopyOnWriteArrayList<Req>();
	private final ServerSocket mSocket;
	private final Handler mHandler;

	public LocalServer(Handler handler) throws IOException {
		mHandler = handler;
		// Port 0 takes any free port, which url() reads back; 50 is the accept backlog.
		mSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = mSocket.accept();
					// One thread per connection, so a slow handler such as cut, which sleeps 500
					// ms, does not hold up the next accept.
					new Thread(() -> serve(s)).start();
				}
			} catch (IOException e) {
				// closed by stop()
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + mSocket.getLocalPort() + path;
	}

	/**
	 * Query-free paths are compared, so "/a?x=1" and "/a" both count toward hits("/a").
	 */
	public int hits(String path) {
		int n = 0;
		for (Req r : requests) if (r.path().equals(path)) n++;
		return n;
	}

	public void stop() throws IOException {
		mSocket.close();
	}

	private void serve(Socket s) {
		try (Socket c = s) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			Req r = new Req();
			// "GET /img HTTP/1.1" gives method "GET" and uri "/img"; a line with no space throws
			// on line[1], and the catch drops the connection.
			String[] line = readLine(in).split(" ");
			r.method = line[0];
			r.uri = line[1];
			// A repeated header keeps its last value. A line without ':' makes substring(0, -1)
			// throw.
			for (String h; !(h = readLine(in)).isEmpty(); ) {
				int i = h.indexOf(':');
				r.headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
			}
			// A client that sent Expect: 100-continue holds its body back until this reply
			// arrives, so the body read below would otherwise stall.
			if ("100-continue".equalsIgnoreCase(r.headers.get("expect"))) {
				c.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(UTF_8));
			}
			r.body = new byte[Integer.parseInt(r.headers.getOrDefault("content-length", "0"))];
			// read may return fewer bytes than asked, so it loops until the array is full; -1
			// before then means the client closed early.
			for (int n = 0, k; n < r.body.length; n += k) {
				if ((k = in.read(r.body, n, r.body.length - n)) < 0) throw new EOFException();
			}
			// The request is recorded before the handler runs, so hits() counts it even when the
			// handler writes nothing.
			requests.add(r);
			mHandler.handle(r, c.getOutputStream(), c);
		} catch (Exception e) {
			// the client went away
		}
	}

	/**
	 * Bytes are read one at a time from the same buffered stream as the body, so no body bytes are
	 * used up early. Each '\r' is dropped and each byte becomes one char.
	 */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int ch; (ch = in.read()) != '\n'; ) {
			if (ch < 0) throw new EOFException();
			if (ch != '\r') b.append((char) ch);
		}
		return b.toString();
	}

	/** A whole response: status, extra header lines (each ending in \r\n) and body. */
	public static void send(OutputStream out, int code, String headers, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + code + " X\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n"
				+ headers + "\r\n").getBytes(UTF_8));
		out.write(body);
		out.flush();
	}

	public static void send(OutputStream out, String body) throws IOException {
		send(out, 200, "", body.getBytes(UTF_8));
	}

	/** Sends headers for length bytes and part of them, then resets the connection. */
	public static void cut(OutputStream out, Socket s, int length, byte[] part) throws Exception {
		out.write(("HTTP/1.1 200 X\r\nContent-Length: " + length + "\r\nLast-Modified: x\r\n\r\n").getBytes(UTF_8));
		out.write(part);
		out.flush();
		// The pause lets the client read the partial body first. Linger 0 makes the close in serve
		// send a TCP reset instead of a normal end of stream.
		Thread.sleep(500);
		s.setSoLinger(true, 0);
	}

	/** A URL on a port nothing listens on. */
	public static String deadUrl() throws IOException {
		// try-with-resources closes the socket before returning, so nothing listens on that port
		// afterwards.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/none";
		}
	}

	public static byte[] png(int w, int h) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}
}
