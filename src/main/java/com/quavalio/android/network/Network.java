/*
 * Reads the active network once, when the object is built, and answers every later call from that
 * snapshot, so a change in connectivity needs a new instance. Wi-Fi and mobile map to constants,
 * with mobile counted as 4G only when the subtype name is "lte" in any case.
 */
package com.quavalio.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {
    public static final int NOT_CONNECTED = 0;
    public static final int WIFI = 1;
    public static final int MOBILE_3G = 2;
    public static final int MOBILE_4G = 3;
    private NetworkInfo mNetworkInfo;

    public Network(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active; both methods treat that as
        // not connected.
        mNetworkInfo = cm.getActiveNetworkInfo();
    }

    public boolean isAvailable() {
        return mNetworkInfo != null && mNetworkInfo.isConnected() && mNetworkInfo.isAvailable();
    }

    public int getType() {
        if (mNetworkInfo != null) {
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return WIFI;
            } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return mNetworkInfo.getSubtypeName().equalsIgnoreCase("lte") ? MOBILE_4G : MOBILE_3G;
            }
        }
        return NOT_CONNECTED;
    }
}
