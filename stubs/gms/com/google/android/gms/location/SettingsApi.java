// Stand-in for Google Play services: no Google code. Written from what this app's code calls,
// not from Google's sources.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.Callable;

/**
 * The settings check: SUCCESS while the GPS provider is enabled, RESOLUTION_REQUIRED when it is
 * not (looked at when the result is delivered, on the main looper).
 */
public final class SettingsApi {
    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client,
            LocationSettingsRequest request) {
        return new PendingResult<>(new Callable<LocationSettingsResult>() {
            @Override
            public LocationSettingsResult call() {
                LocationManager manager = (LocationManager)
                        client.getContext().getSystemService(Context.LOCATION_SERVICE);
                // The request is ignored; Play services judges settings against its requests and
                // can also answer SETTINGS_CHANGE_UNAVAILABLE, which never comes from here.
                int code = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        ? LocationSettingsStatusCodes.SUCCESS
                        : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
                return new LocationSettingsResult(new Status(code), new LocationSettingsStates());
            }
        });
    }
}
