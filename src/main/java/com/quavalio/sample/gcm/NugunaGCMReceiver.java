/*
 * Tells GCMBroadcastReceiver which service receives messages; the string must match
 * GCMIntentService's fully qualified class name.
 */
package com.quavalio.sample.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class NugunaGCMReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "com.quavalio.sample.gcm.GCMIntentService";
    }
}
