// Stand-in for Google Play services: no Google code. Written from what this app's code calls,
// not from Google's sources.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a GoogleMap (made by GoogleMap.addMarker). One info window is open at a time on a
 * map: showing this marker's closes the one open before.
 */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final List<Marker> markersOfMap;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> markersOfMap) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.markersOfMap = markersOfMap;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The icon given in MarkerOptions (null: the default pin). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        for (Marker other : markersOfMap) {
            other.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
