// Stand-in for Google Play services: no Google code. Written from what this app's code calls,
// not from Google's sources.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Camera moves; what is not named (zoom, tilt, bearing) stays as it was. */
public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(current -> position);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate(current ->
                new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate(current ->
                new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(current ->
                new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in width x height pixels
     * less padding on each side (a 256-pixel world at zoom 0, Mercator); tilt and bearing go to 0.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width,
            final int height, final int padding) {
        return new CameraUpdate(current -> {
            double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double latFraction = (mercatorY(bounds.northeast.latitude)
                    - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            double zoom = Math.min(
                    fitZoom(width - 2 * padding, lngFraction),
                    fitZoom(height - 2 * padding, latFraction));
            zoom = Math.max(0.0, Math.min(MAX_ZOOM, zoom));
            return new CameraPosition(bounds.getCenter(), (float) zoom, 0f, 0f);
        });
    }

    private static double mercatorY(double latitude) {
        double clamped = Math.max(-85.0, Math.min(85.0, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
    }

    private static double fitZoom(int pixels, double worldFraction) {
        if (worldFraction <= 0) {
            return MAX_ZOOM;
        }
        return Math.log(Math.max(1, pixels) / (256.0 * worldFraction)) / Math.log(2);
    }
}
