/*
 * Answers file-upload requests from a WebView page by building a chooser Intent and handing it to
 * a FileChooserListener. Once the host passes in the activity result, it delivers the picked file
 * back to the page. Either openFileChooser on older platforms or onShowFileChooser from API 21
 * stores the page's callback and builds the chooser. setFileChooserActivityResult later resolves
 * the URI and answers whichever callback matches the device version. When the camera is enabled
 * and available, an empty JPEG is first created in the public Pictures directory, and its path is
 * kept as the fallback result.
 */
package com.quavalio.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quavalio.android.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class FileChooserWebChromeClient extends WebChromeClient {

    final public static int REQUEST_CODE_FILE_CHOOSER = 48933;

    public interface FileChooserListener {
        void startFileChooserActivityForResult(Intent intent);
    }

    private int mVersion = Build.VERSION.SDK_INT;
    Context mContext;
    ValueCallback<Uri> mUploadMsg;
    ValueCallback<Uri[]> mFilePathCallback;
    FileChooserListener mFileChooserListener;
    private String mFileType = "image/*";
    private boolean mUseCamera = true;
    private String mCameraPath;

    public FileChooserWebChromeClient(Context context, FileChooserListener fileChooserListener) {
        mContext = context;
        mFileChooserListener = fileChooserListener;
    }

    public void setFileType(String fileType) {
        mFileType = fileType;
    }

    public void useCamera(boolean use) {
        mUseCamera = use;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "", "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, "", "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMsg = uploadMsg;
        this.startActivityListener();
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        mFilePathCallback = filePathCallback;
        this.startActivityListener();
        // Returning true tells the WebView that this client will call filePathCallback later.
        return true;
    }

    void startActivityListener() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(mFileType);
        ArrayList<Intent> intents = new ArrayList<>();

        if (mUseCamera) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                // The name uses the current time in milliseconds, such as
                // CAMERA_1234567890123.jpg, so each capture gets its own file.
                String fileName = "CAMERA_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + fileName;
                if (FileUtils.createFile(filePath)) {
                    mCameraPath = filePath;
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
                    intents.add(intent);
                }
            }
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "파일 선택");
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        // When present, the camera intent appears as an extra choice beside the apps that handle
        // GET_CONTENT for mFileType.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Intent[0]));

        mFileChooserListener.startFileChooserActivityForResult(chooserIntent);
    }

    public void startFileChooserActivityForResult(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
    }

    public void setFileChooserActivityResult(Intent data) {
        Uri uri = null;
        // A result with no data URI is treated as a camera capture. The placeholder counts only if
        // the camera wrote bytes into it, and an empty one is deleted.
        if (data == null || data.getDataString() == null) {
            if (mCameraPath != null) {
                File file = new File(mCameraPath);
                if (file.exists()) {
                    if (file.length() > 0) {
                        uri = Uri.parse("file:" + mCameraPath);
                    } else {
                        file.delete();
                    }
                }
            }
        } else {
            uri = Uri.parse(data.getDataString());
        }

        // The version read at construction selects which callback is used. Each callback is set to
        // null after use, so a page's request is answered only once.
        if (mVersion < Build.VERSION_CODES.LOLLIPOP) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(uri);
                mUploadMsg = null;
            }
        } else {
            if (mFilePathCallback != null) {
                // When nothing was chosen, the page receives a null array rather than an empty
                // one.
                mFilePathCallback.onReceiveValue(uri != null ? new Uri[] {uri} : null);
                mFilePathCallback = null;
            }
        }
    }

}
