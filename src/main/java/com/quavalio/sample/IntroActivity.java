/*
 * Runs the launch screen. onCreate builds a progress dialog and calls initApp, which posts device
 * and app details to the server. The reply listener stores the main URL and an ad flag, then
 * either starts ImageDownLoader for the reply's start_img or opens the retry dialog. The
 * downloader reuses or refreshes a cached image file, then hands the bitmap to initIntroImage,
 * which shows it and calls nextActivity to open the web view screen. Two preferences, the last
 * image URL and the file number, are shared between onPreExecute and doInBackground to decide
 * whether a download is needed.
 */
package com.quavalio.sample;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.quavalio.android.Prefs;
import com.quavalio.android.http.Http;
import com.quavalio.android.manager.JsonSelector;
import com.quavalio.sample.ui.WebViewActivity;
import com.quavalio.sample.util.DeviceUtil;
import com.quavalio.sample.util.HttpUtils;
import com.quavalio.sample.util.ShowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class IntroActivity extends com.quavalio.android.ui.activity.IntroActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Holds the image URL from the most recent download attempt; it is compared with the server's
     * start_img to decide whether the cached file can be reused.
     */
    public static final String PREF_INTRO_BEFORE_URL = "PREF_INTRO_BEFORE_URL";
    /**
     * Holds the file number as a string; the download logic keeps it at "0" or "1", naming
     * Intro_0.png or Intro_1.png.
     */
    public static final String PREF_IMAGE_FILE_NUMBER = "PREF_IMAGE_FILE_NUMBER";
    public static final String PREF_PUSH_AGREE = "PREF_PUSH_AGREE";
    /**
     * Built in onCreate but only shown by the downloader, and only when a download is about to
     * happen.
     */
    ProgressDialog mProgressDialog;
    AlertDialog mAlertDialog;

    /**
     * Handles the reply to the init post sent by initApp.
     */
    Http.HttpTaskListener mHttpTaskListener = new Http.HttpTaskListener() {

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(String result) {
            JsonSelector jsonSelector = new JsonSelector(result);
            // These two writes run before the null and finishing checks, so they happen for every
            // reply that reaches this method.
            Prefs.setPref(IntroActivity.this, "PREF_APP_MAIN_URL", jsonSelector.getString("url"));
            Prefs.setPref(IntroActivity.this, "PREF_CAULY_ON", jsonSelector.getBoolean("close_ad"));
            // If the activity is finishing or no reply text came back, the user is offered a retry
            // instead of continuing.
            if (isFinishing() || null == result) {
                retry(getString(R.string.http_connect_error));
            } else {
                // A true "result" flag starts the image step; false is treated as a server-side
                // refusal and offers a retry.
                if (jsonSelector.getBoolean("result")) {
                    new ImageDownLoader(jsonSelector.getString("start_img")).execute();
                } else {
                    retry(getString(R.string.server_connect_error));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro_activity);

        // The dialog starts indeterminate; onProgressUpdate switches it to a 0–100 bar once the
        // first chunk of bytes arrives.
        runOnUiThread(new Runnable() {
            public void run() {
                mProgressDialog = new ProgressDialog(IntroActivity.this);
                mProgressDialog.setMessage(getString(R.string.update));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(true);
            }
        });
        initApp();
    }

    /**
     * 초기 실행 정보 서버 전송
     */
    private void initApp() {
        // Each put adds one post field, and the reply arrives later in mHttpTaskListener. This
        // method is also run again by the retry dialog's OK button.
        HttpUtils.nugunaHttp(this).put("os", "Android").put("os_ver", DeviceUtil.getOsVersion()).put("version_code", DeviceUtil.getAppVersionCode(this)).put("version_name", DeviceUtil.getAppVersionName(this)).put("gmt", DeviceUtil.getGMT())
                .put("language", DeviceUtil.getLanguage(this)).postTask("http://m.shopapp.example/api/init/", mHttpTaskListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * @param fileName
     * @return Bitmap
     * 인트로 이미지 얻어오기
     */
    private Bitmap getIntroBitmap(String fileName) {
        // 파일 경로
        String path = getFilesDir().toString();
        // 저장 한 파일이 null || "" 가아닌 경우
        if (fileName != null && !fileName.equals("")) {
            // openFileOutput writes into getFilesDir, so this reads the same file the downloader
            // saved. decodeFile gives null for a missing or undecodable file, and callers treat
            // null as "no usable cache".
            return BitmapFactory.decodeFile(path + "/" + fileName);
        } else {
            return null;
        }
    }

    private void initIntroImage(Bitmap bitmap) {
        ImageView imageView = (ImageView) findViewById(R.id.splash_image);

        // With no bitmap from either the download or the cache, the bundled intro drawable is
        // shown instead.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.intro);
        }

        // Navigation proceeds whether or not an image was obtained.
        nextActivity();
    }

    void nextActivity() {
        // On the first run, asks whether to add a home-screen shortcut. Both buttons set the flag,
        // so the question appears once. The dialog cannot be cancelled, so one of the buttons must
        // be pressed. Later runs skip the dialog and pass 3f instead of 1.5f to startActivity.
        if (!Prefs.getBooleanPref(IntroActivity.this, "PREF_APP_SHOTCUT")) {
            ShowAlertDialog.showAlarmDialog(this, getString(R.string.shotcut_title), getString(R.string.shotcut_message)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Prefs.setPref(IntroActivity.this, "PREF_APP_SHOTCUT", true);
                    startActivity(WebViewActivity.class, getIntent().getExtras(), 1.5f);
                }
            }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Prefs.setPref(IntroActivity.this, "PREF_APP_SHOTCUT", true);
                    DeviceUtil.createShortCut(IntroActivity.this);
                    startActivity(WebViewActivity.class, getIntent().getExtras(), 1.5f);
                }
            }).setCancelable(false).show();
        } else {
            startActivity(WebViewActivity.class, getIntent().getExtras(), 3f);
        }

    }


    /**
     * Fetches the intro image in the background, saves it as a private file, and returns the
     * decoded bitmap. The bitmap is null when nothing usable was saved.
     */
    class ImageDownLoader extends AsyncTask<String, Integer, Bitmap> {
        private String imageUrl = "";

        public ImageDownLoader(String url) {
            this.imageUrl = url;
        }

        @Override
        protected void onPreExecute() {
            // 파일 이름
            String outputName = "Intro_" + String.valueOf(Integer.parseInt(Prefs.getStringPref(IntroActivity.this, IntroActivity.PREF_IMAGE_FILE_NUMBER, "0"))) + ".png";

            if (!Prefs.getStringPref(IntroActivity.this, PREF_INTRO_BEFORE_URL, "").equals(imageUrl)
                    || getIntroBitmap(outputName) == null) {
                mProgressDialog.show();
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            String outputName = "Intro_" + Prefs.getStringPref(IntroActivity.this, IntroActivity.PREF_IMAGE_FILE_NUMBER, "0") + ".png";
            Bitmap bitmap;

            // 동일 URL && 파일이 존재하는경우 생략
            if (Prefs.getStringPref(IntroActivity.this, PREF_INTRO_BEFORE_URL, "").equals(imageUrl)
                    && getIntroBitmap(outputName) != null) {
                bitmap = getIntroBitmap(outputName);
            } else {
                // The URL is recorded before the download is attempted.
                Prefs.setPref(IntroActivity.this, PREF_INTRO_BEFORE_URL, imageUrl);

                InputStream input = null;
                FileOutputStream output = null;

                URLConnection connection = null;
                try {
                    // The number flips between the two files on each download. With a stored "0",
                    // number is 1, so Intro_1.png is written and "1" is stored. With a stored "1",
                    // number is 2, so Intro_0.png is written and "0" is stored.
                    int number = Integer.parseInt(Prefs.getStringPref(IntroActivity.this, PREF_IMAGE_FILE_NUMBER, "0")) + 1;

                    // 최대 파일갯수가 1인경우 0,1 만 생성되도록 설정
                    if (number > 1) {
                        Prefs.setPref(IntroActivity.this, PREF_IMAGE_FILE_NUMBER, "0");
                        outputName = "Intro_" + String.valueOf(Integer.parseInt(Prefs.getStringPref(IntroActivity.this, PREF_IMAGE_FILE_NUMBER, "0"))) + ".png";
                        Prefs.setPref(IntroActivity.this, PREF_IMAGE_FILE_NUMBER, String.valueOf(Integer.parseInt(Prefs.getStringPref(IntroActivity.this, PREF_IMAGE_FILE_NUMBER, "0"))));
                    } else {
                        outputName = "Intro_" + String.valueOf(Integer.parseInt(Prefs.getStringPref(IntroActivity.this, PREF_IMAGE_FILE_NUMBER, "0")) + 1) + ".png";
                        Prefs.setPref(IntroActivity.this, PREF_IMAGE_FILE_NUMBER, String.valueOf(Integer.parseInt(Prefs.getStringPref(IntroActivity.this, PREF_IMAGE_FILE_NUMBER, "0")) + 1));
                    }

                    URL url = new URL(imageUrl);
                    connection = url.openConnection();
                    ((HttpURLConnection) connection).setInstanceFollowRedirects(true);
                    // The Location header is read from the first connection, before the status
                    // check that may replace it.
                    String location = connection.getHeaderField("Location");
                    int status = ((HttpURLConnection) connection).getResponseCode();

                    // For a 301, 302 or 303 status, a second connection to the Location URL is
                    // opened. Only one such hop is handled here.
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER) {
                        URL redirectUrl = new URL(location);
                        connection = redirectUrl.openConnection();
                    }

                    input = connection.getInputStream();
                    int fileLength = connection.getContentLength();
                    // MODE_PRIVATE replaces any earlier file of the same name in the app's files
                    // directory.
                    output = openFileOutput(outputName, MODE_PRIVATE);
                    byte data[] = new byte[1024];
                    int total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                        total += count;
                        // publishing the progress....
                        publishProgress(total * 100 / fileLength);
                    }

                    if (output != null) {
                        bitmap = getIntroBitmap(outputName);
                    } else {
                        bitmap = getIntroBitmap("");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // After an I/O error, a file that was opened may be partly written; it is
                    // still decoded and may give a usable bitmap or null.
                    if (output != null) {
                        bitmap = getIntroBitmap(outputName);
                    } else {
                        bitmap = getIntroBitmap("");
                    }
                } finally {
                    // Output and input are closed independently, so a failure closing one still
                    // lets the other close.
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The first progress update turns the spinner into a determinate bar scaled to 100.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // dismiss is called even if the dialog was never shown; the result then drives the
            // image display and navigation.
            mProgressDialog.dismiss();
            initIntroImage(result);
        }
    }

    private void retry(String errorMsg) {
        // Uses the error text as the title; both buttons share mOnDialogOnClickListener.
        mAlertDialog = new AlertDialog.Builder(this).setTitle(errorMsg).setMessage(getString(R.string.retry)).setPositiveButton(getString(R.string.ok), mOnDialogOnClickListener).setNegativeButton(getString(R.string.cancel), mOnDialogOnClickListener).show();
    }

    DialogInterface.OnClickListener mOnDialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // OK repeats the init request from the start, and Cancel closes the activity.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    initApp();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    finish();
                    mAlertDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * The back key is ignored, so the user cannot leave the intro screen.
     */
    @Override
    public void onBackPressed() {
        // 백버튼 사용 불가
        return;
    }
}
