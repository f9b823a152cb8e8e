// Stand-in for Google Play services: no Google code. Written from what this app's code calls,
// not from Google's sources.
package com.google.android.gms.maps.model;

/** The box around some points; only handed to CameraUpdateFactory, so the points are not kept. */
public final class LatLngBounds {
    public static final class Builder {
        public Builder include(LatLng point) {
            return this;
        }

        /**
         * Builds even with no points; Play services throws IllegalStateException then.
         */
        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
