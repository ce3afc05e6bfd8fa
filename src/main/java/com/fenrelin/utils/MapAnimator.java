/*
 * Keeps one shared instance whose only map state is routePolyline: drawRoute replaces it and
 * clearPolyline removes it, so every caller works on the same route. decodePolyline turns an
 * encoded route string into the point list that drawRoute draws. The three marker methods each run
 * a 1000 ms ValueAnimator that slides a marker to a new spot, fades it in, or fades it out and
 * then removes it from the map.
 */
package com.fenrelin.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared map helper: draws the trip route, decodes Google encoded polylines and animates markers.
 */
public class MapAnimator {

    private static final int MARKER_ANIM_MS = 1000;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MapAnimator mapAnimator;
    private Polyline routePolyline;

    public static MapAnimator getInstance() {
        if (mapAnimator == null)
            mapAnimator = new MapAnimator();
        return mapAnimator;
    }

    public void clearPolyline() {
        if (routePolyline != null) {
            routePolyline.remove();
            // Nulling the reference makes a second call a no-op instead of removing twice.
            routePolyline = null;
        }
    }

    /**
     * Decodes a Google encoded polyline: per point, the latitude and longitude deltas in 1e-5
     * degrees, zig-zag signed, in 5-bit chunks offset by 63. Returns null for malformed text.
     */
    public List<LatLng> decodePolyline(String encoded) {
        if (encoded == null)
            return null;
        List<LatLng> points = new ArrayList<>();
        // lat and lng are running totals in 1e-5 degrees; each point's values are deltas from the
        // previous point.
        int index = 0, lat = 0, lng = 0;
        try {
            while (index < encoded.length()) {
                int[] delta = new int[2];
                for (int i = 0; i < 2; i++) {
                    int result = 0, shift = 0, b;
                    do {
                        // Each character holds 5 value bits plus the continuation bit 0x20; for
                        // example "A@" reads 'A' as b=2 (result 2, delta +1) and '@' as b=1 (odd,
                        // so ~0 = -1), giving one point at (0.00001, -0.00001).
                        b = encoded.charAt(index++) - 63;
                        result |= (b & 0x1f) << shift;
                        shift += 5;
                    } while (b >= 0x20);
                    // A set low bit means negative: ~(result >> 1) maps 1 to -1 and 3 to -2.
                    delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
                }
                lat += delta[0];
                lng += delta[1];
                points.add(new LatLng(lat / 1e5, lng / 1e5));
            }
        } catch (StringIndexOutOfBoundsException e) {
            // Only text that ends in the middle of a value lands here; an empty string returns an
            // empty list.
            return null;
        }
        return points;
    }

    /**
     * Draws the path with the given caps, replacing the route drawn before.
     */
    public void drawRoute(GoogleMap map, LatLng origin, LatLng destination, List<LatLng> path, Cap startCap, Cap endCap) {
        // Removing first keeps a single route on the map; otherwise the old line would stay with
        // no reference left to remove it.
        clearPolyline();
        routePolyline = map.addPolyline(new PolylineOptions()
                .addAll(path)
                .width(8)
                .color(Color.BLACK)
                .startCap(startCap)
                .endCap(endCap));
    }

    /**
     * Moves the marker smoothly to the new position and turns it to the given rotation. A null
     * marker is ignored.
     */
    public void animateMarker(final Marker marker, final LatLng to, float rotation) {
        if (marker == null)
            return;
        final LatLng from = marker.getPosition();
        // Rotation is applied at once; only the position is interpolated.
        marker.setRotation(rotation);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(MARKER_ANIM_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                // Linear blend: from (10, 20) to (12, 20) at fraction 0.5 gives (11, 20).
                marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                        from.longitude + (to.longitude - from.longitude) * f));
            }
        });
        animator.start();
    }

    public void addMarkerAnimate(final Marker marker) {
        // Hidden before the first frame so the marker does not flash at full opacity.
        marker.setAlpha(0);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(MARKER_ANIM_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                marker.setAlpha((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void removeMarkerWithAnimation(final Marker marker) {
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(MARKER_ANIM_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                marker.setAlpha((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal waits for the fade to finish, so the marker stays on the map until then.
                marker.remove();
            }
        });
        animator.start();
    }
}
