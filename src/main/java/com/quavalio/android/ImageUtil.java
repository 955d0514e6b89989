package com.quavalio.android;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.quavalio.android.http.Http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 이미지 관련 유틸
 */
public class ImageUtil {
    public static final String TMP_IMAGE_PATH = "tmp_image_path";
    private static final String PREFIX_SEPARATOR = ".";
    /**
     * Upper bound for the sample-size retries in the file-based decoders.
     */
    public static final int MAX_SAMPLE_SIZE = 32;
    private Context mContext;
    private File mTmpDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private File mTmpFile;
    private String mTmpPrefix = "tmp" + PREFIX_SEPARATOR;

    /**
     * 생성자
     *
     * @param context
     */
    public ImageUtil(Context context) {
        mContext = context;
        // mTmpDir is assigned by its field initializer, which runs before this body, so it is
        // never null here.
        if (!mTmpDir.exists()) {
            mTmpDir.mkdirs();
        }
    }

    /**
     * 이미지 prefix 설정
     *
     * @param prefix
     */
    public void setCreatedFilePrefix(String prefix) {
        // Affects only names created after this call. Files made under an earlier prefix are no
        // longer matched by clearCropToolTmpFile.
        mTmpPrefix = prefix + PREFIX_SEPARATOR;
    }

    /**
     * 사진을 완성하고 생성된 이미지 파일을 가져온다.
     *
     * @return File 리턴
     */
    public File getCreatedFile() {
        return mTmpFile;
    }

    /**
     * 생성된 파일을 삭제한다.
     */
    public void removeCreatedFile() {
        if (mTmpFile != null) {
            mTmpFile.delete();
        }
    }

    /**
     * 저장소에 저장되었던 이미지를 지운다.
     */
    public void clearCropToolTmpFile() {
        File[] files = new File(mTmpDir.toString()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Matches only names that start with a dot before the prefix, which only
                // getCropToolIntent produces. Files from the gallery, camera and download paths
                // have no leading dot and are kept.
                return filename.startsWith(PREFIX_SEPARATOR + mTmpPrefix);
            }
        });
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * 이미지 가져오기 갤러리
     *
     * @return Intent 리턴
     */
    public Intent getGalleryIntent() {
        return getGalleryIntent(false);
    }

    /**
     * 이미지 가져오기 갤러리
     *
     * @param isCrop 자르기 할 것인지
     * @return Intent 리턴
     */
    public Intent getGalleryIntent(boolean isCrop) {
        // Each call replaces mTmpFile, so getCreatedFile and removeCreatedFile refer only to the
        // most recently built intent.
        String filePath = mTmpDir + "/" + mTmpPrefix + (int) Math.ceil(Math.random() * 100000000) + ".jpg";
        mTmpFile = new File(filePath);
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // The file is created only while external storage is mounted. Otherwise the path
                // is handed out without a file behind it.
                mTmpFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 미디어 저장소에 출력 경로 등록
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.EXTRA_OUTPUT, filePath);
            mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        // The path is sent under TMP_IMAGE_PATH as well as EXTRA_OUTPUT, so the caller can recover
        // it from the intent.
        intent.putExtra(TMP_IMAGE_PATH, filePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        if (isCrop) {
            intent.putExtra("crop", "true");
        }
        return intent;
    }

    /**
     * 사진 촬영이 가능한 앱으로 사진 촬영자를 호출한다.
     *
     * @return Intent 리턴
     */
    public Intent getCameraIntent() {
        String filePath = mTmpDir + "/" + mTmpPrefix + (int) Math.ceil(Math.random() * 100000000) + ".jpg";
        mTmpFile = new File(filePath);
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mTmpFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 미디어 저장소에 출력 경로 등록
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.EXTRA_OUTPUT, filePath);
            mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(TMP_IMAGE_PATH, filePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }

    /**
     * 크롭 툴 호출한다. 자동 사이즈 변환 사용
     *
     * @param bitmap 이미지
     * @return crop intent 리턴
     */
    public Intent getCropToolIntent(Bitmap bitmap) {
        return getCropToolIntent(bitmap, true);
    }

    /**
     * 크롭 툴 호출한다. 사이즈 자동 변환은 setAutoResize 설절 값에 따라
     *
     * @param bitmap        이미지
     * @param setAutoResize 자동 사이즈 변환 유무
     * @return crop intent 리턴
     */
    public Intent getCropToolIntent(Bitmap bitmap, boolean setAutoResize) {
        // Named from the bitmap's hashCode with a leading dot. The crop tool reads from and writes
        // to this same Uri, so the cropped result overwrites the input file.
        mTmpFile = new File(mTmpDir, PREFIX_SEPARATOR + mTmpPrefix + bitmap.hashCode() + ".jpg");
        ImageUtil.bitmapToFile(bitmap, mTmpFile);
        Uri tmpFileUri = Uri.fromFile(mTmpFile);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(tmpFileUri, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpFileUri);

        Display display = DeviceUtil.getDisplay(mContext);
        // Output size is requested only with auto resize, but the aspect ratio always follows the
        // display.
        if (setAutoResize) {
            intent.putExtra("outputX", display.getWidth());
            intent.putExtra("outputY", display.getHeight());
        }
        intent.putExtra("aspectX", display.getWidth());
        intent.putExtra("aspectY", display.getHeight());
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    /**
     * 인텐트에서 Bitmap을 추출한다.
     *
     * @param intent
     * @return Bitmap 리턴
     */
    public Bitmap getBitmapFromIntent(Intent intent) {
        Bitmap image = null;
        Uri uri;
        try {
            // When the intent carries an action string, that string is parsed as the image Uri;
            // otherwise the intent data is used. An I/O failure returns null.
            if (intent.getAction() != null) {
                uri = Uri.parse(intent.getAction());
            } else {
                uri = intent.getData();
            }
            image = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * 인텐트에서 파일을 추출한다.
     *
     * @param intent Intent
     * @return File 리턴
     */
    public File getFileFromIntent(Intent intent) {
        File file = null;
        // A null intent or an intent without data gives null.
        if (intent != null && intent.getData() != null) {
            Cursor cursor = mContext.getContentResolver().query(intent.getData(), null, null, null, null);
            cursor.moveToNext();
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            file = new File(path);
        }
        return file;
    }

    /**
     * 바탕화면 설정
     *
     * @param image 설정할 이미지
     * @return 성공 실패 리턴
     */
    public boolean setWallpaper(Bitmap image) {
        // Returns false for a null image or when the wallpaper manager throws IOException.
        boolean isSuccess = false;
        WallpaperManager manager = WallpaperManager.getInstance(mContext);
        if (image != null) {
            try {
                manager.setBitmap(image);
                isSuccess = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * 지정된 URL 이미지를 다운로드 한다.
     *
     * @param imageUrl 이미지 다운로드 URL
     * @return 성공 실패 리턴
     */
    public boolean download(String imageUrl) {
        return download(new Http().getImage(imageUrl));
    }

    /**
     * 이미지를 저장한다.
     *
     * @param image 이미지 레이브러리
     * @return 성공 실패 리턴
     */
    public boolean download(Bitmap image) {
        // A null bitmap, for example from a failed getImage, returns false without touching
        // storage.
        if (image == null) {
            return false;
        } else {
            // No leading dot, so clearCropToolTmpFile leaves these files in place.
            File file = new File(mTmpDir, mTmpPrefix + image.hashCode() + ".jpg");
            return bitmapToFile(image, file);
        }
    }

    /**
     * 지정된 URL 이미지를 다운로드 한다.
     *
     * @param imageUrl   다운로드 URL
     * @param targetFile 저장 경로
     * @return 성공 실패 리턴
     */
    public boolean download(String imageUrl, File targetFile) {
        return bitmapToFile(new Http().getImage(imageUrl), targetFile);
    }

    /**
     * 바탕화면 설정
     *
     * @param context 현재 화면의 context 객체
     * @param image   설정할 이미지
     */
    public static void setWallpaper(Context context, Bitmap image) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        if (image != null) {
            try {
                manager.setBitmap(image);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * bitmap을 File에 저장
     *
     * @param image  이미지
     * @param target 이미지 저장 경로의 file
     * @return 파일 생성 및 이미지 저장 유무 성공 실패 리턴
     */
    public static boolean bitmapToFile(Bitmap image, File target) {
        // JPEG quality 90.
        return bitmapToFile(image, target, 90);
    }

    /**
     * bitmap을 File에 저장
     *
     * @param image       이미지
     * @param target      이미지 저장 경로의 file
     * @param compression 이미지 사용시 적용 압축률
     * @return 파일 생성 및 이미지 저장 유무 성공 실패 리턴
     */
    public static boolean bitmapToFile(Bitmap image, File target, int compression) {
        boolean isSave = false;
        if (image != null) {
            try {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    target.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The isFile check makes the method return false when the file could not be created,
            // such as when storage is unmounted. An existing file is overwritten.
            if (target.isFile()) {
                try {
                    FileOutputStream fileout = new FileOutputStream(target);
                    // Returns true only when compress reports success.
                    if (image.compress(Bitmap.CompressFormat.JPEG, compression, fileout)) {
                        isSave = true;
                    }
                    fileout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSave;
    }

    /**
     * file을 Bitmap으로 반환한다.
     *
     * @param file 파일
     * @return bitmap 이미지 리턴
     */
    public static Bitmap fileToBitmap(File file) {
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Falls back to a sampled decode limited to 1600x1600. The result can still be null if
            // every sample size up to MAX_SAMPLE_SIZE runs out of memory.
            bitmap = ImageUtil.resizeMax(file, 1600, 1600);
        }
        return bitmap;
    }

    /**
     * Drawable을 Bitmap으로 변환한다.
     *
     * @param drawable Drawable
     * @return Bitmap 리턴
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Only BitmapDrawable is accepted; any other Drawable throws ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Bitmap을 Drawable로 변환한다.
     *
     * @param context
     * @param bitmap
     * @return Drawable 리턴
     */
    public static Drawable BitmapToDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * View 이미지 메모리 해제한다.
     *
     * @param view 해제할 View
     */
    public static void recycleView(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                // Clearing the callback drops the drawable's reference to this view, so a drawable
                // shared elsewhere does not keep the view alive.
                view.getBackground().setCallback(null);
            }
            view.setBackgroundDrawable(null);

            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                // Children are released before the group is emptied, so the count is read first.
                int count = group.getChildCount();

                for (int i = 0; i < count; i++) {
                    recycleView(group.getChildAt(i));
                }

                // AdapterView throws UnsupportedOperationException from removeAllViews, so its
                // children are only released, not removed.
                if (!(view instanceof AdapterView)) {
                    group.removeAllViews();
                }
            } else if (view instanceof ImageView) {
                ImageView image = (ImageView) view;
                if (image.getDrawable() != null) {
                    image.getDrawable().setCallback(null);
                }
                image.setImageDrawable(null);
            }
        }
    }

    /**
     * View 이미지 메모리 해제한다.
     *
     * @param viewList 해제할 View(recycle List)
     */
    public static void recycleView(List<WeakReference<View>> viewList) {
        for (WeakReference<View> referenceView : viewList) {
            // Cleared references yield null, which recycleView ignores.
            recycleView(referenceView.get());
        }
    }

    //
    // 조작 관련
    //

    /**
     * 비트맵 복사본 생성
     *
     * @param source 원본 이미지
     * @return 복사한 이미지
     */
    public static Bitmap newBitmapInstance(Bitmap source) {
        // Returns a mutable ARGB_8888 copy and leaves the source untouched.
        return (source != null) ? source.copy(Bitmap.Config.ARGB_8888, true) : null;
    }

    /**
     * 이미지 사이즈 변환 (최대 사이즈 기준 리사이즈)
     * <p/>
     * bitmap 원본을 지정 사이즈보다 큰 경우 지정 사이즈 비율로 변환된 bitmap 이미지를 리턴
     *
     * @param bitmap        bitmap
     * @param targetWidth   지정 넓이
     * @param targetHeight  지정 높이
     * @return 리사이즈한 bitmap  이미지
     */
    public static Bitmap resizeMax(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // Only shrinks, keeps the aspect ratio, and fits the side that overflows more. For
            // example, 4000x3000 into 1600x1600 gives 1600x1200. When a new bitmap is made, the
            // input is recycled, so callers must use only the returned bitmap.
            if (bitmapWidth > targetWidth || bitmapHeight > targetHeight) {
                int resultWidth = bitmapWidth;
                int resultHeight = bitmapHeight;
                float targetRate = targetWidth * 1f / targetHeight;
                float bitmapRate = bitmapWidth * 1f / bitmapHeight;

                if (targetRate < bitmapRate) {
                    // 1-1. 지정넓이 비율이 원본 비율보다 적을 때
                    if (bitmapWidth > targetWidth) {
                        resultWidth = targetWidth;
                        resultHeight = (int) (bitmapHeight * 1.0f * targetWidth / bitmapWidth);
                    }
                } else {
                    // 1-2. 지정높이 비율이 원본 비율보다 적을 때
                    if (bitmapHeight > targetHeight) {
                        resultWidth = (int) (bitmapWidth * 1.0f * targetHeight / bitmapHeight);
                        resultHeight = targetHeight;
                    }
                }

                try {
                    Bitmap converted = Bitmap.createScaledBitmap(bitmap, resultWidth, resultHeight, true);
                    if (bitmap != converted) {
                        bitmap.recycle();
                        bitmap = converted;
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 이미지 사이즈 변환 (지정 사이즈 기준 리사이즈)
     * <p/>
     * bitmap 원본을 지정 사이즈로 변환된 bitmap 이미지를 리턴
     *
     * @param bitmap       bitmap
     * @param targetWidth  지정 넓이
     * @param targetHeight 지정 높이
     * @return 리사이즈한 bitmap  이미지
     */
    public static Bitmap resize(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (bitmap != null) {
            int resultWidth, resultHeight;
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // Fits the whole image inside the target box and may enlarge it. For example, 800x600
            // into 400x400 compares 0.5 with 0.667, fits the width, and gives 400x300. The input
            // is recycled when replaced, and on OutOfMemoryError the original is returned.
            if (targetWidth * 1f / bitmapWidth > targetHeight * 1f / bitmapHeight) {
                // 높이 기준으로 맞춘다
                resultWidth = (int) ((targetHeight * 1f / bitmapHeight) * bitmapWidth);
                resultHeight = targetHeight;
            } else {
                // 넓이 기준으로 맞춘다
                resultWidth = targetWidth;
                resultHeight = (int) ((targetWidth * 1f / bitmapWidth) * bitmapHeight);
            }

            try {
                Bitmap converted = Bitmap.createScaledBitmap(bitmap, resultWidth, resultHeight, true);
                if (bitmap != converted) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 이미지 사이즈 변경
     * <p/>
     * 원본을 지정 비율로 변환
     *
     * @param bitmap     bitmap
     * @param percentage 변환 퍼센트 ( 1 = 100%, 0.5 = 50%, 1.5 = 150% )
     * @return 리사이즈한 bitmap  이미지
     */
    public static Bitmap resize(Bitmap bitmap, float percentage) {
        if (bitmap != null) {
            if (percentage != 1) {
                // Each side is scaled by the square root, so percentage acts on pixel count. A
                // value of 0.25 halves both sides.
                percentage = FloatMath.sqrt(percentage);
                bitmap = resize(bitmap, percentage, percentage);
            }
        }
        return bitmap;
    }

    /**
     * bitmap 비율 만큼 늘리 줍니다.
     * <p/>
     * 비율 수 만큼 변환
     *
     * @param bitmap           bitmap
     * @param rateWidth        넓이 비율 1.1 or 0.9 등..
     * @param rateHeigth       눞이 비율 1.1 or 0.9 등..
     * @return 리사이즈한 bitmap  이미지
     */
    public static Bitmap resize(Bitmap bitmap, float rateWidth, float rateHeigth) {
        if (bitmap != null) {
            if (rateWidth != 1 || rateHeigth != 1) {
                try {
                    // Sides are truncated to int. A side that becomes 0 makes createScaledBitmap
                    // throw IllegalArgumentException, which is not caught here.
                    int width = (int) (bitmap.getWidth() * rateWidth);
                    int height = (int) (bitmap.getHeight() * rateHeigth);

                    Bitmap converted = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    if (bitmap != converted) {
                        bitmap.recycle();
                        bitmap = converted;
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 이미지 사이즈 변환 (최대 사이즈 기준 리사이즈)
     * <p/>
     * bitmap 원본을 메모리 에러 발생 전까지 디코딩을 시도하여, 지정 사이즈보다 큰 경우 지정 사이즈 비율로 변환된 bitmap 이미지를 리턴
     *
     * @param file         파일
     * @param targetWidth  사이즈 넓이
     * @param targetHeight 사이즈 높이
     * @return 리사이즈한 bitmap  이미지
     */
    public static Bitmap resizeMax(File file, int targetWidth, int targetHeight) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = ImageUtil.getBitmapFactoryOptions(file.getAbsolutePath(), targetWidth, targetHeight);
        // Retries the decode after each OutOfMemoryError with the sample size doubled, giving up
        // once it passes MAX_SAMPLE_SIZE. Starting at 4, it tries 8, 16 and 32, then stops at 64
        // and returns null.
        while (true) {
            try {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // resizeMax recycles the decoded bitmap when it scales, so only its return value
                // is kept.
                bitmap = ImageUtil.resizeMax(bitmap, targetWidth, targetHeight);
                break;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                options = ImageUtil.getBitmapFactoryReduceOptions(options);
                if (options.inSampleSize > ImageUtil.MAX_SAMPLE_SIZE) {
                    break;
                }
            }
        }
        return bitmap;
    }

    /**
     * 이미지 사이즈 변환 (지정 사이즈 기준 리사이즈)
     * <p/>
     * bitmap 원본을 메모리 에러 발생 전까지 디코딩을 시도하여, 지정 사이즈로 변환된 bitmap 이미지를 리턴
     *
     * @param file
     * @param targetWidth
     * @param targetHeight
     */
    public static Bitmap resize(File file, int targetWidth, int targetHeight) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = ImageUtil.getBitmapFactoryOptions(file.getAbsolutePath(), targetWidth, targetHeight);
        while (true) {
            try {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                bitmap = ImageUtil.resize(bitmap, targetWidth, targetHeight);
                break;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                options = ImageUtil.getBitmapFactoryReduceOptions(options);
                if (options.inSampleSize > ImageUtil.MAX_SAMPLE_SIZE) {
                    break;
                }
            }
        }

        return bitmap;
    }

    /**
     * 디바이스 스크린 크기에 따라 bitmap 의 사이즈를 변경하여 return 한다.
     * 단, 원본 사이즈가 변경할 사이즈보다 클 때만 변경 하며
     * 원본 사이즈가 변경할 사이즈보다 작을 경우에는 변경하지 않는다.
     * <p/>
     *
     * @param context 현재 화면의 context 객체
     * @param file    파일
     */
    public static Bitmap autoResize(Context context, File file) throws FileNotFoundException {
        // A missing file throws FileNotFoundException instead of returning null.
        if (!file.exists()) {
            throw new FileNotFoundException("image file not found : " + file.getAbsolutePath());
        } else {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();

            Bitmap bitmap = null;
            BitmapFactory.Options options = ImageUtil.getBitmapFactoryOptions(file.getAbsolutePath(), width, height);
            while (true) {
                try {
                    // Only the sample size reduces the image here, with no exact scaling
                    // afterward. The result can stay larger than the display by less than one
                    // sample step.
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    break;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    options = ImageUtil.getBitmapFactoryReduceOptions(options);
                    if (options.inSampleSize > ImageUtil.MAX_SAMPLE_SIZE) {
                        break;
                    }
                }
            }
            return bitmap;
        }
    }

    /**
     * 이미지 사이즈 자동 변환 ( 디바이스 해상도 기준 )
     *
     * @param context 현재 화면의 context 객체
     * @param bitmap  bitmap원본 이미지
     * @return 리사이즈한 bitmap  이미지
     */
    public static Bitmap autoResize(Context context, Bitmap bitmap) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        try {
            Bitmap converted = ImageUtil.resizeMax(bitmap, display.getWidth(), display.getHeight());
            // On OutOfMemoryError, or when no resize is needed, the original bitmap is returned
            // unchanged. A null bitmap returns null.
            if( bitmap != converted ) {
                bitmap.recycle();
                bitmap = converted;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 이미지를 변환 각도 만큼 회전 한다
     *
     * @param source 원본
     * @param degree 변환 각도 수 입니다. 0 일 경우 처리 안함.
     * @return 회전한 이미지 리턴
     */
    public static Bitmap rotate(Bitmap source, int degree) {
        if (source != null && degree != 0) {
            Matrix matrix = new Matrix();
            // Rotates about the center. At 90 or 270 degrees the result has width and height
            // swapped, and the source is recycled once replaced.
            matrix.setRotate(degree, source.getWidth() / 2f, source.getHeight() / 2f);

            try {
                Bitmap converted = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                if( source != converted ){
                    source.recycle();
                    source = converted;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return source;
    }

    /**
     * 두 장의 이미지를 병합하는 함수
     *
     * @param first
     * @param second
     * @param isVertical 수직 or 수평
     * @return bitmap리턴
     */
    public static Bitmap mergeImage(Bitmap first, Bitmap second, boolean isVertical) {
        Bitmap bitmap = null;
        if (first != null && second != null) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inDither = true;
            option.inPurgeable = true;

            try {
                if (isVertical) {
                    // The canvas is the first image stretched to the combined size. The second
                    // image is drawn below or to the right of the first, and any part beyond the
                    // canvas is cut off.
                    bitmap = Bitmap.createScaledBitmap(first, first.getWidth(), first.getHeight() + second.getHeight(), true);
                } else {
                    bitmap = Bitmap.createScaledBitmap(first, first.getWidth() + second.getWidth(), first.getHeight(), true);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }

            Paint paint = new Paint();
            paint.setDither(true);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(first, 0, 0, paint);
            if (isVertical) {
                canvas.drawBitmap(second, 0f, first.getHeight(), paint);
            } else {
                canvas.drawBitmap(second, first.getWidth(), 0f, paint);
            }
        }
        return bitmap;
    }

    /**
     * 두 장의 이미지를 병합하고 저장하는 함수
     *
     * @param first
     * @param second
     * @param isVertical 수직 or 수평
     * @param targetPath 병합하고 난뒤 저장 할 위치
     */
    public static void mergeImage(Bitmap first, Bitmap second, boolean isVertical, String targetPath) {
        Bitmap resultImage = mergeImage(first, second, isVertical);

        if (resultImage != null) {
            try {
                FileOutputStream fileout = new FileOutputStream(targetPath);
                // Written at quality 100. Only the merged bitmap is recycled; first and second
                // stay owned by the caller.
                resultImage.compress(Bitmap.CompressFormat.JPEG, 100, fileout);

                fileout.close();
                resultImage.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bitmap 모서리를 둥글게 만들어서 반환한다.
     *
     * @param context 현재 화면의 context 객체
     * @param source  변경 하기 원하는 bitmap
     * @return 둥근 모서리 이미지 리턴
     */
    public static Bitmap getRoundedBitmap(Context context, Bitmap source) {
        return getRoundedBitmap(context, source, 50f);
    }

    /**
     * Bitmap 모서리를 둥글게 만들어서 반환한다.
     *
     * @param context 현재 화면의 context 객체
     * @param source  변경 하기 원하는 bitmap
     * @param round   둥근 정도
     * @return 둥근 모서리 이미지 리턴
     */
    public static Bitmap getRoundedBitmap(Context context, Bitmap source, float round) {
        // A round value of 0 returns the source untouched, skipping even the display resize.
        if (source != null && round != 0f) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The source is first fitted to the display, possibly enlarged, and the passed bitmap
            // is recycled by resize.
            source = ImageUtil.resize(source, display.getWidth(), display.getHeight());

            try {
                Bitmap converted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
                RectF rectF = new RectF(rect);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(0xff424242);

                Canvas canvas = new Canvas(converted);
                // Starts from a fully transparent canvas so the area outside the rounded rectangle
                // stays clear.
                canvas.drawARGB(0, 0, 0, 0);
                canvas.drawRoundRect(rectF, round, round, paint);

                // SRC_IN keeps source pixels only where the rounded mask was drawn, so only the
                // mask's alpha matters, not its color.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(source, rect, rect, paint);

                source.recycle();
                source = converted;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return source;
    }

    /**
     * 비트론 사용을 위한 옵션 가져오기
     */
    public static BitmapFactory.Options getBitmapFactoryOptions(String absolutePath, int targetWidth, int targetHeight) {
        BitmapFactory.Options option;
        // A zero target size skips the bounds pass and uses sample size 1. This also keeps the
        // ratio helper from dividing by zero.
        if (targetWidth != 0 && targetHeight != 0) {
            // 사이즈 설정을 한 경우
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the decode fills only outWidth and outHeight. The flag
            // is cleared right after, because a later decode with it still set would return no
            // bitmap.
            options.inJustDecodeBounds = true; // Bitmap 의 Width, Height 만 갖는다.
            BitmapFactory.decodeFile(absolutePath, options);
            options.inJustDecodeBounds = false;

            option = ImageUtil.getBitmapFactoryOptions(options, targetWidth, targetHeight);
        } else {
            // 사이즈 설정을 안한 경우
            option = ImageUtil.getBitmapFactoryOptions(1);
        }

        return option;
    }

    /**
     * 비트론 사용을 위한 옵션 가져오기
     */
    public static BitmapFactory.Options getBitmapFactoryOptions(InputStream inputStream, int targetWidth, int targetHeight) {
        BitmapFactory.Options option;
        if (targetWidth != 0 && targetHeight != 0) {
            // 사이즈 설정을 한 경우
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; // Bitmap 의 Width, Height 만 갖는다.
            // The bounds pass reads from the stream, so the real decode needs a stream positioned
            // at the image start again.
            BitmapFactory.decodeStream(inputStream, new Rect(), options);
            options.inJustDecodeBounds = false;

            option = ImageUtil.getBitmapFactoryOptions(options, targetWidth, targetHeight);
        } else {
            // 사이즈 설정을 안한 경우
            option = ImageUtil.getBitmapFactoryOptions(1);
        }

        return option;
    }

    /**
     * Picks a decode sample size from the larger of the two side ratios, taking the highest step
     * of 32, 16, 8, 6, 4, 2 or 1 that does not exceed it. For example, a 4000x3000 source with a
     * 1000x1000 target gives ratios 4 and 3, so inSampleSize becomes 4. The bounds must already be
     * in options.outWidth and options.outHeight.
     */
    private static BitmapFactory.Options getBitmapFactoryOptions(BitmapFactory.Options options, int targetWidth, int targetHeight) {

        float widthRate = options.outWidth / targetWidth;
        float heightRate = options.outHeight / targetHeight;
        float sampleSize = (widthRate > heightRate) ? widthRate : heightRate;
        if (sampleSize >= MAX_SAMPLE_SIZE) {
            options.inSampleSize = MAX_SAMPLE_SIZE;
        } else if (sampleSize >= 16) {
            options.inSampleSize = 16;
        } else if (sampleSize >= 8) {
            options.inSampleSize = 8;
        } else if (sampleSize >= 6) {
            options.inSampleSize = 6;
        } else if (sampleSize >= 4) {
            options.inSampleSize = 4;
        } else if (sampleSize >= 2) {
            options.inSampleSize = 2;
        } else {
            options.inSampleSize = 1;
        }

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inDither = true;
        return options;
    }

    /**
     * 비트론 사용을 위한 옵션 가져오기
     *
     * @param inSampleSize 비트론 사용의 경우 사용하는 사이즈
     */
    public static BitmapFactory.Options getBitmapFactoryOptions(int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inDither = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * 비트론 사용을 위한 옵션 절반으로 줄이기
     *
     * @param options 줄이기 사용할 BitmapFactory.Options
     */
    public static BitmapFactory.Options getBitmapFactoryReduceOptions(BitmapFactory.Options options) {
        // Changes the passed options in place and returns that same object, so the caller's loop
        // sees the new size. From 6, the sequence is 12, 24, 48.
        options.inSampleSize *= 2;
        return options;
    }

    /**
     * 카메라 이미지 회전각 정리
     *
     * @param absolutePath 파일의 주소.
     * @return 적용할 이미지 변환 각도.
     */
    public static int exifOrientationToDegrees(String absolutePath) {
        try {
            ExifInterface exif = new ExifInterface(absolutePath);
            // A missing tag counts as normal. Any orientation other than the three rotations, and
            // any read failure, yields 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
