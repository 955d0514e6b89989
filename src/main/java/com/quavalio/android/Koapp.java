/*
 * Reports the running app to a remote status endpoint and acts on the version data in the reply.
 * It also starts crash reporting, Flurry sessions and CatchExceptionService, but only when
 * Config.DEBUG is false. sendLog builds a device id from the IMEI, else from a MAC id cached
 * through Prefs, else from the live MAC address. It sends the app id, device id and model as an
 * HTTP GET query. When Util.compareVer flags the returned version against the installed one, the
 * user sees a toast, the store page may open and the optional listener is told.
 */
package com.quavalio.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;
import com.quavalio.android.http.Http;
import com.quavalio.android.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Koapp {
    
    /**
     * Preference key that caches the prefixed MAC id, so later calls reuse the stored id before
     * trying the live MAC lookup.
     */
    private static final String MAC_ADDRESS_PREF = "MAC_ADDRESS_PREF";
    private static final String LOG_URL = "https://appupdate.example/mobile/status.html";
    
    /**
     * Callback for callers that want the version result as well as the toast; it fires only after
     * compareVer has flagged an update.
     */
    public interface OnVersionChangeListener {
        public void onUpdate(String currentVer, String updateVer, boolean isForceUpdate);
    }

    public static void sendLog(final Context context, String appId) {
        // Passing null means no listener is called; the toast and the store redirect still happen.
        sendLog(context, appId, null);
    }

    /**
     * 앱 정보(앱 아이디, 단말 아이디, 모델)를 전송하고 새 버전이 있으면 알림
     * @param context
     * @param appId
     * @param onVersionChangeListener
     */
    public static void sendLog(final Context context, String appId, final OnVersionChangeListener onVersionChangeListener) {

        Util.checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
        Util.checkPermission(context, Manifest.permission.READ_PHONE_STATE);

        // IMEI가 없으면 저장된 MAC 주소, 그것도 없으면 현재 MAC 주소를 사용
        String deviceId = DeviceUtils.getImei(context);
        // An IMEI gets the IMEI_ prefix. The cached value is used as stored because it already
        // carries the MAC_ prefix. With no IMEI, no cache and no MAC, deviceId stays null or empty
        // and nothing is cached.
        if(deviceId == null || deviceId.equals("")) {
            String macPref = Prefs.getStringPref(context, MAC_ADDRESS_PREF);
            if(!macPref.equals("")) {
                deviceId = macPref;
            } else {
                String mac = DeviceUtils.getMacAddress(context);
                if(mac != null && !mac.equals("")) {
                    deviceId = "MAC_"+mac;
                    Prefs.setPref(context, MAC_ADDRESS_PREF, deviceId);
                }
            }
        } else {
            deviceId = "IMEI_"+deviceId;
        }

        // Each value is encoded here, so a "&" or "=" in it stays inside the value.
        String queryString = "?app=" + Uri.encode(appId) + "&id="+Uri.encode(deviceId)+"&model=" + Uri.encode(DeviceUtils.getDeviceModel());
        Http http = new Http().setUsingEncoding(false);
        // The reply arrives in onPostExecute; a null content skips all version handling.
        http.getTask(LOG_URL + queryString, new Http.HttpTaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(String content) {
                if(content != null) {
                    try {
                        JSONObject json = new JSONObject(content);
                        if(json.has("ver") && !json.getString("ver").equals("")) {
                            String lastVersion, forceVersion, currentVersion;
                            // mver is read before any comparison, so a reply with ver but no mver
                            // throws JSONException and nothing is shown.
                            forceVersion = json.getString("mver");
                            lastVersion = json.getString("ver");
                            currentVersion = SystemUtil.getVersion(context);
                            if(Util.compareVer(lastVersion, currentVersion)) {
                                Toast.makeText(context, context.getString(R.string.update_msg) + "(v"+lastVersion+")", Toast.LENGTH_SHORT).show();
                                // Force update applies the same comparison to mver; when it
                                // reports true, the package's store page opens after the toast.
                                boolean isForceUpdate = Util.compareVer(forceVersion, currentVersion);
                                if(isForceUpdate) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                                }
                                // The listener gets the current version, the offered version and
                                // the force flag, after the toast and any store redirect.
                                if(onVersionChangeListener != null) onVersionChangeListener.onUpdate(currentVersion, lastVersion, isForceUpdate);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 크리티시즘 사용
     * @param context
     * @param appKey
     */
    public static void crittercism(Context context, String appKey) {
        // 실제 서버에만 반영됨
        if (Config.DEBUG == false) {
            Crittercism.init(context.getApplicationContext(), appKey);
        }
    }

    /**
     * 플러리 사용
     * @param context
     * @param appId
     */
    public static void flurryStart(Context context, String appId) {
        // 실제 서버에만 반영됨
        if (Config.DEBUG == false) {
            FlurryAgent.onStartSession(context.getApplicationContext(), appId);
        }
    }

    /**
     * 플러리 사용
     * @param context
     * @param appId
     * @param id(사용자 아이디)
     */
    public static void flurryStart(Context context, String appId, String id) {
        // 실제 서버에만 반영됨
        if (Config.DEBUG == false) {
            // A null or empty id is skipped, and the id is set before the session is started.
            if (id != null && !id.equals("")) FlurryAgent.setUserId(id);
            flurryStart(context, appId);
        }
    }

    /**
     * 플러리 종료
     * @param context
     */
    public static void flurryEnd(Context context) {
        // 실제 서버에만 반영됨
        if (Config.DEBUG == false) {
            FlurryAgent.onEndSession(context.getApplicationContext());
        }
    }

    /**
     * 예외 처리 서비스를 실행
     * @param context
     */
    public static void catchExceptionService(Context context) {
        // Like the analytics hooks, the service starts only when Config.DEBUG is false.
        if (Config.DEBUG == false) {
            context.startService(new Intent(context, CatchExceptionService.class));
        }
    }
    
}
