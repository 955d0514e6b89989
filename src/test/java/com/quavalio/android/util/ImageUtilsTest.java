/*
 * Checks ImageUtils conversions between bitmaps, files and drawables, as well as bitmap copying,
 * cropping, rotation, resizing and sampled decoding of large files. Test bitmaps come from
 * ImageUtilTest.solid. Widths of 320 in the screen-fitting results follow from the default
 * 320-pixel-wide screen named in the class comment.
 */
package com.quavalio.android.util;

import static com.quavalio.android.ImageUtilTest.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.quavalio.android.ImageUtilTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;

/** The default screen is 320x470. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {
	private final Context cx = RuntimeEnvironment.getApplication();

	@Test
	public void fileAndDrawableConversionsAndCopy() {
		File file = ImageUtils.bitmapToFile(solid(40, 30, Color.RED), cx.getFilesDir() + "/a.jpg");
		// The file written by bitmapToFile must not still be open. Further down, a null bitmap
		// makes bitmapToFile return null.
		assertFalse(ImageUtilTest.isOpen(file));
		Bitmap decoded = ImageUtils.fileToBitmap(cx, file);
		assertEquals(30, decoded.getHeight());
		assertNull(ImageUtils.bitmapToFile(null, file.getPath()));
		// Wrapping a bitmap in a drawable and unwrapping it returns the same instance. copyBitmap,
		// by contrast, returns a distinct mutable bitmap with the same config.
		assertSame(decoded, ImageUtils.drawableToBitmap(ImageUtils.BitmapToDrawable(cx, decoded)));
		Bitmap copy = ImageUtils.copyBitmap(decoded);
		assertTrue(copy.isMutable() && copy != decoded && copy.getConfig() == decoded.getConfig());
	}

	@Test
	@Config(shadows = ImageUtilTest.OomUnlessSampled.class)
	public void decodeFallsBackToScreenSampleWhenMemoryRunsOut() {
		// With ImageUtilTest.OomUnlessSampled shadowing the decoder, the 1280x960 file still
		// decodes, coming back at the 320-pixel screen width.
		File file = ImageUtils.bitmapToFile(solid(1280, 960, Color.RED), cx.getFilesDir() + "/oom.jpg");
		assertEquals(320, ImageUtils.fileToBitmap(cx, file).getWidth());
	}

	@Test
	public void cropsRotateAndResizes() {
		// An 800x600 source gives a 240-wide circle and a 320-wide rounded crop. A corner radius
		// of 0 returns the very same bitmap.
		assertEquals(240, ImageUtils.cropCircle(cx, solid(800, 600, Color.RED)).getWidth());
		assertEquals(320, ImageUtils.cropRoundedCorner(cx, solid(800, 600, Color.RED)).getWidth());
		Bitmap square = solid(800, 600, Color.RED);
		assertSame(square, ImageUtils.cropRoundedCorner(cx, square, 0));
		// A 90-degree rotation turns 50x20 into 50 high. resize fits 400x200 into 100x100 as
		// 100x50. resizeMax gives 300x200 a height of 67, since 200*100/300 = 66.7 rounds to 67.
		assertEquals(50, ImageUtils.rotate(solid(50, 20, Color.RED), 90).getHeight());
		assertEquals(50, ImageUtils.resize(solid(400, 200, Color.RED), 100, 100).getHeight());
		assertEquals(67, ImageUtils.resizeMax(solid(300, 200, Color.RED), 100, 100).getHeight());
		assertEquals(320, ImageUtils.resizeMatchScreen(cx, solid(640, 480, Color.RED)).getWidth());
	}

	@Test
	public void sampledFileDecodes() throws Exception {
		File file = ImageUtils.bitmapToFile(solid(1280, 960, Color.RED), cx.getFilesDir() + "/big.jpg");
		assertEquals(400, ImageUtils.resizeMax(file, 400, 400).getWidth());
		assertEquals(320, ImageUtils.resizeMatchScreen(cx, file).getWidth());
		// A 1280x960 file with a 320x240 target gets sample size 4, dividing each side by four. A
		// zero target leaves the sample size at 1.
		assertEquals(4, ImageUtils.getBitmapFactoryOptions(file.getPath(), 320, 240).inSampleSize);
		assertEquals(1, ImageUtils.getBitmapFactoryOptions(file.getPath(), 0, 0).inSampleSize);
		// A missing file must raise FileNotFoundException. A file holding non-image text, with
		// invalid image data disallowed, returns null instead.
		try {
			ImageUtils.resizeMax(new File(cx.getFilesDir(), "missing.jpg"), 10, 10);
			throw new AssertionError("missing file");
		} catch (FileNotFoundException expected) {
		}
		File text = new File(cx.getFilesDir(), "text.jpg");
		FileUtils.createFile(text.getPath(), "not an image");
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		assertNull(ImageUtils.resizeMax(text, 10, 10));
	}
}
