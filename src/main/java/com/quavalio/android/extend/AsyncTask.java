/*
 * Adds one launch method to the platform AsyncTask that runs tasks on the shared thread pool
 * wherever the platform allows choosing an executor.
 */
package com.quavalio.android.extend;

import android.annotation.TargetApi;
import android.os.Build;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
    @TargetApi(11)
    public final android.os.AsyncTask<Params, Progress, Result> executeOnThreadPool(Params... params) {
        // Below Honeycomb, executeOnExecutor is absent, so plain execute is used.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? executeOnExecutor(THREAD_POOL_EXECUTOR, params) : execute(params);
    }
}
