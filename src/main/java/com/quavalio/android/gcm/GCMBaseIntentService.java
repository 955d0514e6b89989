/*
 * Handles GCM callbacks for a subclass that supplies the notification texts, icon, intent, app id
 * and optional image. onMessage shows a notification only when the push preference is on and the
 * subclass accepts the intent, adjusting sound and vibration to the device's ringer mode. On
 * registration or unregistration, a listener set through setOnGcmRegisteredListener takes over
 * entirely. Otherwise requestServer reports the token to a server and, on a "Success" reply,
 * updates the push preference. On any other reply, it posts a failure toast through the Handler
 * created in onCreate.
 */
package com.quavalio.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.quavalio.android.Echo;
import com.quavalio.android.Prefs;
import com.quavalio.android.R;
import com.quavalio.android.SystemUtil;
import com.quavalio.android.http.Http;
import com.quavalio.android.manager.NotificationBuildManager;
import com.quavalio.android.util.DeviceUtils;

public abstract class GCMBaseIntentService extends com.google.android.gcm.GCMBaseIntentService {
    /**
     * Preference key set after a successful registration turns push on; while setUseOnce is true,
     * later registrations leave the push flag alone.
     */
    @Deprecated private final String PUSH_SET_USE_ONCE = "PUSH_SET_USE_ONCE";
    private OnGcmRegisteredListener mOnGcmRegisteredListener;

    @Override
    protected String[] getSenderIds(Context context) {
        // Sender ids the GCM library registers with; subclasses may override to supply their own.
        return new String[] { "YOUR_GCM_SENDER_ID" };
    }

    @Deprecated
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which runs on the main thread, so toasts posted from the worker
        // thread that runs the GCM callbacks are shown on the main thread.
        mHandler = new Handler();
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && GCMManager.getUse(context) && setUseNotification(intent) == true) {
            NotificationBuildManager notificationBuildManager = new NotificationBuildManager(context);

            // Silent mode: no sound and no vibration. Vibrate mode: vibration without sound.
            // Normal mode: vibration off, sound left at the builder's setting.
            if (DeviceUtils.isSilent(this)) {
                notificationBuildManager.setSound(null);
                notificationBuildManager.setVibrator(false);
            } else {
                if (DeviceUtils.isVibrate(this)) {
                    notificationBuildManager.setSound(null);
                    notificationBuildManager.setVibrator(true);
                } else {
                    notificationBuildManager.setVibrator(false);
                }
            }

            Bitmap image = null;
            // The image is downloaded synchronously on this thread; a null URL skips the download
            // and passes a null image.
            if (getNofiticationImage() != null) {
                image = new Http().getImage(getNofiticationImage());
            }

            // Overwriting uses the fixed id 99099, so each message replaces the last; otherwise
            // the id is a random value from 0 to 9999, so messages usually stack but two can share
            // an id and replace each other.
            notificationBuildManager.setLedOn(true).setOverwrite(true).setUseBigStyle(true, image).setPriority(Integer.MAX_VALUE).show(getNofiticationIcon(), getNofiticationContent(), getNofiticationTitle(), getNofiticationContent(), getNofiticationIntent(context), isMessageOverwrite() ? 99099 : (int) (Math.random() * 10000));
            SystemUtil.wakeScreenLock(context, 5000);
        }
    }

    protected abstract boolean setUseNotification(Intent intent);

    protected abstract String getNofiticationTitle();
    protected String getNofiticationImage() { return null; }

    protected abstract int getNofiticationIcon();

    protected abstract String getNofiticationContent();

    protected abstract Intent getNofiticationIntent(Context context);

    protected boolean isMessageOverwrite() { return true; }
    
    @Override
    protected void onRegistered(Context context, String regId) {
        Echo.d(this, "onRegistered");
        
        // A listener replaces the server call completely, so requestServer and its preference
        // updates are skipped.
        if(mOnGcmRegisteredListener != null){
            mOnGcmRegisteredListener.onRegistered(regId);
        }else{
            requestServer(context, regId, true);    
        }
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        Echo.d(this, "onUnregistered");
        
        if(mOnGcmRegisteredListener != null){
            mOnGcmRegisteredListener.onUnregistered(regId);
        }else{
            requestServer(context, regId, false);    
        }
    }

    @Override
    protected void onError(Context context, String errorId) {
    }
    
    public interface OnGcmRegisteredListener{
        public void onRegistered(String uuid);
        public void onUnregistered(String uuid);
    }
    
    public void setOnGcmRegisteredListener(OnGcmRegisteredListener listener){
        mOnGcmRegisteredListener = listener;
    }

    /**
     * Runs the HTTP request synchronously on the calling thread. Registration posts app id, device
     * id, token and type, with onPreHttpRequest able to add more fields. Unregistration sends a
     * GET with the token in the query string and does not call that hook.
     */
    protected void requestServer(final Context context, String regId, boolean isReg) {
        Http http = new Http();

        String result = null;
        if (isReg) {
            http.put("app_id", getAppID())
                    .put("dev_id", DeviceUtils.getDeviceId(context))
                    .put("token", regId)
                    .put("type", "GCM");
            onPreHttpRequest(context, http);
            result = http.post(getServerURL());
        } else {
            result = http.get(getServerURL() + "?mode=DELETE&token=" + regId);
        }

        if (checkResult(result)) {
            if (isReg) {
                // With both hooks at their default of true, only the first successful registration
                // turns push on. Once PUSH_SET_USE_ONCE is stored, later ones leave the flag as it
                // is. A successful unregistration always turns push off.
                if (setUseAfterResponse() && (setUseOnce() == false || !Prefs.getBooleanPref(context, PUSH_SET_USE_ONCE))) {
                    GCMManager.setUse(context, isReg);
                    Prefs.setPref(context, PUSH_SET_USE_ONCE, true);
                }
            } else {
                GCMManager.setUse(context, isReg);
            }
        } else {
            // Reached both for a null result from a failed request and for any body other than
            // "Success".
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    
    protected String getServerURL(){
        return "http://push.shop.example/device.html";
    }

    protected void onPreHttpRequest(Context context, Http http) {}

    protected boolean checkResult(String result) {
        // Exact, case-sensitive match against the whole response body.
        return result != null && result.equals("Success");
    }

    protected abstract String getAppID();
    
    protected boolean setUseAfterResponse(){
        return true;
    }
    
    protected boolean setUseOnce(){
        return true;
    }
}
