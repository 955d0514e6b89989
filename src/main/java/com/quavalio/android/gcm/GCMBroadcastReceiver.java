/*
 * Points the GCM library's receiver at a GCMIntentService class in the app package's gcm
 * subpackage.
 */
package com.quavalio.android.gcm;

import android.content.Context;

public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        // For example, package "a.b" gives "a.b.gcm.GCMIntentService".
        return context.getPackageName() + ".gcm.GCMIntentService";
    }
}
