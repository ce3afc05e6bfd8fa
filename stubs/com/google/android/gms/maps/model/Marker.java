// Stand-in for Google Maps' Marker: a marker kept in its map's marker list; changes redraw the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final Runnable redraw;
    private final BitmapDescriptor icon;
    private LatLng position;
    private boolean flat;
    private String title;
    private float rotation;
    private float alpha = 1f;

    public Marker(MarkerOptions options, List<Marker> owner, Runnable redraw) {
        if (options.position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.owner = owner;
        this.redraw = redraw;
        position = options.position;
        icon = options.icon;
        flat = options.flat;
        title = options.title;
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw.run();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        redraw.run();
    }

    /**
     * Only stores the flag and nothing reads it, unlike Google Maps, where a flat marker lies
     * against the map.
     */
    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        redraw.run();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
