// Stand-in for Google Play services: no Google code. Written from what this app's code calls,
// not from Google's sources.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_BLUE = 240.0f;
    public static final float HUE_MAGENTA = 300.0f;

    private BitmapDescriptorFactory() {
    }

    /** The standard pin in the given colour. */
    public static BitmapDescriptor defaultMarker(float hue) {
        // Takes any hue; Play services throws IllegalArgumentException for hues outside [0, 360).
        return new BitmapDescriptor();
    }
}
