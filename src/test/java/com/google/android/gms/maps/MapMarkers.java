package com.google.android.gms.maps;

/** Reads the Google Maps stand-in: the markers on a map. */
public final class MapMarkers {

    public static int count(GoogleMap map) {
        return map.markers.size();
    }
}
