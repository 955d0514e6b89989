/*
 * Binds to an Activity to launch camera, gallery and crop intents, then locates, copies and
 * shrinks the images they produce. Intent builders call newResultFile, which sets static cache
 * paths. A later getter (getCameraPath, getCropGalleryPath, getCropToolPath, getResultFilePath)
 * returns the path from the most recent call. A getter is therefore only meaningful after its
 * intent was built, and any later launch replaces the path. Most entry points first check for
 * mounted external storage and show a toast instead when it is missing. Because the paths and
 * counter are static, every instance shares them.
 */
package com.quavalio.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.quavalio.android.FileCopy;
import com.quavalio.android.ImageUtil;
import com.quavalio.android.R;
import com.quavalio.android.SystemUtil;
import com.quavalio.android.obj.RawData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaUtils {
	public static final String REQUIRE_MSG = "require external storage";

	/**
	 * Request codes handed to startActivityForResult, so the activity's result handler can tell
	 * which flow returned.
	 */
	public static final int REQUEST_CROPTOOL = 3490;
	public static final int REQUEST_CAMERA = 3173;
	public static final int REQUEST_GALLERY = 5199;

	Activity mActivity;

	/**
	 * Static, so the most recent newResultFile call from any instance decides what every getter
	 * returns.
	 */
	private static String mResultFilePath;
	private static String mOptimizeFilePath;
	/**
	 * Appended to each name so files created within the same second still differ.
	 */
	private static int mCnt = 0;

	public MediaUtils(Activity activity){
		this.mActivity = activity;
	}

	public static boolean isMediaMounted(){
    	return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
	/**
	 * Maps EXIF rotate tags to 90, 180 or 270; any other tag, including the mirrored ones, and any
	 * read failure give 0.
	 */
	public static int exifOrientationToDegrees(String path){
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			if (orientation ==  ExifInterface.ORIENTATION_ROTATE_90){
				return 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			} else if (orientation ==  ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private String getCacheDir(){
		// getExternalCacheDir returns null when external storage is unavailable, and this line
		// then throws NullPointerException.
		return mActivity.getExternalCacheDir().getAbsolutePath();
	}

	private void newResultFile(){
		String filepath = getCacheDir();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

		String date = simpleDateFormat.format(new Date());

		// Example: with mCnt at 3, the names end in "<date>.3.jpg" and "<date>.3o.jpg". The
		// post-increment on the next line then moves the shared count to 4.
		mResultFilePath = String.format("%s/%s.%d.jpg", filepath, date, mCnt);
		mOptimizeFilePath = String.format("%s/%s.%do.jpg", filepath, date, mCnt++);
	}

	/**
	 * Deletes only the cache files named by newResultFile.
	 */
	public void clearResultFile(){
		File file = new File(getCacheDir());
		
		if(file.isDirectory()){
			File[] files = file.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					boolean fileFilter = false;
					
					// The pattern is eight digits, an underscore, six digits, a dot, the counter,
					// an optional "o" and ".jpg", the exact shape built in newResultFile.
					if(filename.matches("\\d{8}_\\d{6}\\.\\d+o?\\.jpg")){
						fileFilter = true;
					}
					
					return fileFilter;
				}
			});
			
			// listFiles returns null on an I/O error; delete results are ignored, so files that
			// cannot be removed stay.
			if(files != null){
				for(File cache : files){
					cache.delete();
				}
			}
		}
	}
	
	public void showMediaDialog(){
		showMediaDialog(REQUEST_CAMERA, REQUEST_GALLERY);
	}

	/**
	 * Item 0 opens the camera and item 1 the gallery. Both then lock the activity to portrait.
	 * Without mounted storage, either shows the storage toast instead.
	 */
	public void showMediaDialog(final int cameraRequest, final int galleryRequest){
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// Only indices 0 and 1 act; any further entry in media_dialog_item does nothing.
		builder.setTitle(mActivity.getString(R.string.select_data)).setItems(R.array.media_dialog_item, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(!isMediaMounted()){
					Toast.makeText(mActivity, REQUIRE_MSG, Toast.LENGTH_SHORT).show();
				}else if(which == 0){
					mActivity.startActivityForResult(getCameraIntent(), cameraRequest);
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}else if(which == 1){
					mActivity.startActivityForResult(getGalleryIntent(), galleryRequest);
					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});
		builder.show();
	}

	public Intent getGalleryIntent(){
		return getGalleryIntent(false);
	}

	public Intent getCropGalleryIntent(){
		return getGalleryIntent(true);
	}

	private Intent getGalleryIntent(boolean isCrop){
		// Runs even for the plain picker, which writes nothing to mResultFilePath; the picked file
		// is found through getGalleryPath instead.
		newResultFile();

		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("vnd.android.cursor.dir/image");
		
		if(isCrop){
			intent.putExtra("crop", "true");
			intent.putExtra("noFaceDetection", true);
			// For a crop, the "output" extra asks the picker to write the cropped JPEG to the new
			// result path, which getCropGalleryPath returns later.
			intent.putExtra("output", Uri.parse("file://" + mResultFilePath));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		}

		return intent;
	}



	public void startGallery(){
		startGallery(REQUEST_GALLERY);
	}

	public void startGallery(int requestCode){
		if(!isMediaMounted()){
			Toast.makeText(mActivity, REQUIRE_MSG, Toast.LENGTH_SHORT).show();
		}else{
			startGallery(false, requestCode);
		}
	}

	public void startCropGallery(){
		startCropGallery(REQUEST_GALLERY);
	}

	public void startCropGallery(int requestCode){
		if(!isMediaMounted()){
			Toast.makeText(mActivity, REQUIRE_MSG, Toast.LENGTH_SHORT).show();
		}else{
			startGallery(true, requestCode);
		}
	}

	private void startGallery(boolean isCrop, int requestCode){
		Intent intent = getGalleryIntent(isCrop);
		mActivity.startActivityForResult(intent, requestCode);
	}

	/**
	 * A null intent or one without data leads to a null path.
	 */
	public String getGalleryPath(Intent data){
		Uri uri = null;

		if(data != null){
			uri = data.getData();
		}

		return getGalleryPath(uri);
	}

	public String getGalleryPath(Uri uri){
		String path = null;
		if(uri != null){
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Reads the DATA column of the first row as the file path, then closes the cursor.
			Cursor cursor = mActivity.getContentResolver().query(uri, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			path = cursor.getString(columnIndex);
			cursor.close();
		}

		return path;
	}

	/**
	 * Returns whatever newResultFile set last, not only a gallery crop result; with storage
	 * unmounted it shows the toast and returns null.
	 */
	public String getCropGalleryPath(){
		String filePath = null;
		if(!isMediaMounted()){
			Toast.makeText(mActivity, REQUIRE_MSG, Toast.LENGTH_SHORT).show();
		}else{
			filePath = mResultFilePath;
		}
		return filePath;
	}

	public Intent getCameraIntent(){
		newResultFile();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app is given the result path as a file URI for the capture.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + mResultFilePath));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		return intent;
	}

	public void startCamera(){
		startCamera(REQUEST_CAMERA);
	}

	public void startCamera(int requestCode){
		if(!isMediaMounted()){
			Toast.makeText(mActivity, REQUIRE_MSG, Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = getCameraIntent();
			mActivity.startActivityForResult(intent, requestCode);
		}
	}

	public String getCameraPath(){
		String filePath = null;
		if(!isMediaMounted()){
			Toast.makeText(mActivity, REQUIRE_MSG, Toast.LENGTH_SHORT).show();
		}else{
			filePath = mResultFilePath;
		}
		return filePath;
	}

	public Intent getCropToolIntent(String filePath){
		return getCropToolIntent(filePath, true, 0, 0, 0, 0);
	}

	/**
	 * A null path shows loading_failed and returns null, and startCropTool then launches nothing.
	 * Aspect and output values of 0 or less are left out. Example: the one-argument overload
	 * passes zeros, so only scale true and noFaceDetection are set besides the output.
	 */
	public Intent getCropToolIntent(String filePath, boolean isScale, int aspectX, int aspectY, int outputX, int outputY){
		Intent intent;

		if(filePath == null){
			Toast.makeText(mActivity, R.string.loading_failed, Toast.LENGTH_SHORT).show();
			intent = null;
		}else{
			// Called only after the null check, so a failed call keeps the previous result path.
			newResultFile();

			File file = new File(filePath);
			File resultFile = new File(mResultFilePath);
			Uri imageUri =  Uri.fromFile(file);
			Uri resultUri =  Uri.fromFile(resultFile);

			intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, resultUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

			if(aspectX > 0){
				intent.putExtra("aspectX", aspectX);
			}
			if(aspectY > 0){
				intent.putExtra("aspectY", aspectY);
			}

			if(outputX > 0){
				intent.putExtra("outputX", outputX);
			}

			if(outputY > 0){
				intent.putExtra("outputY", outputY);
			}

			intent.putExtra("scale", isScale);
			intent.putExtra("noFaceDetection", true);
		}

		return intent;
	}

	public void startCropTool(String filePath){
		startCropTool(filePath, REQUEST_CROPTOOL);
	}

	public void startCropTool(String filePath, int requestCode){
		startCropTool(filePath, true, 0, 0, 0, 0, requestCode);
	}

	public void startCropTool(String filePath, boolean isScale, int aspectX, int aspectY, int outputX, int outputY){
		startCropTool(filePath, isScale, aspectX, aspectY, outputX, outputY, REQUEST_CROPTOOL);
	}

	public void startCropTool(String filePath, boolean isScale, int aspectX, int aspectY, int outputX, int outputY, int requestCode){
		if(!isMediaMounted()){
			Toast.makeText(mActivity, REQUIRE_MSG, Toast.LENGTH_SHORT).show();
		}else{

			Intent intent = getCropToolIntent(filePath, isScale, aspectX, aspectY, outputX, outputY);
			if(intent != null){
				mActivity.startActivityForResult(intent, requestCode);
			}
		}
	}

	public String getCropToolPath(){
		String filePath = null;
		if(!isMediaMounted()){
			Toast.makeText(mActivity, REQUIRE_MSG, Toast.LENGTH_SHORT).show();
		}else{
			filePath = mResultFilePath;
		}
		return filePath;
	}

	/**
	 * Builds "<date>.jpg" under the package "images" directory and passes it through
	 * checkDuplicateFileName. The boolean from save(path) is not checked, so the path comes back
	 * whether or not the copy succeeded.
	 */
	public String save(){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String date = String.format("%s.jpg", simpleDateFormat.format(new Date()));
		String path = FileUtils.getPackageDirectoryFile(mActivity, "images", date);

		path = FileUtils.checkDuplicateFileName(path);

		save(path);
		return path;
	}

	/**
	 * Copies the latest result file to savePath and hands the absolute path to
	 * SystemUtil.startMediaScan. An I/O failure shows save_failed and returns false, and unmounted
	 * storage shows the storage toast and returns false.
	 */
	public boolean save(String savePath){
		boolean successSave = false;
		if(!isMediaMounted()){
			Toast.makeText(mActivity, REQUIRE_MSG, Toast.LENGTH_SHORT).show();
		}else{
			try {
				FileCopy.copyTransfer(mResultFilePath, savePath);
				savePath = new File(savePath).getAbsolutePath();
				SystemUtil.startMediaScan(mActivity, savePath, null);
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Toast.makeText(mActivity, R.string.save_failed, Toast.LENGTH_SHORT).show();
		}
		return successSave;
	}

	public Bitmap optimizeViewImage(String filepath){
		RawData.RawSize displaySize = ScreenUtils.getDisplaySize(mActivity);
		// The display width serves as a square bound, so the height is also capped at the screen
		// width.
		return optimize(filepath, displaySize.width);
	}

	/**
	 * maxSize 0 means no bound, so optimize decodes through fileToBitmap.
	 */
	public String optimizeImage(String filepath){
		return optimizeImage(filepath, 0);
	}

	/**
	 * Writes the decoded, rotated bitmap as JPEG to mOptimizeFilePath and returns that path. If
	 * decoding yields null, the original path is returned.
	 */
	public String optimizeImage(String filepath, int maxSize){
		Bitmap bitmap = optimize(filepath, maxSize);
		if(bitmap != null){
			ImageUtils.bitmapToFile(bitmap, mOptimizeFilePath);
			filepath = mOptimizeFilePath;
		}
		return filepath;
	}

	/**
	 * A missing file returns null. The EXIF orientation is read from the original file and passed
	 * to ImageUtil.rotate, so the rotation is applied to the pixels before any re-encode.
	 */
	private Bitmap optimize(String filepath, int maxSize){
		File file = new File(filepath);
		Bitmap bitmap = null;

		if(file.exists()){
			try {
				if(maxSize != 0){
					bitmap = ImageUtils.resizeMax(file, maxSize, maxSize);
				}else{
					bitmap = ImageUtils.fileToBitmap(mActivity, file);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return bitmap;
			}

			int exifOrientation = getExifOrientation(filepath);
			if(exifOrientation != 0){
				bitmap = ImageUtil.rotate(bitmap, exifOrientation);
			}
		}
		return bitmap;
	}

	/**
	 * Same mapping as exifOrientationToDegrees: 90, 180 or 270 for the rotate tags and 0
	 * otherwise.
	 */
	public int getExifOrientation(String filePath){
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			if (orientation ==  ExifInterface.ORIENTATION_ROTATE_90){
				return 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			} else if (orientation ==  ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Unlike the other path getters, this one skips the storage check and shows no toast.
	 */
	public String getResultFilePath(){
		return mResultFilePath;
	}
}
