/*
 * Lets the user pick a place by panning a Google Map under a fixed pin image and reports that
 * place through CoordinateListener. startMapInit inflates the views and requests the map; every
 * other method that touches the marker views needs it to have run first, and map calls do nothing
 * until the map is ready. Touch dispatch and the camera listeners share isMapDragging: the first
 * gesture move reports startedMove, and lifting the finger makes the next camera idle report
 * stopMoving and the coordinate under the pin. Scroll and zoom gestures are locked for the airport
 * side of an airport trip and while a trip is in progress.
 */
package com.fenrelin.widgets;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.fenrelin.R;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.Logger;
import com.fenrelin.utils.Utils;
import com.fenrelin.utils.ViewUtils;
import com.transitionseverywhere.ChangeText;
import com.transitionseverywhere.TransitionManager;

public class MapPlacePicker extends FrameLayout {

    private GoogleMap map;
    private CoordinateListener listener;
    private ImageView marker;
    /**
     * Tells which pin is active, set by dropMarker and pickUpMarker. updateTimePicker compares it
     * with the airport type, and updateDurtion uses it to decide whether the duration shows.
     */
    private int selectedPickType = Constants.PICK_UP;
    private LatLng latLng;
    private FontTextView durationTv;
    private int selctedTimeType;
    private int selectedAirportType;
    private FrameLayout mapLay;
    /**
     * True from the first gesture move or finger-up until the camera idle that reports the centre.
     * updateLatLng and each new finger-down clear it.
     */
    private boolean isMapDragging = false;
    /**
     * While true, touching a locked map shows no airport warning.
     */
    private boolean isTripInProgress;

    public MapPlacePicker(@NonNull Context context) {
        super(context);
    }

    public MapPlacePicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MapPlacePicker(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Before the map is ready setMapScroll does nothing, but the stored values are checked again
     * by dropMarker and pickUpMarker.
     */
    public void updateTimePicker(int selctedTimeType, int selectedAirportType) {
        // This checks the incoming values, before they are stored. Scrolling is locked while the
        // active marker is the airport side of an airport trip, and unlocked otherwise.
        if (selctedTimeType == Constants.TIME_AIRPORT && selectedPickType == selectedAirportType) setMapScroll(false);
        else setMapScroll(true);

        this.selctedTimeType = selctedTimeType;
        this.selectedAirportType = selectedAirportType;
    }


    /**
     * Needs startMapInit to have run, since both views are null until then.
     */
    public void hideMarker() {
         durationTv.setVisibility(View.GONE);
         marker.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The warning needs a ready map with scrolling locked, an airport time type and no
                // trip in progress. The listener comes from startMapInit.
                if (map != null && !map.getUiSettings().isScrollGesturesEnabled() && selctedTimeType == Constants.TIME_AIRPORT && !isTripInProgress) {
                    listener.showAirportWarning();
                }
                // Each touch starts unflagged, so a drag after a tap that moved nothing still
                // reports startedMove.
                isMapDragging = false;
                Logger.i("ACTION_DOWN");

                break;
            case MotionEvent.ACTION_MOVE:
                Logger.i("ACTION_MOVE");
                break;
            case MotionEvent.ACTION_UP:
                // Setting the flag on finger-up makes the next camera idle, including after a
                // fling, report the centre. The flag is cleared on the next finger-down, in
                // onCameraIdle and in updateLatLng.
                isMapDragging = true;
                Logger.i("ACTION_UP");
                break;
            case MotionEvent.ACTION_CANCEL:
                Logger.i("ACTION_CANCEL");
                break;
        }
        // The switch only watches events, so the map still gets every gesture.
        return super.dispatchTouchEvent(ev);
    }

    public void startMapInit(final AppCompatActivity activity, final CoordinateListener listener) {

        try {
            this.listener = listener;

            // The view is inflated without attaching and then added, so this FrameLayout is its
            // parent.
            View view = LayoutInflater.from(activity).inflate(R.layout.map_place_picker, this, false);
            this.addView(view);

            marker = view.findViewById(R.id.iv_marker);
            durationTv = view.findViewById(R.id.iv_dur);
            mapLay = view.findViewById(R.id.la_fr_picker);

            MapsInitializer.initialize(activity);
            // The fragment is looked up by id in the activity's fragment manager. If the lookup or
            // any later step throws, the catch below only prints the trace.
            SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    map = googleMap;

                    map.setMapStyle(ViewUtils.getMapStyle(activity));

                    // The listener gets the map before padding, listeners and gesture settings are
                    // applied here.
                    listener.mapIntialized(map);

                    // Returning true uses up marker taps, so the map skips its default tap
                    // handling.
                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            return true;
                        }
                    });

                    int paddingLeft = (int) Utils.convertDpToPixel(0, getContext());
                    int paddingTop = (int) Utils.convertDpToPixel(0, getContext());
                    int paddingRight = (int) Utils.convertDpToPixel(0, getContext());
                    // Only the bottom is padded, by 258 dp, which moves the map's effective
                    // centre, and so animated camera targets, above that strip.
                    int paddingBottom = (int) Utils.convertDpToPixel(258, getContext());

                    map.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                    map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                        @Override
                        public void onCameraMoveStarted(int reason) {
                            // Only user gestures count. The animation started by updateLatLng has
                            // another reason and clears the flag first, so it reports neither
                            // start nor centre.
                            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                                if (!isMapDragging) {
                                    listener.startedMove();
                                }
                                isMapDragging = true;
                            }

                            Logger.e("Map", "onCameraMoveStarted: " + reason);
                        }
                    });

                    map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {

                            Logger.e("Map", "onCameraMove");
                        }
                    });

                    map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                        @Override
                        public void onCameraIdle() {
                            // Reports only when a drag or finger-up set the flag, and clears it so
                            // a single idle reports once.
                            if (isMapDragging) {
                                listener.stopMoving();
                                isMapDragging = false;
                                LatLng latLng = getCenterLatlng();
                                listener.centerLocation(latLng);

                                Logger.i("ACTION_UP: " + latLng);
                            }

                            Logger.e("Map", "onCameraIdle");
                        }
                    });

                    UiSettings mapSettings = map.getUiSettings();
                    mapSettings.setTiltGesturesEnabled(false);
                    mapSettings.setRotateGesturesEnabled(false);
                    mapSettings.setMapToolbarEnabled(false);
                    mapSettings.setRotateGesturesEnabled(false);
                    mapSettings.setCompassEnabled(false);

                    // Applies any place given through updateLatLng before the map was ready.
                    updateLatLng(latLng);

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * When true, the pin becomes the passenger image, the duration hides and gestures lock. When
     * false, gestures only unlock and the pin image stays as it was.
     */
    public void updateTripCancelView(boolean isTripInProgress) {
        this.isTripInProgress = isTripInProgress;

        if (isTripInProgress) {
            durationTv.setVisibility(View.GONE);
            marker.setImageResource(R.drawable.ic_pick_man);
            setMapScroll(false);

        } else {
            setMapScroll(true);

        }


    }

    public void updateDurtion(String dur) {
        // The out-in ChangeText transition animates the new text inside mapLay.
        TransitionManager.beginDelayedTransition(mapLay, new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN));
        // Only the pickup pin shows a duration. With the drop pin active the text is updated but
        // stays hidden.
        durationTv.setVisibility(selectedPickType == Constants.PICK_UP ? View.VISIBLE : View.GONE);
        durationTv.setText(dur);
    }

    public void dropMarker(LatLng latLng) {
        marker.setImageResource(R.drawable.ic_drop_blue_man);
        // A null place leaves the stored place and camera unchanged.
        if (latLng != null) updateLatLng(latLng);
        marker.setVisibility(View.VISIBLE);
        durationTv.setVisibility(View.GONE);
        selectedPickType = Constants.DROP;

        // The drop pin locks gestures only for an airport drop.
        if (selctedTimeType == Constants.TIME_AIRPORT && selectedAirportType == Constants.TIME_AIRPORT_DROP) setMapScroll(false);
        else setMapScroll(true);
    }

    public void pickUpMarker(LatLng latLng) {
        marker.setImageResource(R.drawable.ic_man_flag);
        marker.setVisibility(View.VISIBLE);
        // Not null-checked. A null place is stored, and updateLatLng then returns without moving
        // the camera.
        updateLatLng(latLng);
        durationTv.setVisibility(View.VISIBLE);
        selectedPickType = Constants.PICK_UP;

        // The pickup pin locks gestures only for an airport pickup.
        if (selctedTimeType == Constants.TIME_AIRPORT && selectedAirportType == Constants.TIME_AIRPORT_PICK) setMapScroll(false);
        else setMapScroll(true);
    }


    /**
     * Scroll and zoom always change together. Before the map is ready the call has no effect.
     */
    private void setMapScroll(boolean enable) {
        if (map != null) {
            map.getUiSettings().setZoomGesturesEnabled(enable);
            map.getUiSettings().setScrollGesturesEnabled(enable);
        }
    }


    /**
     * Called only from the camera idle listener, so map is set by then.
     */
    private LatLng getCenterLatlng() {
        int coordinates[] = new int[2];
        marker.getLocationInWindow(coordinates);

        Logger.e("X:" + coordinates[0] + ", Y:" + coordinates[1] +
                ", H:" + marker.getHeight() + ", W:" + marker.getWidth() +
                ", T:" + marker.getTop() + ", B:" + marker.getBottom() +
                ", L:" + marker.getLeft() + ", R:" + marker.getRight());
        int padd = (int) Utils.convertDpToPixel(12, getContext());
        // The point is the pin's bottom tip, with x moved 12 dp left of its centre and both values
        // taken relative to its parent. Example: left 500, width 100 and 12 dp = 24 px at density
        // 2 give x = 500 + 50 - 24 = 526.
        Point point = new Point(marker.getLeft() + marker.getWidth() / 2 - padd, marker.getBottom());
        return map.getProjection().fromScreenLocation(point);
    }

    public void updateLatLng(LatLng latLng) {
        // Clears the flag first, so the idle that follows this animation reports no centre.
        isMapDragging = false;
        this.latLng = latLng;
        // The place is kept even without a map, so onMapReady can apply it later.
        if (map == null || this.latLng == null) return;
        // Move camera
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(this.latLng, 16));
    }


    /**
     * Gets map readiness, drag start and stop, the picked centre and the airport warning, each
     * called on the map or touch callbacks above.
     */
    public interface CoordinateListener {
        void mapIntialized(GoogleMap map);

        void startedMove();

        void stopMoving();

        void centerLocation(LatLng latLng);

        void showAirportWarning();

    }

    /**
     * True once onMapReady has stored the map.
     */
    public boolean isMapInitalized() {
        return map != null;
    }
}
