/*
 * Configures a WebView with JavaScript, zoom, no caching and cookies, and routes its page events
 * to optional listeners that the host sets. Two anonymous clients do the work. The chrome client
 * reports progress, turns new-window requests into a throwaway BaseWebView that catches the first
 * URL, and runs the file chooser. The WebViewClient hands non-web URLs such as market, tel,
 * mailto, sms, intent and configured action-view schemes to other apps. A file-chooser request
 * goes out through OnOpenFileChooserListener; the host launches it and must return the resulting
 * Intent through setFileChooserIntent so the page's pending callback is answered. Leaving the app
 * through startActivity pauses JavaScript timers, and regaining window focus resumes them.
 */
package com.quavalio.android.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quavalio.android.Echo;
import com.quavalio.android.SystemUtil;

import java.net.URISyntaxException;

public class BaseWebView extends WebView {

    /**
     * Host activities use this code when they launch the chooser intent and when they match the
     * result in onActivityResult.
     */
    final public static int REQUEST_CODE_FILE_CHOOSER = FileChooserWebChromeClient.REQUEST_CODE_FILE_CHOOSER;

    // 파일 선택창 열기 리스너
    public interface OnOpenFileChooserListener {
        void openFileChooser(Intent fileChooserIntent);
    }
    OnOpenFileChooserListener mOnOpenFileChooserListener;
    public void setOnOpenFileChooserListener(OnOpenFileChooserListener listener) {
        this.mOnOpenFileChooserListener = listener;
    }

    OnErrorListener mOnErrorListener;
    public interface OnErrorListener {
        void onError(int errorCode, String errorUrl);
    }
    public void setOnErrorListener(OnErrorListener listener) {
        this.mOnErrorListener = listener;
    }
    // 파일 선택 리스너
    FileChooserWebChromeClient.FileChooserListener mFileChooserListener = new FileChooserWebChromeClient.FileChooserListener() {
        @Override
        public void startFileChooserActivityForResult(Intent intent) {
            if (mOnOpenFileChooserListener != null) {
                mOnOpenFileChooserListener.openFileChooser(intent);
            } else {
                // With no host listener the chooser cannot be shown, so the page's pending upload
                // callback is answered at once instead of being left waiting.
                setFileChooserIntent(null);
            }
        }
    };

    OnProgressListener mOnProgressListener;
    public interface OnProgressListener {
        void onProgressChanged(int progress);
        void onPageStarted(String url);
        void onPageFinished(String url);
    }
    public void setOnProgressListener(OnProgressListener listener) {
        this.mOnProgressListener = listener;
    }
    OnOverrideUrlListener mOnOverrideUrlListener;
    public interface OnOverrideUrlListener {
        boolean shouldOverrideUrlLoading(String url);
    }
    public void setOnOverrideUrlListener(OnOverrideUrlListener listener) {
        this.mOnOverrideUrlListener = listener;
    }
    OnTargetBlankListener mOnTargetBlankListener;
    public interface OnTargetBlankListener {
        void onTargetBlank(String url);
    }
    public void setOnTargetBlankListener(OnTargetBlankListener listener) {
        this.mOnTargetBlankListener = listener;
        // Multiple-window support, which init() switches off, must be on or onCreateWindow is
        // never called.
        this.getSettings().setSupportMultipleWindows(true);
    }
    OnCloseWindowListener mOnCloseWindowListener;
    public interface OnCloseWindowListener {
        void onClose();
    }
    public void setOnCloseWindowListener(OnCloseWindowListener listener) {
        this.mOnCloseWindowListener = listener;
    }

    /**
     * Field initializers run after the WebView superclass constructor, so getContext() is already
     * valid here. Both clients therefore exist before init() installs them.
     */
    FileChooserWebChromeClient mChromeClient = new FileChooserWebChromeClient(this.getContext(), this.mFileChooserListener) {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mProgressBar != null) {
                mProgressBar.setProgress(newProgress);
            }
            if (mOnProgressListener != null) {
                mOnProgressListener.onProgressChanged(newProgress);
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Pages that open target=_blank or window.open get a throwaway BaseWebView. Its
            // override listener takes the first URL it would load and sends it to
            // OnTargetBlankListener, or otherwise to an external ACTION_VIEW activity. Returning
            // true from that listener keeps the popup from loading anything itself.
            if (mExternalBrowserOnBlank || mOnTargetBlankListener != null) {
                BaseWebView w = new BaseWebView(getContext());
                w.setOnOverrideUrlListener(new OnOverrideUrlListener() {
                    @Override
                    public boolean shouldOverrideUrlLoading(String url) {
                        if (mOnTargetBlankListener != null) {
                            mOnTargetBlankListener.onTargetBlank(url);
                        } else {
                            // This calls the outer view's startActivity, which first checks that
                            // some app can handle the intent and then pauses timers.
                            BaseWebView.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }

                        return true;
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                transport.setWebView(w);
                // The new view must be set on the transport before the message is sent, or the
                // WebView has no window to load the popup URL into.
                resultMsg.sendToTarget();

                return true;
            } else {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
        }
        @Override
        public void onCloseWindow(WebView window) {
            if (mOnCloseWindowListener != null) {
                mOnCloseWindowListener.onClose();
            }
        }
    };

    protected WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Every load error shows the platform's description as a toast, whether or not an
            // error listener is set.
            Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();

            if (mOnErrorListener != null) {
                mOnErrorListener.onError(errorCode, failingUrl);
            }
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load; no path lets it proceed.
            handler.cancel();
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(VISIBLE);
            }
            if (mOnProgressListener != null) {
                mOnProgressListener.onPageStarted(url);
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(GONE);
            }
            if (mOnProgressListener != null) {
                mOnProgressListener.onPageFinished(url);
            }
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Echo.i(this, "shouldOverrideUrlLoading() " + url);
            // The host listener is asked first. If it returns false, the built-in scheme handling
            // below still runs.
            if (mOnOverrideUrlListener != null) {
                boolean isIntercept = mOnOverrideUrlListener.shouldOverrideUrlLoading(url);
                if (isIntercept) {
                    return true;
                }
            }

            // The checks run in this order: market and configured action-view schemes, then
            // intent-style URLs, then tel, then mailto and sms. Anything not matched, including
            // http and https, returns false so the WebView loads it itself.
            if (url.startsWith("market://") || isActionViewScheme(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } else if (getUriIntentScheme(url) != null) {
                startActivity(getUriIntentScheme(url));
                return true;
            } else if (url.startsWith("tel:")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                return true;
            } else if (url.startsWith("mailto:") || url.startsWith("sms:")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                return true;
            }

            return false;
        }
        @Override
        public void onFormResubmission(WebView view, final Message dontResend, final Message resend) {
            resend.sendToTarget();
        }
        // Returns a launchable Intent for a URL that is not http(s) or about, or null when nothing
        // can handle it.
        Intent getUriIntentScheme(String url) {
            Intent intent = null;

            if (url.startsWith("http") || url.startsWith("about")) {
                // do nothing
            } else {
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Adding the BROWSABLE category and clearing the component and selector leave
                    // only implicit resolution, so the URL cannot name a specific activity by
                    // itself.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if (SystemUtil.isAvailableIntent(getContext(), intent)) {
                        return intent;
                    }

                    final String scheme = "intent:";
                    final String intentType = "#Intent;";
                    int startIntent = scheme.length();
                    int endIntent = url.indexOf(intentType);
                    if (url.startsWith(scheme) && endIntent >= 0) {
                        final String packageName = intent.getPackage();
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring(startIntent, endIntent)));

                        if (! SystemUtil.isAvailableIntent(getContext(), intent)) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        }

                        return intent;
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                // 실행 가능한 인텐트가 없으면 null
                intent = null;
            }

            return intent;
        }
    };

    boolean mExternalBrowserOnBlank;
    ProgressBar mProgressBar;
    ValueCallback<Uri> mOpenFileCallback;

    String[] mActionViewSchemes;

    public BaseWebView(Context context) {
        super(context);

        this.init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void init() {
        this.setScrollbarFadingEnabled(true);
        this.setVerticalScrollbarOverlay(true);

        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // user agent
        String agent = settings.getUserAgentString();
        agent += "/Koreacenter.android";
        settings.setUserAgentString(agent);
        // 줌 활성화 설정
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Popups stay off until setOnTargetBlankListener or setExternalBrowserOnTargetBlank turns
        // them on. Because init() runs in every constructor, those later calls take effect.
        settings.setSupportMultipleWindows(false);
        // 캐시 설정
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Mixed-content mode and third-party cookie settings exist only from API 21, so older
        // devices keep the platform defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptCookie(true);
            manager.setAcceptThirdPartyCookies(this, true);
        }

        this.setWebChromeClient(mChromeClient);
        this.setWebViewClient(mWebViewClient);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // This undoes the pauseTimers() call made in startActivity once the window has focus
            // again. These timers are global to every WebView in the process.
            resumeTimers();
        }
    }

    public void setProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    public void setUseWideViewPort(boolean value) {
        this.getSettings().setUseWideViewPort(value);
        // Wide viewport and overview mode are switched together, so a wide page first shows zoomed
        // out to fit the screen width.
        this.getSettings().setLoadWithOverviewMode(value);
    }

    public void setExternalBrowserOnTargetBlank(boolean value) {
        mExternalBrowserOnBlank = value;
        this.getSettings().setSupportMultipleWindows(true);
    }

    private void startActivity(Intent intent) {
        if (SystemUtil.isAvailableIntent(getContext(), intent)) {
            // Timers are paused only when an app is found. Otherwise a toast appears and nothing
            // is launched.
            this.pauseTimers();
            this.getContext().startActivity(intent);
        } else {
            Toast.makeText(getContext(), "실행할 수 없습니다", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isActionViewScheme(String url) {
        boolean returnVal = false;
        // A null scheme list or a null URL matches nothing, and the first prefix that matches ends
        // the search.
        if (mActionViewSchemes != null && url != null) {
            for (String scheme : mActionViewSchemes) {
                if (url.startsWith(scheme)) {
                    returnVal = true;
                    break;
                }
            }
        }

        return returnVal;
    }

    public boolean back() {
        // Returns whether history had a page to go back to. When it is false, nothing was done, so
        // the caller can handle the back press itself.
        boolean canGoBack = this.canGoBack();
        if (canGoBack) {
            this.goBack();
        }
        return canGoBack;
    }

    public void setActionViewScheme(String scheme) {
        this.setActionViewScheme(new String[] {scheme});
    }

    public void setActionViewScheme(String[] schemes) {
        mActionViewSchemes = schemes;
    }

    public void setFileChooserIntent(Intent intent) {
        // Pass the Intent from onActivityResult, or null when the user cancelled. This answers and
        // clears the page's pending file callback.
        mChromeClient.setFileChooserActivityResult(intent);
    }

}
