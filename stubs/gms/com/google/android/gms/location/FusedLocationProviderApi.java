// Stand-in for Google Play services: no Google code. Written from what this app's code calls,
// not from Google's sources.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Location updates from Android's LocationManager, GPS provider: every fix it reports (a test
 * gives them with Robolectric's ShadowLocationManager) goes to the listener on the main looper.
 * Needs the location permission, as on a phone (LocationManager throws SecurityException).
 */
public final class FusedLocationProviderApi {
    private final Map<LocationListener, Forwarder> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** A second request for the same listener replaces the first. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        // Runs whether or not client is connected; Play services throws IllegalStateException when
        // it is not.
        removeLocationUpdates(client, listener);
        LocationManager manager = (LocationManager)
                client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Forwarder forwarder = new Forwarder(manager, listener);
        // Zero time and distance pass every GPS fix; Play services paces updates by the request's
        // intervals.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, forwarder,
                Looper.getMainLooper());
        forwarders.put(listener, forwarder);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Forwarder forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            forwarder.manager.removeUpdates(forwarder);
        }
    }

    private static final class Forwarder implements android.location.LocationListener {
        final LocationManager manager;
        final LocationListener listener;

        Forwarder(LocationManager manager, LocationListener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }
    }
}
