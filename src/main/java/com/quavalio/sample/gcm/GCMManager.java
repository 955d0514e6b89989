/*
 * Wraps GCMRegistrar registration behind a stored on/off preference and a network check. reg runs
 * only while the preference allows push, which is true when it was never set. unreg ignores the
 * preference. setUse and getUse read and write that same preference.
 */
package com.quavalio.sample.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.quavalio.android.Prefs;
import com.quavalio.android.network.Network;

public class GCMManager {

    public static final String PUSH_STATE_PREF = "PUSH_STATE_PREF";
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static void reg(Context context) {
        reg(context, SENDER_ID);
    }

    /**
     * @param senderId GCM sender id
     */
    public static void reg(Context context, String senderId) {
        // checkDevice and checkManifest run before any network test, so they run even when
        // offline.
        if (Prefs.getBooleanPref(context, PUSH_STATE_PREF, true)) {
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);

            // Without network, the call returns without registering and without retrying.
            if (new Network(context).isAvailable()) {
                GCMRegistrar.register(context, senderId);
            }
        }
    }

    /**
     * Unlike reg, unregistering does not check PUSH_STATE_PREF.
     */
    public static void unreg(Context context) {
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);

        if (new Network(context).isAvailable()) {
            GCMRegistrar.unregister(context);
        }
    }

    public static String getId(Context context) {
        return GCMRegistrar.getRegistrationId(context);
    }

    public static void setUse(Context context, boolean use) {
        Prefs.setPref(context, PUSH_STATE_PREF, use);
    }

    public static boolean getUse(Context context) {
        return Prefs.getBooleanPref(context, PUSH_STATE_PREF);
    }

}
