// Stand-in for Google Play services: no Google code. Written from what this app's code calls,
// not from Google's sources.
package com.google.android.gms.maps;

/** A camera move made by CameraUpdateFactory; the stand-in draws nothing, so it moves nothing. */
public final class CameraUpdate {
    CameraUpdate() {
    }
}
