// Part of the Google Maps stand-in: the plain view of a SupportMapFragment; draws its GoogleMap (background grid, polylines, markers) and turns drags, pinches and taps into camera moves and clicks.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

final class MapSurface extends View {

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    MapSurface(Context context, final GoogleMap map) {
        super(context);
        this.map = map;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Only drag and pinch-zoom are recognised; Google Maps also handles rotate and tilt
        // gestures, which this view ignores.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return map.getUiSettings().isZoomGesturesEnabled();
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                map.gesture(0, 0, (float) (Math.log(detector.getScaleFactor()) / Math.log(2)));
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - downX, y - downY) > touchSlop) dragging = true;
                if (dragging && event.getPointerCount() == 1 && map.getUiSettings().isScrollGesturesEnabled()) {
                    map.gesture(lastX - x, lastY - y, 0);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!map.gestureEnd() && !dragging) map.tap(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                map.gestureEnd();
                break;
        }
        return true;
    }

    RectF markerBox(Marker marker, Projection projection) {
        PointF anchor = projection.toScreen(marker.getPosition());
        Bitmap bitmap = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
        float size = 20 * getResources().getDisplayMetrics().density;
        float width = bitmap != null ? bitmap.getWidth() : size;
        float height = bitmap != null ? bitmap.getHeight() : size;
        float left = anchor.x - width / 2;
        float top = anchor.y - height;
        return new RectF(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Projection projection = map.getProjection();
        boolean satellite = map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE;
        // A flat colour and a tile-sized grid take the place of map imagery, and every map type
        // other than satellite is drawn like normal, where Google Maps shows real map tiles.
        canvas.drawColor(satellite ? 0xff3a4a35 : 0xffebe7df);

        float tile = (float) (projection.worldSize() / Math.pow(2, Math.floor(map.getCameraPosition().zoom)));
        PointF origin = projection.toScreen(new LatLng(0, 0));
        float startX = origin.x % tile - tile;
        float startY = origin.y % tile - tile;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(satellite ? 0xff53654c : 0xffd5d0c3);
        for (float gx = startX; gx < getWidth(); gx += tile) canvas.drawLine(gx, 0, gx, getHeight(), paint);
        for (float gy = startY; gy < getHeight(); gy += tile) canvas.drawLine(0, gy, getWidth(), gy, paint);

        for (Polyline line : map.polylines) {
            List<LatLng> points = line.getPoints();
            if (points.isEmpty()) continue;
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                PointF p = projection.toScreen(points.get(i));
                if (i == 0) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(line.getWidth());
            paint.setColor(line.getColor());
            canvas.drawPath(path, paint);
            drawCap(canvas, line.getStartCap(), projection.toScreen(points.get(0)));
            drawCap(canvas, line.getEndCap(), projection.toScreen(points.get(points.size() - 1)));
        }

        for (Marker marker : map.markers) {
            RectF box = markerBox(marker, projection);
            PointF anchor = projection.toScreen(marker.getPosition());
            canvas.save();
            canvas.rotate(marker.getRotation(), anchor.x, anchor.y);
            paint.setStyle(Paint.Style.FILL);
            // A marker without an icon is drawn as a red oval rather than Google Maps' default
            // pin, and its flat flag and title play no part in drawing.
            paint.setColor(0xffea4335);
            paint.setAlpha(Math.round(255 * marker.getAlpha()));
            if (marker.getIcon() != null) canvas.drawBitmap(marker.getIcon().getBitmap(), null, box, paint);
            else canvas.drawOval(box, paint);
            canvas.restore();
        }
    }

    private void drawCap(Canvas canvas, Cap cap, PointF end) {
        // Only a CustomCap draws anything at a line end; any other Cap adds nothing to the stroke.
        if (cap instanceof CustomCap) {
            Bitmap bitmap = ((CustomCap) cap).bitmapDescriptor.getBitmap();
            paint.setAlpha(255);
            canvas.drawBitmap(bitmap, end.x - bitmap.getWidth() / 2f, end.y - bitmap.getHeight() / 2f, paint);
        }
    }
}
