// Stand-in for Google Play services: no Google code. Written from what this app's code calls,
// not from Google's sources.
package com.google.android.gms.location;

/** Handed out with a LocationSettingsResult; the callers read nothing from it. */
public final class LocationSettingsStates {
}
