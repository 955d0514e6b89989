/*
 * Listener that reports GCM tokens to a push server. Once set on the intent service, it is used in
 * place of the service's own requestServer. Registration posts app id, device id, token, os and
 * type. Unregistration sends a DELETE mode GET with the token. The setParams hook runs on both
 * paths. Every successful reply sets the push preference to match the action, with no once-only
 * rule, and a failure posts a toast through a Handler.
 */
package com.quavalio.android.gcm;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.quavalio.android.R;
import com.quavalio.android.http.Http;
import com.quavalio.android.util.DeviceUtils;

public class RegisterAppServer implements GCMBaseIntentService.OnGcmRegisteredListener {
    
    private Context mContext;
    private String mAppId;
    private Handler mHandler;
    
    
    public RegisterAppServer(Context context, String appId){
        mContext = context;
        mAppId = appId;
        // The Handler binds to the constructing thread's Looper, so this object must be created on
        // a thread that has one, such as the main thread, for the failure toast to work.
        mHandler = new Handler();
    }

    @Override
    public void onRegistered(String uuid) {
        registerServer(uuid, true);
    }

    @Override
    public void onUnregistered(String uuid) {
        registerServer(uuid, false);
    }
    
    /**
     * Blocks on the network call, so it must run off the main thread; the GCM callbacks that
     * invoke it already do.
     */
    protected void registerServer(final String uuid, final boolean isReg) {
        Http http = new Http();

        String result = null;
        if (isReg) {
            http.put("app_id", mAppId)
                    .put("dev_id", DeviceUtils.getDeviceId(mContext))
                    .put("token", uuid)
                    .put("os", "Android")
                    .put("type", "GCM");
            setParams(http);
            result = http.post(getServerUrl());
        } else {
            setParams(http);
            result = http.get(getServerUrl() + "?mode=DELETE&token=" + uuid);
        }

        if (isSuccess(result)) {
            // Each success overwrites the preference: true after registering, false after
            // unregistering.
            GCMManager.setUse(mContext, isReg);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mContext.getString(R.string.gcm_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    
    protected void setParams(Http http){}
    
    protected String getServerUrl(){
        return "http://push.shop.example/device.html";
    }
    
    protected boolean isSuccess(String result){
        return result != null && result.equals("Success");
    }
}
