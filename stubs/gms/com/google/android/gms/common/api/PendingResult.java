// Stand-in for Google Play services: no Google code. Written from what this app's code calls,
// not from Google's sources.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * A result still to come. The stand-in works the result out when it delivers it: on the main
 * looper, after setResultCallback has returned.
 */
public final class PendingResult<R extends Result> {
    private final Callable<R> work;

    public PendingResult(Callable<R> work) {
        this.work = work;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                R result;
                try {
                    result = work.call();
                } catch (Exception e) {
                    // Failures throw on the main looper; Play services reports them through the
                    // result's Status instead.
                    throw new RuntimeException(e);
                }
                callback.onResult(result);
            }
        });
    }
}
