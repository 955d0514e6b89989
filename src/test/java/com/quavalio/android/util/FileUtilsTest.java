/*
 * Checks FileUtils path building, file creation and reading, duplicate-name numbering, extension
 * and MIME lookup, directory clearing, and the file-browser intent. Most tests work in the app's
 * files directory. The package-directory test expects a sample directory under external storage.
 * The browser test switches the shadowed storage state to compare a launch for result with a
 * toast.
 */
package com.quavalio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
	private final Context cx = RuntimeEnvironment.getApplication();
	private final String dir = cx.getFilesDir().getAbsolutePath();

	@Test
	public void packageDirectoryIsMadeUnderExternalStorage() {
		String path = FileUtils.getPackageDirectory(cx, "img");
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sample/img/", path);
		assertTrue(new File(path).isDirectory());
		// Only the last segment of the given file path is kept, so x/y/pic.png lands as pic.png in
		// the img directory.
		assertEquals(path + "pic.png", FileUtils.getPackageDirectoryFile(cx, "img", "x/y/pic.png"));
	}

	@Test
	public void createNumbersDuplicatesAndReads() {
		String photo = dir + "/photo.jpg";
		assertTrue(FileUtils.createFile(photo));
		// A second create on an existing path returns false. checkDuplicateFileName then inserts
		// the next free bracketed index before the extension: photo[0] first, then photo[1] once
		// photo[0] exists.
		assertFalse(FileUtils.createFile(photo));
		assertEquals(dir + "/photo[0].jpg", FileUtils.checkDuplicateFileName(photo));
		FileUtils.createFile(dir + "/photo[0].jpg");
		assertEquals(dir + "/photo[1].jpg", FileUtils.checkDuplicateFileName(photo));

		String text = dir + "/text.txt";
		assertTrue(FileUtils.createFile(text, "first\nsecond"));
		// readFileByLine ends every line, the last one included, with the platform line separator.
		// readFile gives an empty string for a file that does not exist.
		String sep = System.getProperty("line.separator");
		assertEquals("first" + sep + "second" + sep, FileUtils.readFileByLine(text));
		assertEquals("", FileUtils.readFile(dir + "/missing.txt"));
	}

	@Test
	public void readFileReturnsMultiByteTextWithoutPadding() {
		String text = dir + "/korean.txt";
		// Multi-byte text must come back as exactly the written characters, with nothing appended.
		FileUtils.createFile(text, "한글 text");
		assertEquals("한글 text", FileUtils.readFile(text));
	}

	@Test
	public void extensionAndMimeType() {
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
		// The extension keeps its case, yet the MIME lookup still matches the lowercase jpg
		// mapping. An unmapped extension yields an empty string rather than null.
		assertEquals("JPG", FileUtils.getFileExtension("http://a.example/b/pic.JPG"));
		assertEquals("image/jpeg", FileUtils.getMimeType("http://a.example/b/pic.JPG"));
		assertEquals("", FileUtils.getMimeType("http://a.example/b/file.unknownext"));
	}

	@Test
	public void clearDirectoryAllOrByPrefixOrSuffix() {
		File d = new File(dir, "clear");
		d.mkdirs();
		for (String name : new String[]{"tmp.a.jpg", "keep.png", "b.jpg", "keep.txt"}) {
			FileUtils.createFile(new File(d, name).getPath());
		}
		// With true the text is matched as a name prefix, and with false as a suffix. The call
		// with no filter then empties the directory.
		FileUtils.clearDirectory(d.getPath(), "tmp.", true);
		assertFalse(new File(d, "tmp.a.jpg").exists());
		FileUtils.clearDirectory(d.getPath(), ".jpg", false);
		assertFalse(new File(d, "b.jpg").exists());
		assertTrue(new File(d, "keep.png").exists());
		FileUtils.clearDirectory(d.getPath());
		assertEquals(0, d.list().length);
	}

	@Test
	public void fileBrowserStartsOnlyWithMountedMedia() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FileUtils files = new FileUtils(activity);
		Intent intent = files.getFileBrowserIntent();
		assertEquals(Intent.ACTION_GET_CONTENT, intent.getAction());
		assertEquals("file/*", intent.getType());

		// startFileBrowser launches for result with REQUEST_FILEBROWSER only while storage is
		// mounted. Once storage is removed, it shows the require external storage toast instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		files.startFileBrowser();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FileUtils.REQUEST_FILEBROWSER, started.requestCode);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		files.startFileBrowser();
		assertEquals("require external storage", ShadowToast.getTextOfLatestToast());
	}
}
