// Stand-in for Google Play services: no Google code. Written from what this app's code calls,
// not from Google's sources.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

/** A status code (see LocationSettingsStatusCodes). */
public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    /**
     * On a phone this would show the system dialog that turns location on. The stand-in has no
     * such dialog: it starts nothing, and no result comes back for requestCode.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
    }
}
