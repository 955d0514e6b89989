/*
 * Checks MediaUtils, which builds camera, gallery and crop intents for an activity, starts them
 * for result, and manages the image files they produce. The @Before method marks external storage
 * mounted and builds a fresh activity and MediaUtils, so each test starts able to launch.
 * unmountedStorageOnlyToasts turns storage off to see REQUIRE_MSG shown instead of a launch.
 */
package com.quavalio.android.util;

import static com.quavalio.android.ImageUtilTest.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.quavalio.android.ImageUtil;
import com.quavalio.android.ImageUtilTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
	private Activity activity;
	private MediaUtils media;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		media = new MediaUtils(activity);
	}

	@Test
	public void dialogGalleryItemStartsGalleryInPortrait() {
		media.showMediaDialog();
		// Dialog item 1 starts a REQUEST_GALLERY launch and also locks the activity to portrait.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaUtils.REQUEST_GALLERY, started.requestCode);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Starting the camera needs the media provider, which this host lacks: only its intent is checked.
		Intent camera = media.getCameraIntent();
		// The camera intent's output extra is the file URI of getCameraPath.
		assertEquals(Uri.parse("file://" + media.getCameraPath()), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	@Test
	public void galleryAndCropIntentsAndResultPaths() {
		// The crop-from-gallery intent carries the string extra crop set to true and writes to
		// getCropGalleryPath. Result files live under the external cache directory.
		Intent crop = media.getCropGalleryIntent();
		assertEquals("true", crop.getStringExtra("crop"));
		assertEquals(Uri.parse("file://" + media.getCropGalleryPath()), crop.getParcelableExtra("output"));
		assertTrue(media.getResultFilePath().startsWith(activity.getExternalCacheDir().getPath()));

		// With the 1,1 pair the intent carries aspectX 1, and with the 0,0 pair it sets no outputX
		// extra. Its output is a file URI for getCropToolPath.
		Intent tool = media.getCropToolIntent("/sdcard/a.jpg", true, 1, 1, 0, 0);
		assertEquals(1, tool.getIntExtra("aspectX", 0));
		assertFalse(tool.hasExtra("outputX"));
		assertEquals(Uri.fromFile(new File(media.getCropToolPath())), tool.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		media.startCropTool("/sdcard/a.jpg");
		assertEquals(MediaUtils.REQUEST_CROPTOOL, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		media.startCropGallery();
		assertEquals(MediaUtils.REQUEST_GALLERY, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		// A null source path gives no crop intent. getGalleryPath turns the picked content URI
		// back into its file path.
		assertNull(media.getCropToolIntent(null));

		assertEquals("/sdcard/DCIM/b.jpg", media.getGalleryPath(new Intent().setData(ImageUtilTest.picked("/sdcard/DCIM/b.jpg"))));
	}

	@Test
	public void unmountedStorageOnlyToasts() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(MediaUtils.isMediaMounted());
		media.startCamera();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(MediaUtils.REQUIRE_MSG, ShadowToast.getTextOfLatestToast());
		// Resetting the toast here keeps the second check from passing on the toast left by
		// startCamera. Dialog item 0 must also show REQUIRE_MSG without launching.
		ShadowToast.reset();
		media.showMediaDialog();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(MediaUtils.REQUIRE_MSG, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveOptimizeAndClearResultFiles() {
		// getCameraPath is read only after getCameraIntent, the same order the dialog test uses. A
		// 1280x960 image is then written at that path.
		media.getCameraIntent();
		String shot = media.getCameraPath();
		ImageUtil.bitmapToFile(solid(1280, 960, Color.RED), new File(shot));
		// save must produce a real file, and the application's first broadcast must be a
		// media-scanner request.
		String saved = media.save();
		assertTrue(new File(saved).isFile());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());

		// optimizeImage writes a file whose name ends in o.jpg and whose width is 400.
		// optimizeViewImage returns a bitmap at the 320-pixel screen width.
		String optimized = media.optimizeImage(shot, 400);
		assertTrue(optimized.endsWith("o.jpg"));
		assertEquals(400, ImageUtil.fileToBitmap(new File(optimized)).getWidth());
		assertEquals(320, media.optimizeViewImage(shot).getWidth());

		// clearResultFile deletes the shot and its optimized copy but leaves an unrelated file in
		// the same cache directory untouched.
		File other = new File(activity.getExternalCacheDir(), "other.jpg");
		ImageUtil.bitmapToFile(solid(2, 2, Color.RED), other);
		media.clearResultFile();
		assertFalse(new File(shot).exists());
		assertFalse(new File(optimized).exists());
		assertTrue(other.exists());
	}
}
