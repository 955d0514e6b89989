package com.quavalio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalio.android.Koapp;
import com.quavalio.android.R;
import com.quavalio.android.SystemUtil;

/**
 * IntroActivity<br>
 * startActivity 호출시 finish가 자동으로 호출된다.<br>
 * 버전 정보를 표시하며 setIntroImage로 인트로 이미지를 설정한다.
 */
public class IntroActivity extends Activity {

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lib_intro_activity);

        String version = "v" + SystemUtil.getVersion(this);
        String testSuffix = isTest() ? " TEST" : "";

        TextView versionView = (TextView) findViewById(R.id.version);
        // isTest returns false here. A subclass that returns true shows the version with " TEST"
        // appended.
        versionView.setText(version + testSuffix);
    }

    /**
     * 인트로 이미지 설정
     * 
     * @param resId 이미지 리소스 ID
     */
    public void setIntroImage(int resId) {
        // Relies on lib_intro_activity being set in onCreate, so call this after super.onCreate.
        ImageView introView = (ImageView) findViewById(R.id.intro);
        introView.setImageResource(resId);
    }

    /**
     * 로그를 보내고 Crittercism과 예외 수집 서비스를 초기화한다.
     * 
     * @param csAppId 앱 ID
     * @param crittercismAppId Crittercism 앱 ID
     */
    public void initLog(String csAppId, String crittercismAppId) {
        Koapp.sendLog(this, csAppId);
        Koapp.crittercism(this, crittercismAppId);
        Koapp.catchExceptionService(this);
    }

    public void initLog(String csAppId, String crittercismAppId, Koapp.OnVersionChangeListener onVersionChangeListener) {
        Koapp.sendLog(this, csAppId, onVersionChangeListener);
        Koapp.crittercism(this, crittercismAppId);
        Koapp.catchExceptionService(this);
    }

    /**
     * Intent intent = new Intent(this, actCls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);<br>
     * startActivity(intent);<br>
     * finish();
     * 
     * @param actCls 실행할 클래스
     */
    public void startActivity(Class<? extends Activity> actCls) {
        Intent intent = new Intent(this, actCls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP removes activities above an existing instance of the target. The finish call
        // then keeps the intro out of the back stack.
        startActivity(intent);

        finish();
    }

    /**
     * Intent intent = new Intent(this, actCls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);<br>
     * intent.putExtras(bundle);<br>
     * startActivity(intent);<br>
     * finish();
     * 
     * @param actCls 실행할 클래스
     * @param bundle 전달할 bundle
     */
    public void startActivity(Class<? extends Activity> actCls, Bundle bundle) {
        Intent intent = new Intent(this, actCls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null bundle is skipped, and the intent carries no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);

        finish();
    }

    /**
     * 지연 후 startActivity(Class<? extends Activity> actCls)를 실행
     * 
     * @param actCls 실행할 클래스
     * @param delaySec 딜레이 시간(초)
     */
    public void startActivity(final Class<? extends Activity> actCls, int delaySec) {
        // Only whole seconds are allowed: 3 gives 3000 ms. onDestroy drops the pending start.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(actCls);
            }
        }, delaySec * 1000);
    }

    /**
     * 지연 후 startActivity(Class<? extends Activity> actCls, Bundle bundle)를 실행
     * 
     * @param actCls 실행할 클래스
     * @param bundle 전달할 bundle
     * @param delaySec 딜레이 시간(초)
     */
    public void startActivity(final Class<? extends Activity> actCls, final Bundle bundle, float delaySec) {
        // Fractional seconds are allowed: 1.5F becomes 1500 ms. The cast cuts off anything below a
        // millisecond.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(actCls, bundle);
            }
        }, (long) (delaySec * 1000));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isTest() {
        // Subclasses override this to mark test builds.
        return false;
    }
}
