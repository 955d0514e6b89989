/*
 * Wraps an Apache HttpClient in a reusable request object that builds GET, form or multipart POST,
 * and DELETE calls, runs them synchronously, and returns bodies as strings, JSON, bitmaps or
 * files. Parameters and files gathered by the put methods live in instance collections until a
 * successful request clears them (when clearParamsOnFinish is set), so one instance carries state
 * from call to call. Every call goes through request(), which retries connect and read timeouts
 * with longer timeouts, then through getInputStream and getContent, which buffer the body. The
 * *Task methods run the same calls on an AsyncTask and, with retry confirmation on, can offer a
 * dialog that repeats a failed call. Timeouts, SSL and caching should be set before requesting,
 * since setSSLEnable replaces the client.
 */
package com.quavalio.android.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.WindowManager;

import com.quavalio.android.Config;
import com.quavalio.android.Echo;
import com.quavalio.android.R;
import com.quavalio.android.extend.AsyncTask;
import com.quavalio.android.util.FileUtils;
import com.quavalio.android.util.ImageUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask사용을하여 Get,Post,OnDownloadFileListener를 적용
 * 
 */
@SuppressWarnings("deprecation")
public class Http {

    /**
     * Receives progress from getFile once per buffer read, in whole kilobytes and a percentage of
     * the reported length.
     */
    public interface OnDownloadFileListener {
        public void onDownload(int readKb,int fileSizeKb, int progress);
    }

    /**
     * Callback pair for jsonTask: onPreExecute runs before the background work, and onPostExecute
     * gets the converted result, or null when the body was null.
     */
    public interface JsonTaskListener {
        public void onPreExecute();
        public void onPostExecute(JSONObject json);
    }

    /**
     * Callback pair for the *Task methods; onPostExecute receives the raw body, or null after a
     * failed request or a cancelled retry dialog.
     */
    public interface HttpTaskListener {
        public void onPreExecute();
        public void onPostExecute(String result);
    }

    /** Get Method 해당 될 때 사용 */
    public static final int GET = 0;
    /** Post Method 해당 될 때 사용 */
    public static final int POST = 1;
    /**
     * Any method code other than GET or DELETE is sent as a POST by HttpTask.
     */
    public static final int DELETE = 2;
    private static final String ENCODING = "UTF-8";
    /**
     * Five-digit tag prefixed to every log line from this instance, so that interleaved logs of
     * concurrent instances can be told apart.
     */
    private int mEchoCode;
    /**
     * Form fields for the next POST, in insertion order; duplicate keys are all sent.
     */
    private ArrayList<NameValuePair> mParams;
    /**
     * File parts keyed by field name; a second put with the same key replaces the first. Only
     * multipart POSTs send them.
     */
    private Map<String, ContentBody> mFileParams;
    /**
     * Needed only by retryConfirm, which throws IllegalStateException when this is null.
     */
    private Activity mActivity;
    /**
     * Replaced by setSSLEnable, so nothing should hold a reference to the old client.
     */
    private DefaultHttpClient mHttpClient;
    private OnDownloadFileListener mOnDownloadFileListener;
    private ProgressMultipartEntity.OnUploadFileListener mOnUploadFileListener;
    /**
     * The configuration object is kept by reference, so addHeader and the setters change the
     * instance passed to the constructor and any other Http that shares it.
     */
    private HttpInfoBase mHttpInfo;
    private HttpCache mHttpCache;
    /**
     * Set only by post, so logs of later get or delete calls on the same instance still print the
     * last POST's parameters.
     */
    private String mLogParams;
    private String mLogUrl;
    private boolean mIsMultipart = false;
    /**
     * Static counter shared by all instances; each constructor bumps it and takes the result as
     * mEchoCode.
     */
    private static int mSaveCode = 0;
    /**
     * Polled by the read loops in getFile and getContent; both reset it to false on entry, so
     * cancel() only affects a read already in progress.
     */
    private boolean mIsCancel = false;
    /**
     * When true, an HttpTask that ends with a null or empty body shows the retry dialog instead of
     * calling the listener.
     */
    private boolean mRetryConfirm = false;
    /**
     * When true, choosing cancel in the retry dialog also finishes the outermost activity.
     */
    private boolean mRetryCancelAfterFinish = false;
    private OutOfMemoryListener mOutOfMemoryListener;

    /**
     * Called by decodeStream after each OutOfMemoryError in the plain decode, giving the caller a
     * chance to free memory before the next attempt.
     */
    public interface OutOfMemoryListener {
        public void onMemoryError();
    }

    /**
     * Builds the client first and only then applies the params, because setTimeout and
     * setSSLEnable read and replace mHttpClient.
     */
    public Http(HttpInfoBase httpInfo) {

        // A null info object falls back to a default HttpInfoBase, so every later access to
        // mHttpInfo can skip null checks.
        if (httpInfo != null) {
            mHttpInfo = httpInfo;
        } else {
            mHttpInfo = new HttpInfoBase();
        }

        BasicHttpParams params = new BasicHttpParams();
        // The library retry handler gets the retry count from this moment; a later setRetry only
        // changes the count used by request().
        DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
                mHttpInfo.retryCount, true);

        mHttpClient = new DefaultHttpClient(params);
        mHttpClient.setHttpRequestRetryHandler(retryHandler);

        // initHttpParams writes into the same params object the client holds, so the limits set
        // there take effect on this client.
        initHttpParams(params);

        // Example: when the counter is at 99999, the next instance computes 100000 % 100000 = 0
        // and logs as "00000".
        mSaveCode++;
        mSaveCode %= 100000;
        mEchoCode = mSaveCode;
    }
    
    /**
     * Delegates to the two-argument form with both nulls, so no activity is held and the default
     * HttpInfoBase is used.
     */
    public Http() {
        this(null, null);
    }

    public Http(Activity activity) {
        this(activity, null);
    }

    /**
     * Runs the full setup of the info-only constructor and then records the activity for the retry
     * dialog.
     */
    public Http(Activity activity, HttpInfoBase httpInfo) {
        this(httpInfo);
        this.mActivity = activity;
    }

    /**
     * Sets pool limits, creates empty parameter collections and applies the timeout and SSL
     * settings from mHttpInfo.
     */
    private void initHttpParams(BasicHttpParams params) {

        // Sets the maximum number of connections allowed
        ConnManagerParams.setMaxTotalConnections(params, 200);

        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
        HttpHost host = new HttpHost("locahost", 80);
        connPerRoute.setMaxForRoute(new HttpRoute(host), 50);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        // Created here rather than at declaration, so any constructor path yields empty, non-null
        // collections before the first put.
        mParams = new ArrayList<NameValuePair>();
        mFileParams = new HashMap<String, ContentBody>();

        setTimeout(mHttpInfo.timeout);
        setTimeoutEnable(mHttpInfo.timeoutEnable);
        // Enabling SSL here rebuilds the client around a thread-safe manager, carrying over the
        // params and retry handler set above.
        if (mHttpInfo.isAllowSSL) {
            setSSLEnable();
        }

    }

    /**
     * Runs after a request that got a response, and on retry-dialog cancel; with
     * clearParamsOnFinish off, fields and files build up across requests.
     */
    private void clearParams() {
        if (mHttpInfo.clearParamsOnFinish) {
            mParams.clear();
            mFileParams.clear();
        }
    }

    /**
     * Headers are appended to the shared info object and are added to every later GET, POST,
     * DELETE, image and file request.
     */
    public Http addHeader(BasicHeader header) {
        mHttpInfo.headers.add(header);
        return this;
    }

    public Http setCacheable(Context context) {
        return setCacheable(context, true);
    }

    /**
     * Turning caching on creates an HttpCache only when none exists; turning it off keeps the
     * existing cache object but stops getImage and hasCache from using it.
     */
    public Http setCacheable(Context context, boolean isCacheable) {
        mHttpInfo.isCacheable = isCacheable;

        if (isCacheable && mHttpCache == null) {
            mHttpCache = new HttpCache(context);
        }
        return this;
    }

    /**
     * Replaces the cache object even when isCacheable is false, so several Http instances can
     * share one cache.
     */
    public Http setCacheable(HttpCache httpCache, boolean isCacheable) {
        mHttpInfo.isCacheable = isCacheable;
        mHttpCache = httpCache;
        return this;
    }

    /**
     * Returns false without touching the cache when caching is off.
     */
    public boolean hasCache(String url) {
        return mHttpInfo.isCacheable ? mHttpCache.hasCache(url) : false;
    }

    /**
     * Decodes the cached bytes with a single plain decode, without the memory retries that
     * getImage uses; returns null when nothing is cached.
     */
    public Bitmap getCache(String url) {
        InputStream is = mHttpCache.getCache(url);
        Bitmap bitmap = null;
        if (is != null) {
            bitmap = BitmapFactory.decodeStream(is);
        }
        return bitmap;
    }

    /**
     * Timeout을 설정합니다.
     * 
     * @param milliSecond 밀리세컨입니다. 1초는 1000
     */
    public Http setTimeout(int milliSecond) {
        // The same value is used for the connect timeout and the socket read timeout; request()
        // raises both through this method on each timeout retry.
        HttpParams params = mHttpClient.getParams();
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, milliSecond);
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, milliSecond);
        mHttpClient.setParams(params);
        return this;
    }

    public Http setTimeoutEnable(boolean isTimeoutEnable) {
        HttpParams params = mHttpClient.getParams();
        params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, isTimeoutEnable);
        return this;
    }

    /**
     * The amount added to the current timeout before each retry in request(); example: 10000 ms
     * with an increment of 5000 gives attempts at 10000, 15000 and 20000 ms for two retries.
     */
    public Http setRetryTimeIncrement(int milliSecond) {
        mHttpInfo.retryTimeIncrement = milliSecond;
        return this;
    }

    /**
     * Chooses the POST body format for post(url): multipart when true, url-encoded form otherwise.
     */
    public Http setMultipart(boolean isMultipart) {
        mIsMultipart = isMultipart;
        return this;
    }

    public Http setSSLEnable() {
        return setSSLEnable(mHttpInfo.sslMode);
    }

    /**
     * Passing the same value as mHttpInfo.sslMode, as the no-argument overload does, selects the
     * browser-compatible hostname verifier; any other value selects the strict one.
     */
    public Http setSSLEnable(int httpInfoVerifierType) {
        SchemeRegistry registry = new SchemeRegistry();
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        sf.setHostnameVerifier(httpInfoVerifierType == mHttpInfo.sslMode ? SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
                : SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        // Both schemes are registered because the new manager only knows the schemes in this
        // registry.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", sf, 443));

        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                mHttpClient.getParams(), registry);
        // The client is rebuilt around a thread-safe manager that knows the http and https
        // schemes. The existing params object and retry handler are carried over.
        HttpRequestRetryHandler retryHandler = mHttpClient.getHttpRequestRetryHandler();
        // The params object is passed on as is, so timeouts and connection limits set before this
        // call stay in force.
        mHttpClient = new DefaultHttpClient(manager, mHttpClient.getParams());
        mHttpClient.setHttpRequestRetryHandler(retryHandler);
        return this;
    }

    /**
     * Read by each public request method when it calls request(), so a change applies to the next
     * request.
     */
    public Http setRetry(int retryCount) {
        mHttpInfo.retryCount = retryCount;

        return this;

    }

    /**
     * Also sets the activity, since the dialog needs one; this replaces any activity given to the
     * constructor.
     */
    public Http setRetryConfirmEnable(Activity activity, boolean isConfirmEnable) {
        mActivity = activity;
        mRetryConfirm = isConfirmEnable;
        return this;
    }

    public Http setRetryCancelAfterFinish(boolean isFinish) {
        mRetryCancelAfterFinish = isFinish;
        return this;
    }

    /**
     * Stored on the shared info object, so it also affects other instances using the same
     * HttpInfoBase.
     */
    public Http setRequestAfterClearParams(boolean clearParamsOnFinish) {
        mHttpInfo.clearParamsOnFinish = clearParamsOnFinish;
        return this;
    }
    
    /**
     * When false, urlencode only replaces spaces with %20 and leaves the query as given.
     */
    private boolean mUsingEncoding = true;
    
    public Http setUsingEncoding(boolean usingEncoding) {
        this.mUsingEncoding = usingEncoding;
        return this;
    }
    
    public HttpInfoBase getHttpInfo() {
        return mHttpInfo;
    }

    /**
     * Get방식으로 OpenAPI 호출
     * 
     * @param url 요청할 URL
     * @return 응답 본문, 실패 시 null
     */
    public String get(String url) {
        // Returns null when request() fails; any other response, including a non-200 one, yields
        // its body as text, or null if the body is empty. Parameters are cleared only when a
        // response arrived, so a retry keeps them.
        HttpGet get = new HttpGet(urlencode(url));

        if (mHttpInfo.headers != null) {
            for (BasicHeader header : mHttpInfo.headers)
                get.addHeader(header);
        }
        echoI("Request ┐");
        mLogUrl = get.getRequestLine().toString();
        echoI("   " + mLogUrl);
        String result = null;
        HttpResponse response = request(get, mHttpInfo.retryCount);
        if (response == null) {
            result = null;
        } else {
            result = getContent(response, ENCODING);
            // Aborting after the body has been read into memory releases the connection back to
            // the pool.
            get.abort();
            clearParams();
        }
        return result;
    }

    /**
     * A null value is dropped silently, so the field is not sent at all.
     */
    public Http put(String key, String value) {
        if (value != null)
            mParams.add(new BasicNameValuePair(key, value));
        return this;
    }

    /**
     * Example: put("page", 3) adds the field page with the value "3".
     */
    public Http put(String key, int value) {
        return put(key, "" + value);
    }

    /**
     * Reads the whole file into memory and stores it as a file part named after the file; it is
     * only sent by a multipart POST.
     */
    public Http put(String key, File file) throws IOException {
        byte[] b = getBytesFromFile(file);
        ByteArrayBody body = new ByteArrayBody(b, file.getName());
        return put(key, body);
    }

    public Http put(String key, Bitmap bitmap, String fileName) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Compressed as JPEG at quality 90 whatever the bitmap's source format, so fileName should
        // fit that.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        byte[] b = bos.toByteArray();
        ByteArrayBody body = new ByteArrayBody(b, fileName);
        return put(key, body);
    }

    private Http put(String key, ContentBody body) {
        mFileParams.put(key, body);
        return this;
    }

    /**
     * Appends rather than replaces, so earlier put calls remain in the request.
     */
    public Http putAll(ArrayList<NameValuePair> params) {
        mParams.addAll(params);
        return this;
    }

    public String post(String url) {
        return post(url, mIsMultipart);
    }

    /**
     * Builds the body from mParams, or from mParams and mFileParams when multipart, logs it, sends
     * it and returns the body as in get.
     */
    private String post(String url, boolean isMultipart) {
        HttpPost post = new HttpPost(urlencode(url));

        if (mHttpInfo.headers != null) {
            for (BasicHeader header : mHttpInfo.headers)
                post.addHeader(header);
        }

        // Built only for logging; values are not encoded here. Example: fields a=1 and b=2 give
        // "&a=1&b=2".
        String param = "";
        try {
            if (!isMultipart) {
                for (NameValuePair nv : mParams) {
                    param += "&" + nv.getName() + "=" + nv.getValue();
                }
                // The url-encoded form ignores mFileParams, so files put on the instance are not
                // sent in this mode.
                post.setEntity(new UrlEncodedFormEntity(mParams, ENCODING));
            } else {
                // With an upload listener the progress-reporting entity is used so that the
                // listener sees bytes as they are written.
                MultipartEntity reqEntity = mOnUploadFileListener == null ?
                         new MultipartEntity() : new ProgressMultipartEntity(mOnUploadFileListener);
                for (NameValuePair nv : mParams) {
                    reqEntity.addPart(nv.getName(), new StringBody(nv.getValue(), Charset.forName(ENCODING)));
                    param += "&" + nv.getName() + "=" + nv.getValue();
                }
                // File parts are logged as [FILE] so that binary content never reaches the log.
                for (String key : mFileParams.keySet()) {
                    reqEntity.addPart(key, mFileParams.get(key));
                    param += "&" + key + "=[FILE]";
                }
                post.setEntity(reqEntity);
            }
        } catch (UnsupportedEncodingException e1) {
            // On an encoding error the entity may be left unset, and the request is still sent.
            e1.printStackTrace();
        }

        echoI("Request ┐");
        mLogUrl = post.getRequestLine().toString();
        echoI("   "+mLogUrl + (isMultipart ? "EncType='Multipart'" : ""));

        // Kept for request() and getContent, which repeat the parameters in error and response
        // logs.
        mLogParams = param;
        echoI("   " + "PARAMS " + param);
        String result = null;
        HttpResponse response = request(post, mHttpInfo.retryCount);

        if (response == null) {
            result = null;
        } else {
            result = getContent(response, ENCODING);
            post.abort();
            clearParams();
        }
        return result;
    }

    /**
     * Sends only the URL and headers; collected parameters are not sent but are cleared after a
     * response, as in get.
     */
    public String delete(String url) {
        HttpDelete delete = new HttpDelete(urlencode(url));

        if (mHttpInfo.headers != null) {
            for (BasicHeader header : mHttpInfo.headers)
                delete.addHeader(header);
        }

        echoI("Request ┐");
        mLogUrl = delete.getRequestLine().toString();
        echoI("   "+mLogUrl);

        String result = null;
        HttpResponse response = request(delete, mHttpInfo.retryCount);
        if (response == null) {
            result = null;
        } else {
            result = getContent(response, ENCODING);
            delete.abort();
            clearParams();
        }
        return result;
    }

    /**
     * Serves from the cache when caching is on and an entry exists; otherwise downloads, stores
     * the bytes in the cache, decodes and returns the bitmap. Any exception gives null.
     */
    public Bitmap getImage(String url) {
        try {
            if (mHttpInfo.isCacheable) {
                InputStream is = mHttpCache.getCache(url);

                if (is != null) {
                    Bitmap cacheBitmap = decodeStream(is);
                    is.close();
                    echoI("Request ┐");
                    mLogUrl = url;
                    echoI("   CACHE IMAGE " + url);
                    return cacheBitmap;
                }
            }
            HttpGet get = new HttpGet(urlencode(url));

            if (mHttpInfo.headers != null) {
                for (BasicHeader header : mHttpInfo.headers)
                    get.addHeader(header);
            }
            echoI("Request ┐");
            mLogUrl = url;
            echoI("   IMAGE " + url);

            HttpResponse response = request(get, mHttpInfo.retryCount);

            if (response == null) {
                return null;
            }

            // The body is buffered in memory, so the stream can be read after the connection is
            // released.
            InputStream is = getInputStream(response);

            if (is == null) {
                return null;
            }

            // The downloaded stream is consumed by setCache, so the bitmap is decoded from a fresh
            // stream read back from the cache.
            if (mHttpInfo.isCacheable) {
                mHttpCache.setCache(url, is);
                is = mHttpCache.getCache(url);
            }
            Bitmap result = decodeStream(is);
            is.close();
            // Dropping an entry that cannot be decoded keeps the cache from serving the same bad
            // bytes on the next call.
            if (mHttpInfo.isCacheable && result == null) {
                mHttpCache.removeCache(url);
            }

            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * With an OutOfMemoryListener set, the plain decode is tried up to 5 times, and the listener
     * is called after each failure. Without a listener it is tried once. After that, sampled
     * decoding repeats, each failure reducing the options through ImageUtils. It stops when a
     * decode succeeds, or gives null once inSampleSize passes 32. Every retry reads the stream
     * again from its start.
     */
    private Bitmap decodeStream(InputStream is) throws IOException {
        // Wrapping in a buffered stream gives mark/reset support, which every retry below needs.
        if (!is.markSupported()) {
            is = new BufferedInputStream(is);
        }
        // The largest read limit keeps the mark valid however many bytes a failed decode consumed.
        is.mark(Integer.MAX_VALUE);
        int failCount = 0;
        while (failCount < 5) {
            try {
                return BitmapFactory.decodeStream(is);
            } catch (java.lang.OutOfMemoryError e) {
                e.printStackTrace();
                is.reset();
                // Without a listener the first failure moves straight on to sampled decoding,
                // since nothing could free memory between tries.
                if (mOutOfMemoryListener != null) {
                    mOutOfMemoryListener.onMemoryError();
                    failCount++;
                } else {
                    break;
                }
            }
        }
        // 메모리가 부족하면 샘플링 크기를 늘려가며 다시 디코딩
        BitmapFactory.Options options = ImageUtils
                .getBitmapFactoryOptions(1);
        // Starts from the options ImageUtils gives for a sample size of 1.
        Bitmap bitmap = null;
        do {
            try {
                // The empty Rect receives the image padding; it is not used afterwards.
                bitmap = BitmapFactory.decodeStream(is, new Rect(), options);
                break;
            } catch (java.lang.OutOfMemoryError e) {
                e.printStackTrace();
                is.reset();
                options = ImageUtils.getBitmapFactoryReduceOptions(options);
                // Example: if each reduction doubles the sample size, the tries run 1, 2, 4, 8,
                // 16, 32, and the step to 64 ends the loop with null.
                if (options.inSampleSize > 32) {
                    bitmap = null;
                    break;
                }
            }
        } while (true);
        return bitmap;
    }

    /**
     * Builds a path under the package's download directory from the URL and then asks FileUtils
     * for a name that does not clash with an existing file.
     */
    public String getFileName(Context context, String url) {
        String name = FileUtils.getPackageDirectoryFile(context, "download", url);
        name = FileUtils.checkDuplicateFileName(name);
        return name;
    }

    public boolean getFile(Context context, String url) {
        return getFile(url, getFileName(context, url));
    }

    /**
     * Returns true only when the status is 200 and every byte was read without cancel or error.
     * The target file is created and opened before the request, so it exists, maybe empty, even
     * when the download fails.
     */
    public boolean getFile(String url, String filePath) {
        FileUtils.createFile(filePath);
        mIsCancel = false;
        InputStream is = null;
        FileOutputStream output = null;

        boolean isSuccess = false;
        try {
            output = new FileOutputStream(filePath);
            HttpGet get = new HttpGet(urlencode(url));
            if (mHttpInfo.headers != null) {
                for (BasicHeader header : mHttpInfo.headers)
                    get.addHeader(header);
            }
            echoI("Request ┐");
            mLogUrl = url;
            echoI("   FILE " + url);
            HttpResponse response = request(get, mHttpInfo.retryCount);

            if (response == null) {
                return false;
            }

            // Any other status brings the server's error page, not the file.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                get.abort();
                return false;
            }

            is = getInputStream(response);

            if (is == null) {
                return false;
            }

            int byteLength = 0;
            byte[] buffer = new byte[1024];
            int read;
            // The length is -1 when the server sends none, which makes fileSizeKb 0 and progress
            // stay 0.
            long total = response.getEntity().getContentLength();
            int fileSizeKb = (int) (total / 1024);
            // cancel() ends the loop and the method returns false; the file holds only the bytes
            // read so far.
            while ((read = is.read(buffer)) != -1 && !mIsCancel) {
                output.write(buffer, 0, read);
                byteLength += read;
                int readKb = byteLength / 1024;
                // Example: a 10240-byte file gives fileSizeKb 10; after 5120 bytes readKb is 5 and
                // progress is 5 * 100 / 10 = 50.
                int progress = fileSizeKb > 0 ? (int) (readKb * 100f) / fileSizeKb : 0;
                if(mOnDownloadFileListener != null){
                    mOnDownloadFileListener.onDownload(readKb,fileSizeKb,progress);
                }
            }
            isSuccess = !mIsCancel;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // Flushing and closing happen in all cases, so partial data from a failed or cancelled
            // download is still written to disk.
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }

                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    public Http setOnUploadFileListener(ProgressMultipartEntity.OnUploadFileListener onUploadFileListener) {
        mOnUploadFileListener = onUploadFileListener;
        return this;
    }

    public Http setOnDownloadFileListener(OnDownloadFileListener onDownloadFileListener) {
        this.mOnDownloadFileListener = onDownloadFileListener;
        return this;
    }

    /**
     * Same as jsonObject(url, GET).
     */
    public JSONObject jsonObject(String url) {
        return jsonObject(url, GET);
    }

    /**
     * Returns null on any failure. A null body is caught as an exception and gives null, as does a
     * DELETE code, which leaves the string empty.
     */
    public JSONObject jsonObject(String url, int httpMethod) {
        JSONObject json = null;
        String strJson = "";
        try {
            if (httpMethod == GET) {
                strJson = get(url);
            } else if (httpMethod == POST) {
                strJson = post(url);
            }
            // Rejects only when the body neither starts with "{" nor ends with "}"; "{abc" passes
            // this check and is left to the JSONObject parser to reject.
            if (!strJson.startsWith("{") && !strJson.endsWith("}")) {
                echoE("Not Start with '{' or Not End with '}'");
                throw new JSONException("Not Start with '{' or Not End with '}'");
            }
            json = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONArray jsonArray(String url) {
        return jsonArray(url, GET);
    }

    /**
     * Works like jsonObject with brackets instead of braces, and checks for a null body explicitly
     * before the bracket test.
     */
    public JSONArray jsonArray(String url, int httpMethod) {
        JSONArray jsonArray = null;

        try {
            String strJson = "";
            if (httpMethod == GET) {
                strJson = get(url);
            } else if (httpMethod == POST) {
                strJson = post(url);
            }
            if (strJson != null) {
                if (!strJson.startsWith("[") && !strJson.endsWith("]")) {
                    echoE("Not Start with '[' or Not End with ']'");
                    throw new JSONException("Not Start with '[' or Not End with ']'");
                }
                jsonArray = new JSONArray(strJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Alias for jsonObject(url); the three methods below are aliases in the same way.
     */
    public JSONObject getJsonObject(String url) {
        return jsonObject(url);
    }

    public JSONObject getJsonObject(String url, int httpMethod) {
        return jsonObject(url, httpMethod);
    }

    public JSONArray getJsonArray(String url) {
        return jsonArray(url);
    }

    public JSONArray getJsonArray(String url, int httpMethod) {
        return jsonArray(url, httpMethod);
    }

    /**
     * Executes the request and returns the response for any status, logging non-200 codes. Connect
     * and read timeouts retry recursively with retry - 1 and a longer timeout; any other failure,
     * or a timeout with no retries left, returns null.
     */
    private HttpResponse request(HttpRequestBase request, int retry) throws java.lang.OutOfMemoryError {
        try {
            // The client's own retry handler from the constructor may already have retried I/O
            // failures inside this call.
            HttpResponse response = mHttpClient.execute(request);
            if (response == null) {
                throw new IOException();
            }

            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                echoE("Response code "+statusCode);
                echoE(mLogUrl);
                if (mLogParams != null) {
                    echoI("   " + "PARAMS " + mLogParams);
                }
            }

            return response;
        } catch (org.apache.http.conn.ConnectTimeoutException e) {
            if (retry > 0) {
                echoE("ConnectTimeout RETRY(" + retry + ")");
                echoE(mLogUrl);
                if (mLogParams != null) {
                    echoI("   " + "PARAMS " + mLogParams);
                }
                // The raised timeout is stored on the client, so it also applies to later requests
                // on this instance.
                setTimeout(mHttpClient.getParams().getIntParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, mHttpInfo.timeout)
                        + mHttpInfo.retryTimeIncrement);
                return request(request, retry - 1);
            }
        } catch (java.net.SocketTimeoutException e) {
            if (retry > 0) {
                echoE("SocketTimeout RETRY(" + retry + ")");
                echoE(mLogUrl);
                if (mLogParams != null) {
                    echoI("   " + "PARAMS " + mLogParams);
                }
                setTimeout(mHttpClient.getParams().getIntParameter(
                        CoreConnectionPNames.SO_TIMEOUT,
                        mHttpInfo.timeout)
                        + mHttpInfo.retryTimeIncrement);
                return request(request, retry - 1);
            }

        } catch (java.net.UnknownHostException e) {
            echoE(e.getMessage());
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            echoE(e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            echoE(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            echoE(e.getMessage());
            e.printStackTrace();
        }
        // Reached after a handled exception, including a timeout with retry at 0.
        return null;
    }
    
    /**
     * Reads the whole body into memory and decodes it with the given charset. Returns null when
     * the body is missing or empty, when an I/O error occurs, or when cancel() is called during
     * the read.
     */
    private String getContent(HttpResponse response,
        String charsetName) {
        String content = null;
        if (response != null) {
            mIsCancel = false;
            try {
                InputStream is = getInputStream(response);
                // With the buffered stream, available() below 1 means an empty body, so the result
                // stays null rather than an empty string.
                if (is != null && is.available() >= 1) {
                    byte b[] = new byte[4096];
                    ByteArrayOutputStream aos = new ByteArrayOutputStream();
                    int len;
                    while ((len = is.read(b)) > 0 && !mIsCancel) {
                        aos.write(b, 0, len);
                    }
                    is.close();
                    if (!mIsCancel) {
                        if (Config.DEBUG) {
                            echoI("└ Response");
                            echoI("   " + mLogUrl);

                            if (mLogParams != null) {
                                echoI("   " + "PARAMS " + mLogParams);
                            }
                            echoI("   " + aos.toString(charsetName).trim());
                        }
                        // The full text is returned untrimmed; only the debug log line is trimmed.
                        content = aos.toString(charsetName);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return content;
    }
    

    /**
     * Returns the content of a BufferedHttpEntity wrapped around the response entity, or null when
     * the response has no entity or buffering fails.
     */
    private InputStream getInputStream(HttpResponse response) {
        InputStream result = null;
        HttpEntity httpEntity = null;
        BufferedHttpEntity bufferedEntity = null;
        try {
            httpEntity = response.getEntity();
            if (httpEntity == null) {
                return result;
            }

            bufferedEntity = new BufferedHttpEntity(httpEntity);
            result = bufferedEntity.getContent();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedEntity != null) {
                try {
                    bufferedEntity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Reads the file in a loop because one read call may return fewer bytes than asked for.
     */
    private byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        long length = file.length();
        byte[] bytes = new byte[(int) length];

        int offset = 0;
        int numRead = 0;
        while (offset < bytes.length
               && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }

        // A file that ends before its reported length throws instead of returning a partly filled
        // array.
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }

        is.close();
        return bytes;
    }

    private String urlencode(String url) {
        // A URL without a query, an empty or null URL, or disabled encoding only gets spaces
        // replaced; null stays null.
        if (url == null || url.equals("") || !url.contains("?") || !mUsingEncoding)
            return url == null ? null : url.replace(" ",
                    "%20");

        int separateNo = url.indexOf("?");
        String host = url.substring(0, separateNo);
        String query = url.substring(separateNo + 1);

        String params = "";
        // Text already percent-encoded is encoded again; "%20" in a value becomes "%2520".
        for (String q : query.split("&")) {
            String param = "";
            // String.split drops trailing empty pieces, so "k=" comes out as "k" with no equals
            // sign, and "a=b=c" is encoded piece by piece and rejoined with "=".
            for (String nv : q.split("=")) {
                try {
                    // URLEncoder turns spaces into "+" and a literal "+" into "%2B", so this
                    // replacement only changes spaces.
                    nv = URLEncoder.encode(nv, ENCODING).replace("+", "%20");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                param = param.equals("") ? nv : param + "=" + nv;
            }
            params = params.equals("") ? param : params + "&" + param;
        }
        url = host.replace(" ", "%20") + "?" + params;
        return url;
    }

    /**
     * Replaces each listed character with its percent code one kind at a time; letters, digits and
     * characters outside the table pass through. Example: "a b&c" becomes "a%20b%26c".
     */
    public String charToHex(String string) {
        // "%" comes first, so the percent signs that later replacements add are not encoded again.
        String[] chr = {
                "%", " ", "!", "\"", "#", "$", "&", "'", "(", ")", "@", "`", "*", "+", ",", "-",
                ".", "/", ":", ";", "<", "=", ">", "?", "[", "\\", "]", "^", "_", "{", "|", "}",
                "~"
        };

        String[] hex = {
                "%25", "%20", "%21", "%22", "%23", "%24", "%26", "%27", "%28", "%29", "%40", "%60",
                "%2A", "%2B", "%2C", "%2D", "%2E", "%2F", "%3A", "%3B", "%3C", "%3D", "%3E", "%3F",
                "%5B", "%5C", "%5D", "%5E", "%5F", "%7B", "%7C", "%7D", "%7E"
        };

        // The two tables are paired by index, so they must stay the same length and in matching
        // order.
        int cnt = chr.length;

        for (int i = 0; i < cnt; i++) {
            string = string.replace(chr[i], hex[i]);
        }
        return string;

    }

    /**
     * Example: "a b*~" is encoded by URLEncoder to "a+b*%7E" and then rewritten to "a%20b%2A~".
     */
    public String encodeURIStandard(String strURI) throws UnsupportedEncodingException {
        return URLEncoder
                .encode(strURI, ENCODING)
                .replace("+", "%20")
                .replace("*", "%2A")
                .replace("%7E", "~");

    }

    /**
     * Shows an OK/cancel dialog on the UI thread; OK starts a new HttpTask with the same method,
     * listener and URL, and cancel clears parameters and passes null to the listener.
     */
    private void retryConfirm(final int httpMethod, final HttpTaskListener l, final String url) {
        if(mActivity == null){
            throw new IllegalStateException("Constructor does not have activity");
        }
        Activity activity = mActivity;
        // Walks up to the outermost parent activity and shows the dialog there.
        for (Activity a = activity.getParent(); a != null; a = a.getParent()) {
            activity = a;
        }
        final Activity rootActivity = activity;

        rootActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A finishing activity gets no dialog, and then the listener is never called for
                // this request.
                if (!rootActivity.isFinishing()) {
                    try {
                        new AlertDialog.Builder(rootActivity)
                                .setMessage(R.string.retry_confirm)
                                .setTitle(R.string.loading_failed)

                                .setCancelable(true)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                                // Parameters were not cleared after the failed run,
                                                // so the new task sends the same fields and files
                                                // again.
                                                if(httpMethod == GET){
                                                    new HttpTask(l, GET).executeOnThreadPool(url);
                                                }else if(httpMethod == POST){
                                                    new HttpTask(l, POST).executeOnThreadPool(url);
                                                }else if (httpMethod == DELETE){
                                                    new HttpTask(l, DELETE).executeOnThreadPool(url);
                                                }
                                            }
                                        })
                                .setNeutralButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                                // Parameters are cleared here because the failed
                                                // task skipped clearParams when it opened the
                                                // dialog.
                                                clearParams();
                                                if (l != null)
                                                    l.onPostExecute(null);
                                                if (mRetryCancelAfterFinish) {
                                                    rootActivity.finish();
                                                }
                                            }
                                        })
                                .show();
                    } catch (WindowManager.BadTokenException e) {
                        // Thrown when the activity's window is gone by the time show() runs; the
                        // dialog is then skipped.
                        e.printStackTrace();
                    }
                }
            }

        });
    }
    
    /**
     * Only the read loops in getFile and getContent check the flag; a request still connecting
     * runs to completion first.
     */
    public void cancel() {
        mIsCancel = true;
    }

    public void getTask(String url, HttpTaskListener l) {
        new HttpTask(l, GET).executeOnThreadPool(url);
    }

    public void postTask(String url, HttpTaskListener l) {
        postTask(url, null, l);
    }

    /**
     * Extra params are added to the instance's own list before the task starts, so they are sent
     * along with any put earlier.
     */
    public void postTask(String url, ArrayList<NameValuePair> params, HttpTaskListener l) {
        if (params != null) {
            putAll(params);
        }
        new HttpTask(l, POST).executeOnThreadPool(url);
    }

    public void deleteTask(String url, HttpTaskListener l) {
        new HttpTask(l, DELETE).executeOnThreadPool(url);    
    }

    public void jsonTask(String url, final JsonTaskListener l) {
        jsonTask(url, GET, l);
    }

    /**
     * The listener is called directly in both callbacks, so it must not be null. A body that is
     * null reaches the listener as null without conversion.
     */
    public void jsonTask(String url, final int httpMethod, final JsonTaskListener l) {
        HttpTaskListener taskListener = new HttpTaskListener() {

            @Override
            public void onPreExecute() {
                l.onPreExecute();
            }

            @Override
            public void onPostExecute(String result) {
                l.onPostExecute(result == null ? null : JsonConverter.newInstance(result));
            }

        };
        new HttpTask(taskListener, httpMethod).executeOnThreadPool(url);
    }

    /**
     * Runs one request per execution: onPreExecute notifies the listener first, doInBackground
     * performs the blocking call, and onPostExecute either delivers the result or opens the retry
     * dialog.
     */
    private class HttpTask extends AsyncTask<String, Void, String> {
        HttpTaskListener httpTaskListener;
        int httpMethod;
        String url;

        public HttpTask(HttpTaskListener httpTaskListener, int httpMethod) {
            this.httpTaskListener = httpTaskListener;
            this.httpMethod = httpMethod;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (httpTaskListener != null)
                httpTaskListener.onPreExecute();
        }

        /**
         * Stores the URL so that onPostExecute can pass it to the retry dialog.
         */
        @Override
        protected String doInBackground(String... params) {
            String retVal = "";
            url = params[0];

            // Any method code that is neither GET nor DELETE falls through to post, which uses
            // mIsMultipart.
            if (httpMethod == GET)
                retVal = Http.this.get(params[0]);
            else if (httpMethod == DELETE)
                retVal = delete(params[0]);
            else
                retVal = post(params[0]);

            return retVal;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Both null and empty bodies count as failures here; without retry confirmation they
            // are passed to the listener unchanged.
            if ((result == null || result.equals("")) && mRetryConfirm) {
                retryConfirm(httpMethod, httpTaskListener, url);
            } else {
                // Clears again even though a successful call already did, so parameters are empty
                // before the listener can start another request.
                clearParams();
                if (httpTaskListener != null)
                    httpTaskListener.onPostExecute(result);
            }
        }
    }

    /**
     * Only the first plain-decode stage of decodeStream consults this listener.
     */
    public void setOutOfMemoryListener(OutOfMemoryListener l){
        mOutOfMemoryListener = l;
    }
    
    /**
     * Example: mEchoCode 42 prefixes each line with "00042@ ".
     */
    private void echoI(String log){
        Echo.i(this, String.format("%05d", mEchoCode) + "@ "+log);
    }
    private void echoE(String log){
        Echo.e(this, String.format("%05d", mEchoCode) + "@ "+log);
    }
}
