/*
 * Robolectric tests for ImageUtil's static bitmap helpers and its context-bound instance methods
 * for wallpaper, download, and gallery, camera and crop intents. Three custom shadows make the JVM
 * canvas, wallpaper manager and bitmap decoder behave as the tests need: BlendingCanvas and
 * RecordingWallpaper apply to every test, and OomUnlessSampled to one. Helpers build solid
 * bitmaps, register content Uris carrying a MediaStore path and look for open file descriptors.
 * External storage is reported mounted before each test, and the HTTP server of the download test
 * is stopped after it.
 */
package com.quavalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BlendMode;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ImageUtilTest.BlendingCanvas.class, ImageUtilTest.RecordingWallpaper.class})
public class ImageUtilTest {
	private final Context cx = RuntimeEnvironment.getApplication();
	private HttpServer server;

	/** Like a real canvas, DST_IN leaves opaque pixels unchanged. */
	@Implements(Canvas.class)
	public static class BlendingCanvas extends ShadowLegacyCanvas {
		@Implementation
		protected void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			// Only a non-null paint with DST_IN is dropped, so the mask draw leaves the
			// destination as it is; every other draw, including one with a null paint, goes to the
			// legacy shadow.
			if (paint == null || paint.getBlendMode() != BlendMode.DST_IN) super.drawBitmap(bitmap, left, top, paint);
		}
	}

	/** The stock shadow needs classes newer than this SDK. */
	@Implements(WallpaperManager.class)
	public static class RecordingWallpaper {
		/**
		 * Static so a test can read the last bitmap set without reaching the shadow instance; it
		 * holds that bitmap until the next setBitmap.
		 */
		static Bitmap wallpaper;

		@Implementation
		protected void setBitmap(Bitmap bitmap) {
			wallpaper = bitmap;
		}
	}

	/** Runs out of memory on any decode of more than 1 in 4 pixels. */
	@Implements(BitmapFactory.class)
	public static class OomUnlessSampled extends ShadowBitmapFactory {
		@Implementation
		protected static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
			// A null options object counts as a full-size decode and throws too; bounds-only
			// decodes always pass, so a caller can measure first and then raise inSampleSize.
			if (opts == null || (!opts.inJustDecodeBounds && opts.inSampleSize < 4)) throw new OutOfMemoryError();
			return ShadowBitmapFactory.decodeFile(path, opts);
		}

		@Implementation
		protected static Bitmap decodeFile(String path) {
			return decodeFile(path, null);
		}
	}

	// Returns a mutable ARGB_8888 bitmap of w by h pixels, every pixel set to color.
	public static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** A content Uri whose MediaStore DATA column holds path. */
	public static Uri picked(String path) {
		// One-row cursor with a single DATA column; the Uri ends in the path's hash, which may be
		// negative, and the resolver shadow returns this cursor for queries on it.
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][]{{path}});
		Uri uri = Uri.parse("content://test.gallery/images/" + path.hashCode());
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, cursor);
		return uri;
	}

	/** Whether this process still has file open (Linux /proc). */
	public static boolean isOpen(File file) {
		// Each entry under /proc/self/fd is a symlink to what that descriptor has open, and
		// comparing against the canonical path copes with relative or symlinked app directories.
		// An entry that closes between listing and reading throws and is skipped.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath())) return true;
			} catch (IOException gone) {
			}
		}
		return false;
	}

	// The download test writes into the public Downloads directory, and every test starts with
	// external storage reported as mounted.
	@Before
	public void mounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		// Only the download test sets server, so in the other tests it stays null; stop(0) closes
		// it without waiting for open exchanges.
		if (server != null) server.stop(0);
	}

	@Test
	public void mergeImageDrawsBothImages() {
		// true stacks vertically: two 4x4 images give height 8, red at y=1 and blue at y=6 in the
		// lower half; false joins them side by side, widths 4 and 3 giving 7 with blue at x=5.
		Bitmap merged = ImageUtil.mergeImage(solid(4, 4, Color.RED), solid(4, 4, Color.BLUE), true);
		assertEquals(8, merged.getHeight());
		assertEquals(Color.RED, merged.getPixel(1, 1));
		assertEquals(Color.BLUE, merged.getPixel(1, 6));
		merged = ImageUtil.mergeImage(solid(4, 4, Color.RED), solid(3, 4, Color.BLUE), false);
		assertEquals(7, merged.getWidth());
		assertEquals(Color.BLUE, merged.getPixel(5, 1));
	}

	@Test
	public void saveDecodeConvertAndCopy() {
		File file = new File(cx.getFilesDir(), "saved.jpg");
		// bitmapToFile must close its stream, which isOpen checks through the process's
		// descriptors, and a null bitmap must give false.
		assertTrue(ImageUtil.bitmapToFile(solid(40, 30, Color.GREEN), file));
		assertFalse(isOpen(file));
		Bitmap decoded = ImageUtil.fileToBitmap(file);
		assertEquals(40, decoded.getWidth());
		assertEquals(30, decoded.getHeight());
		assertFalse(ImageUtil.bitmapToFile(null, file));
		// Wrapping and unwrapping must hand back the very same Bitmap object, while
		// newBitmapInstance must give a different, mutable copy.
		assertSame(decoded, ImageUtil.drawableToBitmap(ImageUtil.BitmapToDrawable(cx, decoded)));
		Bitmap copy = ImageUtil.newBitmapInstance(decoded);
		assertTrue(copy.isMutable() && copy != decoded);
	}

	@Test
	@Config(shadows = OomUnlessSampled.class)
	public void decodeRetriesWithLargerSamplesWhenMemoryRunsOut() {
		File file = new File(cx.getFilesDir(), "oom.jpg");
		ImageUtil.bitmapToFile(solid(1280, 960, Color.RED), file);
		// Every decode below inSampleSize 4 runs out of memory, so the 1280-pixel-wide file only
		// decodes once fileToBitmap has retried up to a sample of 4: 1280 / 4 = 320.
		assertEquals(320, ImageUtil.fileToBitmap(file).getWidth());
	}

	@Test
	public void resizesRotateAndRoundedCrop() throws Exception {
		// resizeMax keeps the aspect ratio, scaling 4000x3000 by 0.4 to 1600x1200, and hands back
		// an image already inside the limit as the same instance.
		Bitmap big = ImageUtil.resizeMax(solid(4000, 3000, Color.RED), 1600, 1600);
		assertEquals(1600, big.getWidth());
		assertEquals(1200, big.getHeight());
		Bitmap small = solid(100, 50, Color.RED);
		assertSame(small, ImageUtil.resizeMax(small, 200, 200));
		// Fitting 800x600 into 400x400 scales by 0.5 to height 300; rotating 50x20 by 90 degrees
		// swaps the sides, giving height 50.
		assertEquals(300, ImageUtil.resize(solid(800, 600, Color.RED), 400, 400).getHeight());
		assertEquals(50, ImageUtil.resize(solid(100, 100, Color.RED), 0.25f).getWidth());
		assertEquals(50, ImageUtil.rotate(solid(50, 20, Color.RED), 90).getHeight());

		// The default screen is 320x470.
		assertEquals(320, ImageUtil.autoResize(cx, solid(640, 480, Color.RED)).getWidth());
		File file = new File(cx.getFilesDir(), "big.jpg");
		ImageUtil.bitmapToFile(solid(1280, 960, Color.RED), file);
		// The file overloads share one 1280x960 JPEG: autoResize fits the 320 screen width, resize
		// into 320x320 gives 960 / 4 = 240 in height, and resizeMax into 400x400 gives width 400.
		assertEquals(320, ImageUtil.autoResize(cx, file).getWidth());
		assertEquals(240, ImageUtil.resize(file, 320, 320).getHeight());
		assertEquals(400, ImageUtil.resizeMax(file, 400, 400).getWidth());
		Bitmap rounded = ImageUtil.getRoundedBitmap(cx, solid(40, 30, Color.RED));
		assertEquals(240, rounded.getHeight());
	}

	@Test
	public void exifDegreesAndWallpaper() throws Exception {
		File file = new File(cx.getFilesDir(), "exif.jpg");
		ImageUtil.bitmapToFile(solid(8, 8, Color.RED), file);
		// A freshly saved JPEG has no orientation tag and yields 0; after ORIENTATION_ROTATE_270
		// is written with ExifInterface it yields 270.
		assertEquals(0, ImageUtil.exifOrientationToDegrees(file.getPath()));
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
		exif.saveAttributes();
		assertEquals(270, ImageUtil.exifOrientationToDegrees(file.getPath()));

		Bitmap wall = solid(8, 8, Color.RED);
		// setWallpaper reports success for a bitmap and false for null, and the shadow must have
		// received the same instance.
		assertTrue(new ImageUtil(cx).setWallpaper(wall));
		assertFalse(new ImageUtil(cx).setWallpaper(null));
		assertSame(wall, RecordingWallpaper.wallpaper);
	}

	@Test
	public void downloadThroughHttpSavesJpeg() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		solid(12, 10, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the OS choose a free port, read back through getAddress; the handler serves
		// a 12x10 PNG as one fixed-length body.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img.png", ex -> {
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		File target = new File(cx.getFilesDir(), "down.jpg");
		// With a target, the download must decode back to width 12; without one, a file named
		// tmp.<number>.jpg, where the number may be negative, must appear in public Downloads.
		assertTrue(new ImageUtil(cx).download(base + "/img.png", target));
		assertEquals(12, ImageUtil.fileToBitmap(target).getWidth());
		assertTrue(new ImageUtil(cx).download(base + "/img.png"));
		File dl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		assertTrue(Arrays.stream(dl.list()).anyMatch(n -> n.matches("tmp\\.-?\\d+\\.jpg")));
	}

	@Test
	public void galleryCameraCropIntentsAndResults() {
		ImageUtil util = new ImageUtil(cx);
		// The gallery intent carries crop=true and the path of a newly created temp file that
		// exists on disk; removeCreatedFile deletes that file, and the camera intent then points
		// EXTRA_OUTPUT at a file Uri of the current created file.
		Intent gallery = util.getGalleryIntent(true);
		assertEquals("true", gallery.getStringExtra("crop"));
		assertEquals(util.getCreatedFile().getPath(), gallery.getStringExtra(ImageUtil.TMP_IMAGE_PATH));
		assertTrue(util.getCreatedFile().isFile());
		util.removeCreatedFile();
		assertFalse(util.getCreatedFile().exists());
		Intent camera = util.getCameraIntent();
		assertEquals(Uri.fromFile(util.getCreatedFile()), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// The crop tool intent asks for 320 pixel wide output, and its created file is hidden,
		// named .tmp.*, and removed by clearCropToolTmpFile.
		Intent crop = util.getCropToolIntent(solid(8, 8, Color.RED));
		assertEquals(320, crop.getIntExtra("outputX", 0));
		File cropped = util.getCreatedFile();
		assertTrue(cropped.getName().startsWith(".tmp."));
		util.clearCropToolTmpFile();
		assertFalse(cropped.exists());

		assertNotNull(util.getBitmapFromIntent(new Intent().setData(Uri.parse("content://media/external/images/1"))));
		// getFileFromIntent maps the picked content Uri back through its DATA column to the stored
		// path, and a null intent gives null.
		assertEquals("/sdcard/DCIM/a.jpg", util.getFileFromIntent(new Intent().setData(picked("/sdcard/DCIM/a.jpg"))).getPath());
		assertNull(util.getFileFromIntent(null));
	}

	@Test
	public void recycleViewReleasesDrawablesAndChildren() {
		LinearLayout group = new LinearLayout(cx);
		group.setBackground(new ColorDrawable(Color.RED));
		ImageView image = new ImageView(cx);
		image.setImageBitmap(solid(2, 2, Color.RED));
		group.addView(image);
		// recycleView must drop the group's background, the ImageView's drawable and all children;
		// a ListView, whose removeAllViews is unsupported, must also pass without throwing.
		ImageUtil.recycleView(group);
		assertNull(group.getBackground());
		assertEquals(0, group.getChildCount());
		assertNull(image.getDrawable());
		ImageUtil.recycleView(new ListView(cx));
	}
}
