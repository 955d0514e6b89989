/*
 * Tests Http's image disk cache and file download, HttpCache's prefixed and expiring files,
 * Http2's redirect and failure reporting, and FileDownloader's resume records against LocalServer.
 * setUp's handler picks a reply by path: fixed bytes, a redirect, replies carrying only part of
 * the data, and a /range path that serves byte ranges after a first cut reply. Events implements
 * both listener types, so a test can compare the order of failure and completion calls and the
 * last progress report.
 */
package com.quavalio.android.http;

import static com.quavalio.android.http.LocalServer.send;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private static final byte[] DATA = new byte[5000];
	static {
		// The bytes cycle through 0..250, so a shifted, repeated or truncated chunk fails
		// assertArrayEquals. At 5000 bytes the data is 4 whole KB.
		for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) (i % 251);
	}

	private LocalServer server;
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Records callbacks of both download listeners; progress keeps only the last report. */
	static class Events implements Http2.OnDownloadFileListener, FileDownloader.OnDownloadFileListener {
		final List<String> list = new ArrayList<String>();
		/**
		 * Overwritten on every report, so only the last one is kept.
		 */
		String progress;

		public void onDownload(int readKb, int totalKb, int percent) {
			progress = readKb + "/" + totalKb + "/" + percent;
		}

		public void onNotEnoughSpace() {
			list.add("nospace");
		}

		public void onFailed() {
			list.add("failed");
		}

		public void onComplete() {
			list.add("complete");
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new LocalServer((r, out, s) -> {
			String range = r.headers.get("range");
			// Strips every non-digit from the Range header. For example, "bytes=1500-" gives 1500,
			// and no header gives 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			switch (r.path()) {
			case "/img": send(out, 200, "", LocalServer.png(3, 2)); break;
			case "/big": send(out, 200, "", DATA); break;
			case "/redir": send(out, 302, "Location: /big\r\n", new byte[0]); break;
			// The reply holds only the first 1500 bytes of DATA, and a download from this path is
			// expected to fail.
			case "/cut": LocalServer.cut(out, s, 100000, Arrays.copyOf(DATA, 1500)); break;
			case "/norange":
				// The first request gets the short reply. Later ones get all 5000 bytes with
				// status 200 even when a Range was asked for, so the downloader must start the
				// file over.
				if (server.hits("/norange") == 1) LocalServer.cut(out, s, 5000, Arrays.copyOf(DATA, 1500));
				else send(out, 200, "", DATA);
				break;
			case "/range":
				// The first hit gets a short reply. Later hits get bytes from the requested offset
				// up to 3000, with 206 for a range or 200 from zero. For example, offset 1500
				// returns 1500 bytes.
				if (server.hits("/range") == 1) LocalServer.cut(out, s, 3000, Arrays.copyOf(DATA, 1500));
				else send(out, from == 0 ? 200 : 206, "Last-Modified: x\r\n", Arrays.copyOfRange(DATA, from, 3000));
				break;
			default: send(out, 404, "", new byte[0]);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private static File tempDir() throws Exception {
		// Each call makes a new temporary directory, so tests never see each other's files.
		return Files.createTempDirectory("dl").toFile();
	}

	@Test
	public void getImageFillsAndReusesDiskCache() throws Exception {
		String url = server.url("/img");
		Http http = new Http().setCacheable(ctx);
		assertFalse(http.hasCache(url));
		assertEquals(3, http.getImage(url).getWidth());
		assertTrue(http.hasCache(url));
		assertEquals(2, http.getCache(url).getHeight());
		// A new Http instance reads the image from the disk cache, so the server is hit only once.
		assertEquals(3, new Http().setCacheable(ctx).getImage(url).getWidth());
		assertEquals(1, server.hits("/img"));
	}

	@Test
	public void httpCacheStoresExpiresRemovesAndClearsByPrefix() throws Exception {
		HttpCache cache = new HttpCache(tempDir().getPath());
		cache.setPrefix("a");
		assertTrue(cache.setCache("u1", new ByteArrayInputStream("one".getBytes(UTF_8))));
		InputStream in = cache.getCache("u1");
		byte[] b = new byte[10];
		assertEquals("one", new String(b, 0, in.read(b), UTF_8));
		in.close();
		File f = cache.cacheList()[0];
		// Cache files are named with the current prefix followed by a dash.
		assertTrue(f.getName().startsWith("a-"));

		// Ages the file by two days. Under the expiry in effect it is no longer served, and after
		// setExpireDay(3) it is served again.
		assertTrue(f.setLastModified(System.currentTimeMillis() - 2 * 86400000L));
		assertFalse(cache.hasCache("u1"));
		assertNull(cache.getCache("u1"));
		cache.setExpireDay(3);
		assertTrue(cache.hasCache("u1"));
		cache.removeCache("u1");
		assertFalse(f.exists());

		cache.setCache("u2", new ByteArrayInputStream(new byte[1]));
		cache.setPrefix("b");
		cache.setCache("u3", new ByteArrayInputStream(new byte[1]));
		// clear removes only files with the current prefix "b". Switching back to "a" still lists
		// u2.
		cache.clear();
		assertEquals(0, cache.cacheList().length);
		cache.setPrefix("a");
		assertEquals(1, cache.cacheList().length);
	}

	@Test
	public void clearWithoutCacheFolderDoesNothing() throws Exception {
		// A cache folder that does not exist is expected to make clear return without throwing.
		new HttpCache(new File(tempDir(), "missing").getPath()).clear();
	}

	@Test
	public void httpGetFileReportsProgressAndCancels() throws Exception {
		File dir = tempDir();
		List<String> calls = new ArrayList<String>();
		Http http = new Http().setOnDownloadFileListener((kb, total, percent) -> calls.add(kb + "/" + total + "/" + percent));
		assertTrue(http.getFile(server.url("/big"), new File(dir, "a").getPath()));
		assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "a").toPath()));
		// 5000 bytes is 4 KB by integer division, so the last report is 4 of 4 at 100 percent.
		assertEquals("4/4/100", calls.get(calls.size() - 1));
		assertFalse(http.getFile(server.url("/missing"), new File(dir, "c").getPath()));

		// getFileName gives the path that getFile(ctx, url) writes to, so its length can be
		// checked after the download.
		String path = http.getFileName(ctx, server.url("/big"));
		assertTrue(http.getFile(ctx, server.url("/big")));
		assertEquals(DATA.length, new File(path).length());

		Http cancelled = new Http();
		// Cancelling in the first progress callback leaves exactly 1024 bytes, so progress is
		// reported after each whole KB written.
		cancelled.setOnDownloadFileListener((kb, total, percent) -> cancelled.cancel());
		assertFalse(cancelled.getFile(server.url("/big"), new File(dir, "b").getPath()));
		assertEquals(1024, new File(dir, "b").length());
	}

	@Test
	public void http2FollowsRedirectsAndReportsFailures() throws Exception {
		File dir = tempDir();
		Http2 http = new Http2();
		Events events = new Events();
		http.setOnDownloadFileListener(events);
		assertTrue(http.getFile(server.url("/redir"), new File(dir, "a").getPath()));
		assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "a").toPath()));
		assertEquals("4/4/100", events.progress);
		assertTrue(http.getFile(ctx, server.url("/big")));

		assertFalse(http.getFile(server.url("/cut"), new File(dir, "b").getPath()));
		// writes to /dev/full fail with ENOSPC
		assertFalse(http.getFile(server.url("/big"), "/dev/full"));
		// Failures are reported in order: the short reply gives onFailed, and the full device
		// gives onNotEnoughSpace.
		assertEquals(Arrays.asList("failed", "nospace"), events.list);

		Http2 cancelled = new Http2();
		cancelled.setOnDownloadFileListener(new Events() {
			@Override
			public void onDownload(int readKb, int totalKb, int percent) {
				cancelled.cancel();
			}
		});
		assertFalse(cancelled.getFile(server.url("/big"), new File(dir, "c").getPath()));
	}

	@Test
	public void readErrorWithoutMessageReachesOnFailed() throws Exception {
		// URL looks up protocol handlers in the packages this property names, so the nullmsg
		// scheme is served by a handler class under com.quavalio.android.http. Both downloaders
		// are expected to report its read error through onFailed.
		System.setProperty("java.protocol.handler.pkgs", "com.quavalio.android.http");
		File dir = tempDir();
		Events events = new Events();
		Http2 http = new Http2();
		http.setOnDownloadFileListener(events);
		assertFalse(http.getFile("nullmsg://host/a", new File(dir, "a").getPath()));
		FileDownloader downloader = new FileDownloader(ctx);
		downloader.setOnDownloadFileListener(events);
		assertFalse(downloader.execute("nullmsg://host/b", new File(dir, "b").getPath()));
		assertEquals(Arrays.asList("failed", "failed"), events.list);
	}

	@Test
	public void fileDownloaderResumesRenamesAndCancels() throws Exception {
		File dir = tempDir();
		String path = new File(dir, "data.bin").getPath();
		String url = server.url("/range");
		FileDownloader downloader = new FileDownloader(ctx);
		downloader.setResume(true);
		Events events = new Events();
		downloader.setOnDownloadFileListener(events);

		// The first /range request gets the short reply, so the download fails but a resume record
		// with the URL stays in the folder next to the partial file.
		assertFalse(downloader.execute(url, path));
		assertEquals(url, downloader.getResumeList(dir.getPath()).get(0).getChildNode(FileDownloader.NODE_URL).getValue());
		long partial = new File(path).length();
		assertTrue(partial > 0);

		assertTrue(downloader.execute(url, path));
		// The retry asks for the rest of the file, starting at the partial file's length.
		assertEquals("bytes=" + partial + "-", server.requests.get(1).headers.get("range"));
		assertArrayEquals(Arrays.copyOf(DATA, 3000), Files.readAllBytes(new File(path).toPath()));
		// Success removes the resume record. 3000 bytes is 2 KB by integer division, so the last
		// report is 2/2/100.
		assertEquals(0, downloader.getResumeList(dir.getPath()).size());
		assertEquals("2/2/100", events.progress);
		assertEquals(Arrays.asList("failed", "complete"), events.list);

		FileDownloader renaming = new FileDownloader(ctx);
		renaming.setOnDownloadFileListener(new Events() {
			@Override
			public void onDownload(int readKb, int totalKb, int percent) {
				renaming.cancel();
			}
		});
		// The file already exists and this downloader does not resume, so it writes to
		// data[0].bin, which is cancelled after 1 KB, and leaves the finished 3000-byte file
		// alone.
		assertFalse(renaming.execute(url, path));
		assertEquals(1024, new File(dir, "data[0].bin").length());
		assertEquals(3000, new File(path).length());

		// a cancelled download keeps its record and resumes later
		File other = new File(tempDir(), "data.bin");
		downloader.setOnDownloadFileListener(new Events() {
			@Override
			public void onDownload(int readKb, int totalKb, int percent) {
				downloader.cancel();
			}
		});
		assertFalse(downloader.execute(url, other.getPath()));
		// The cancelled download keeps its resume record in its own folder.
		assertEquals(1, downloader.getResumeList(other.getParent()).size());
		downloader.setOnDownloadFileListener(events);
		assertTrue(downloader.execute(url, other.getPath()));
		assertArrayEquals(Arrays.copyOf(DATA, 3000), Files.readAllBytes(other.toPath()));

		// a server that ignores Range sends the whole file again
		String whole = new File(dir, "whole.bin").getPath();
		// The first try gets the short reply. The second gets the whole 5000 bytes with status
		// 200, and the file must equal DATA, not the part with the whole file appended.
		assertFalse(downloader.execute(server.url("/norange"), whole));
		assertTrue(downloader.execute(server.url("/norange"), whole));
		assertArrayEquals(DATA, Files.readAllBytes(new File(whole).toPath()));

		// no folder yet: nothing to resume, the download fails
		assertFalse(downloader.execute(url, new File(dir, "none/x.bin").getPath()));
	}
}
