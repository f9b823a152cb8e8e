// Stand-in for Google Play services: no Google code. Written from what this app's code calls,
// not from Google's sources.
package com.google.android.gms.maps.model;

/** A marker icon; the stand-in draws nothing. */
public final class BitmapDescriptor {
}
