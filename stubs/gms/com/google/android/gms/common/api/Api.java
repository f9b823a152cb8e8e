// Stand-in for Google Play services: no Google code. Written from what this app's code calls,
// not from Google's sources.
package com.google.android.gms.common.api;

/** Names an API handed to GoogleApiClient.Builder.addApi (only LocationServices.API here). */
public final class Api {
}
