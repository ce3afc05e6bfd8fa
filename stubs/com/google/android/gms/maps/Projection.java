// Stand-in for Google Maps' Projection: Web Mercator conversion between screen pixels and LatLng for the camera at the time it was taken.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final double targetX;
    private final double targetY;
    private final double worldSize;
    final float centreX;
    final float centreY;

    Projection(LatLng target, float zoom, float density, float centreX, float centreY) {
        this.targetX = mercatorX(target.longitude);
        this.targetY = mercatorY(target.latitude);
        this.worldSize = 256.0 * density * Math.pow(2, zoom);
        this.centreX = centreX;
        this.centreY = centreY;
    }

    /**
     * The only public conversion in this stub; Google Maps' Projection also offers
     * toScreenLocation and getVisibleRegion, which are absent here.
     */
    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double x, double y) {
        double mx = targetX + (x - centreX) / worldSize;
        double my = targetY + (y - centreY) / worldSize;
        return fromMercator(mx - Math.floor(mx), Math.max(0, Math.min(1, my)));
    }

    PointF toScreen(LatLng location) {
        double dx = mercatorX(location.longitude) - targetX;
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        double dy = mercatorY(location.latitude) - targetY;
        return new PointF((float) (centreX + dx * worldSize), (float) (centreY + dy * worldSize));
    }

    double worldSize() {
        return worldSize;
    }

    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double mercatorY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromMercator(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }
}
