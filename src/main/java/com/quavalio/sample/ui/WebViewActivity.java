/*
 * Hosts the app's site in a main web view with a banner web view below it, and sends custom links
 * to native actions. On creation it may open the push prompt and set up both views with one shared
 * client. It loads the home page, or the push info page when started from a push, prepares a close
 * ad and renews push registration if push is enabled. The shared client shows progress, handles
 * load and certificate errors, and passes each navigation to requestAction. That method loads the
 * link, opens an external app or falls back to a store page. Back presses walk history until the
 * home page, then offer to exit.
 */
package com.quavalio.sample.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyCloseAd;
import com.fsn.cauly.CaulyCloseAdListener;
import com.quavalio.android.Koapp;
import com.quavalio.android.Prefs;
import com.quavalio.android.base.BaseWebView;
import com.quavalio.android.ui.activity.TitleFragmentActivity;
import com.quavalio.sample.R;
import com.quavalio.sample.gcm.GCMAlarmReceiver;
import com.quavalio.sample.gcm.GCMIntentService;
import com.quavalio.sample.gcm.GCMManager;
import com.quavalio.sample.util.DeviceUtil;
import com.quavalio.sample.util.HttpUtils;
import com.quavalio.sample.util.ShowAlertDialog;
import com.quavalio.sample.util.TextFileReader;

import java.net.URISyntaxException;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends TitleFragmentActivity implements CaulyCloseAdListener {

    /**
     * Intent extra key; only its presence, not its value, makes the main view open the push info
     * page instead of home.
     */
    public static final String IS_PUSH_CLICK = "IS_PUSH_CLICK";

    /**
     * Home page URL read from preferences; it is used by the home link and as the point where back
     * navigation stops.
     */
    private String mWebPageUrl = "";
    ProgressBar mProgressBar;

    // Cauly AD
    private static final String APP_CODE = "YOUR_CAULY_APP_CODE";
    CaulyCloseAd mCloseAd;
    BaseWebView mMainWebView;
    WebView mBottomWebView;

    // Alert Dialog
    AlertDialog mAlertDialog;
    /**
     * Confirming the exit dialog finishes the activity; mAlertDialog is assigned in
     * showDefaultClosePopup before this listener can run.
     */
    DialogInterface.OnClickListener mOnDialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
            mAlertDialog.dismiss();
        }
    };

    // Nuguna WebViewClient
    NugunaClientView mNugunaClientView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view exists, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        mProgressBar = (ProgressBar) this.findViewById(R.id.progress);
        // Created before the views are set up because both web views share this single instance.
        mNugunaClientView = new NugunaClientView();
        // Only launches the prompt; setup goes on without waiting for an answer, so initGCM below
        // reads the push preference as it stood before any choice.
        pushConfirm();
        initBottomWebView();
        initMainWebView();
        initAdView();
        // GCM Token Update
        initGCM();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // An analytics session is opened for each visible period and closed in onStop; the site
        // number comes from TextFileReader.
        Koapp.flurryStart(this, "YOUR_FLURRY_API_KEY", TextFileReader.getSiteNumber(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Koapp.flurryEnd(this);
    }

    // push 수신 여부 확인 창 (최초 실행시 1회)
    private void pushConfirm() {
        // The default of true means a fresh install shows the prompt; the prompt clears this flag
        // on either button.
        if (Prefs.getBooleanPref(this, "PREF_IS_PUSH_CONFIRM", true)) {
            startActivity(new Intent(this, DialogActivity.class));
        }
    }

    private void initBottomWebView() {
        mBottomWebView = (WebView) findViewById(R.id.bottom_webview);
        mBottomWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mBottomWebView.getSettings().setBuiltInZoomControls(false);
        // An alpha of 1 out of 255 gives an almost transparent background instead of the default
        // one.
        mBottomWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        // Sharing the client means links tapped in the banner also go through requestAction, so
        // http links from the banner load into the main view.
        mBottomWebView.setWebViewClient(mNugunaClientView);

        // 하단 배너
        mBottomWebView.loadUrl(HttpUtils.getBottom(this));
    }

    private void initMainWebView() {
        mMainWebView = (BaseWebView) findViewById(R.id.main_webview);
        mMainWebView.setWebViewClient(mNugunaClientView);
        mMainWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mMainWebView.getSettings().setBuiltInZoomControls(false);
        mMainWebView.getSettings().setDomStorageEnabled(true);
        mMainWebView.getSettings().setUseWideViewPort(true);
        mMainWebView.getSettings().setJavaScriptEnabled(true);
        mMainWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        // Three setups by platform level: a hardware layer from KitKat; scale, plugin and render
        // settings from Honeycomb, where the second plugin state call replaces the first; and a
        // single column layout below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            mMainWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mMainWebView.setInitialScale(1);
            mMainWebView.getSettings().setAllowFileAccess(true);
            mMainWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            mMainWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
            mMainWebView.getSettings().setJavaScriptEnabled(true);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            mMainWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        } else {
            mMainWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            mMainWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            mMainWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        // File pickers opened by page inputs use request code 1, and the picked result returns
        // through onActivityResult.
        mMainWebView.setOnOpenFileChooserListener(new BaseWebView.OnOpenFileChooserListener() {
            @Override
            public void openFileChooser(Intent intent) {
                startActivityForResult(intent, 1);
            }
        });

        // 본문
        mWebPageUrl = Prefs.getStringPref(this, "PREF_APP_MAIN_URL");
        if (getIntent().hasExtra(IS_PUSH_CLICK)) {
            mMainWebView.loadUrl(HttpUtils.getPushInfo(this));
        } else {
            mMainWebView.loadUrl(mWebPageUrl);
        }
    }

    private void initAdView() {
        // The close ad is built once from the app code; it is shown only from onBackPressed and
        // resumed in onResume.
        CaulyAdInfo closeAdInfo = new CaulyAdInfoBuilder(APP_CODE).build();

        mCloseAd = new CaulyCloseAd();
        mCloseAd.setAdInfo(closeAdInfo);
        mCloseAd.setCloseAdListener(this);
    }

    private void initGCM() {
        // Registers only when push is on; the default of false means nothing happens until the
        // prompt stores true.
        if (Prefs.getBooleanPref(this, "PREF_APP_PUSH", false)) {
            GCMIntentService.setRegType(WebViewActivity.this, "START");
            GCMManager.reg(this);
            Intent intent = new Intent(this, GCMAlarmReceiver.class);
            intent.setAction(getPackageName() + ".ALARM_REGISTER");
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCloseAd != null) {
            mCloseAd.resume(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Cauly
        String url = mWebPageUrl;
        // With the default of true the close ad path is used; when it is off, each place that
        // would show the ad shows the plain exit dialog instead.
        if (Prefs.getBooleanPref(this, "PREF_CAULY_ON", true)) {
            // Appending a missing slash lets a home URL saved without one match the URL the view
            // reports, so on the home page the exit path runs instead of going back.
            if (!String.valueOf(url.charAt(url.length() - 1)).equals("/")) {
                url += "/";
            }
            // With no history the close ad shows; away from home, back goes one step; on the home
            // page the ad shows only if loaded, otherwise the plain dialog.
            if (!mMainWebView.canGoBack()) {
                mCloseAd.show(this);
            } else if (!mMainWebView.getUrl().equals(url)) {
                mMainWebView.goBack();
            } else if (mCloseAd.isModuleLoaded()) {
                mCloseAd.show(this);
            } else {
                showDefaultClosePopup();
            }
        } else {
            if (!String.valueOf(url.charAt(url.length() - 1)).equals("/")) {
                url += "/";
            }
            if (!mMainWebView.canGoBack()) {
                showDefaultClosePopup();
            } else if (!mMainWebView.getUrl().equals(url)) {
                mMainWebView.goBack();
            } else {
                showDefaultClosePopup();
            }
        }
    }

    private void showDefaultClosePopup() {
        // Kept in mAlertDialog so the confirm listener can dismiss it; the cancel button has no
        // listener and just closes the dialog.
        mAlertDialog = new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getString(R.string.exit_message))
                .setPositiveButton(getString(R.string.ok), mOnDialogOnClickListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Passes the picker result, which is null when the picker is cancelled, to the web view
        // whatever the request or result code.
        mMainWebView.setFileChooserIntent(data);

	}

	/**
	 * One instance serves both web views, so each callback here runs for loads in either view.
	 */
	private class NugunaClientView extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

			String errorMsg;
			// Four known certificate problems share the untrusted message; any other code gets the
			// generic SSL message.
			switch (error.getPrimaryError()) {
			case SslError.SSL_NOTYETVALID:
			case SslError.SSL_EXPIRED:
			case SslError.SSL_IDMISMATCH:
			case SslError.SSL_UNTRUSTED:
				errorMsg = getString(R.string.ssl_connection_untrusted);
				break;
			default:
				errorMsg = getString(R.string.ssl_error);
				break;
			}
			// The load is cancelled before the dialog appears, so a page with a certificate error
			// is not shown; the dialog only informs.
			handler.cancel();
			AlertDialog.Builder alert_confirm = new AlertDialog.Builder(WebViewActivity.this);
			alert_confirm
					.setMessage(errorMsg)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok), null);
			AlertDialog alert = alert_confirm.create();
			alert.show();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
            // Acts on the main view even when the error came from the banner: it steps back if
            // there is history, then shows an error dialog built from the code.
            if(WebViewActivity.this.mMainWebView.canGoBack()){
                WebViewActivity.this.mMainWebView.back();
            }else{
                WebViewActivity.this.mMainWebView.loadUrl("");
            }
            ShowAlertDialog.showErrorAlert(WebViewActivity.this, errorCode).show();

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// A single progress bar is hidden when either view finishes and shown when either
			// starts, so it follows the most recent event.
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}

			
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(mProgressBar!=null){
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the view from loading the URL itself; requestAction returns
			// true for every link except the one prefix it marks false.
			return requestAction(url);
		}

	}

	@Override
	public void finish() {
		super.finish();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Branches are tested in order and the first match wins, so the custom scheme links and
	 * specific hosts and schemes are handled before the generic http branch and the share and
	 * intent fallbacks.
	 */
	private boolean requestAction(String schema) {
		boolean goto_other_app = true;
		if(schema.equals("everyone://home")) {
			mMainWebView.loadUrl(mWebPageUrl);
			// Clearing history after loading home means back from home cannot return to the pages
			// visited before it.
			mMainWebView.clearHistory();
		} else if(schema.equals("everyone://back")) {
			mMainWebView.back();
		} else if(schema.equals("everyone://forward")) {
			mMainWebView.goForward();
		} else if(schema.equals("everyone://category")) {
			// 카테고리
			mMainWebView.loadUrl(HttpUtils.getCategory(this));
		} else if(schema.equals("everyone://option")) {
			// 옵션
			mMainWebView.loadUrl(HttpUtils.getOption(this));
		} else if(schema.equals("everyone://push")) {
			// PUSH
			mMainWebView.loadUrl(HttpUtils.getPushInfo(this));
		} else if (schema.startsWith("https://m.facebook.com/")) {
			// The only case in which the web view loads the link itself, because false is
			// returned.
			goto_other_app = false;
		} else if(schema.equals("everyone://close")) {
			mMainWebView.back();
		} else if (schema.contains("https://www.payapp.kr")) {
			// Links containing this host open in an outside viewer even though they start with
			// https, which is why this branch precedes the http one.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
			startActivity(i);
		} else if(schema.contains("market://details?id=")){
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
			startActivity(i);
		} else if (schema.startsWith("mailto:")) {
			Intent i = new Intent(Intent.ACTION_SENDTO,
					Uri.parse(schema));
			startActivity(i);
		} else if (schema.startsWith("tel:")) {
			Intent i = new Intent(Intent.ACTION_DIAL,
					Uri.parse(schema));
			// Dialing starts only if some app can handle it, which avoids an
			// ActivityNotFoundException on devices without a dialer.
			if (i.resolveActivity(getPackageManager()) != null) {
				startActivity(i);
			}
		} else if (schema.startsWith("intent://addshortcut")) {
			DeviceUtil.createShortCut(this);
		} else if(schema.startsWith("http")){
			// All other web links load in the main view, including those tapped in the banner.
			mMainWebView.loadUrl(schema);
		} else if(schema.contains("ispmobile")){
			    try {
				// If nothing resolves the parsed intent, or parsing fails and the raw link
				// resolves nothing either, the store page for the fixed package opens instead.
				Intent intent = parseBrowsableIntent(schema);
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				} else {
					// 구글플레이의 앱설치화면으로 이동함
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
					startActivity(i);
				}
			} catch (URISyntaxException e) {
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse(schema));

				if (i.resolveActivity(getPackageManager()) != null) {
					startActivity(i);
				} else {
					// 구글플레이의 앱설치화면으로 이동함
					Intent i2 = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
					startActivity(i2);
				}

			}
		} else if(shareLink(schema)) {
		} else {

			// Intent links open the target app when its package has a launch intent, otherwise its
			// store page; any exception is only logged.
			if (schema != null && schema.startsWith("intent://")) {

				try {
					Intent intent = parseBrowsableIntent(schema);
					Intent existPackage = getPackageManager()
							.getLaunchIntentForPackage(intent.getPackage());

					if (existPackage != null) {
						startActivity(intent);
					} else {
						// 구글 플레이로 설치유도함
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id="
								+ intent.getPackage()));
						startActivity(marketIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (schema != null && schema.startsWith("market://")) {

				try {
					// Market links are parsed as intent URIs and started directly; parse errors
					// are only logged.
					Intent intent = parseBrowsableIntent(schema);

					if (intent != null) {
						// 구글 플레이로 설치유도함
						startActivity(intent);
					}

				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}

		}
		return goto_other_app;
	}



    /**
     * Adding the browsable category and clearing the component and selector makes the system
     * resolve the intent by action, data and category, not by a component named in the link; the
     * selector call exists only from API 15.
     */
    private Intent parseBrowsableIntent(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
        return intent;
    }

    private boolean shareLink(String url) {
        // Levels up to 18 count as low, and their share links are rewritten to intent form before
        // matching.
        return shareLink(url, Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    private boolean shareLink(String url, boolean isLowAPI) {
        boolean isHooking = false;

        // On low API levels, wrap KakaoTalk / KakaoStory links in an intent URI
        if (isLowAPI && url.contains("kakaolink")) {
            url = INTENT_PROTOCOL_START + url + INTENT_PROTOCOL_INTENT + "package=com.kakao.talk" + INTENT_PROTOCOL_END;
        } else if (isLowAPI && url.contains("storylink")) {
            url = INTENT_PROTOCOL_START + url + INTENT_PROTOCOL_INTENT + "package=com.kakao.story" + INTENT_PROTOCOL_END;
        }

        if (url.startsWith("intent:kakaolink") || url.startsWith("intent:storylink")) {
            int customUrlStartIndex = INTENT_PROTOCOL_START.length();
            int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
            String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));

                isHooking = true;

            } catch (ActivityNotFoundException e) {
                // When no app handles the link, the store page for the matching package opens and
                // the link still counts as handled.
                String packageName;
                if (url.contains("kakaolink")) {
                    packageName = "com.kakao.talk";
                } else {
                    packageName = "com.kakao.story";
                }

                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName.replace("package=", "").replace(";end", "").replace("scheme=kakaolink;", "").replace("scheme=storylink;", ""))));
                isHooking = true;
            }

        } else if (url.contains("plusfriend")) {
            // 플러스 친구 추가
            try {
                Intent intent = parseBrowsableIntent(url);
                startActivity(intent);
                isHooking = true;
            } catch (URISyntaxException e) {
            } catch (ActivityNotFoundException e) {
                // Both package= and #Intent; are 8 characters, so adding the marker's length to
                // the index of package= lands on the name; if ;end; is absent, the name runs to
                // the end, so package=a.b;end gives a.b after the replace.
                int customUrlEndIndex = url.indexOf("package=");
                int packageStartIndex = customUrlEndIndex + INTENT_PROTOCOL_INTENT.length();
                int packageEndIndex = url.indexOf(INTENT_PROTOCOL_END);
                if (packageEndIndex < 0) {
                    packageEndIndex = url.length();
                }

                String packageName = url.substring(packageStartIndex, packageEndIndex).replace(";end", "");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                isHooking = true;
            }

        } else if (url.contains("bandapp")) {
            // 밴드 공유
            int customUrlStartIndex = INTENT_PROTOCOL_START.length();
            // Without the #Intent; marker the link is not treated as a band share and goes on to
            // the other fallbacks.
            int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);

            if (customUrlEndIndex < 0) {
                isHooking = false;
            } else {
                if (url.contains("bandapp")) {
                    String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);

                    try {
                        int bandApp = url.lastIndexOf("bandapp");
                        if (bandApp > 0) {
                            customUrl = "bandapp:" + customUrl;
                        }

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));

                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.nhn.android.band")));
                    }
                    // Counts as handled whether the app or the store page was opened.
                    isHooking = true;
                }
            }
        }

        return isHooking;
    }

    /**
     * Markers of the intent URI form, used by shareLink to wrap and unwrap share links.
     */
    public static final String INTENT_PROTOCOL_START = "intent:";
    public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
    public static final String INTENT_PROTOCOL_END = ";end;";

    @Override
    public void onFailedToReceiveCloseAd(CaulyCloseAd ad, int errCode, String errMsg) {
    }

    @Override
    public void onLeaveCloseAd(CaulyCloseAd ad) {
    }

    @Override
    public void onReceiveCloseAd(CaulyCloseAd ad, boolean isChargable) {
    }

    @Override
    public void onLeftClicked(CaulyCloseAd ad) {

    }

    /**
     * Only this ad callback acts, by finishing the activity; the other close ad callbacks are left
     * empty.
     */
    @Override
    public void onRightClicked(CaulyCloseAd ad) {
        finish();
    }

    @Override
    public void onShowedCloseAd(CaulyCloseAd ad, boolean isChargable) {

    }
}
