/*
 * Full-screen map on which the user drags the map under a fixed marker to choose a place. The
 * launcher passes an address, coordinates and a search type; once the map is ready, these set the
 * marker, the coloured dot and the starting position. Each time the centre settles, the address is
 * cleared and a reverse-geocoding lookup is posted, and its answer is kept only if it matches the
 * current centre. OK hands the address and coordinates back as the activity result, but only while
 * an address is present.
 */
package com.fenrelin.mapPicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.fenrelin.AppController;
import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.utils.googleApi.GoogleApiUtil;
import com.fenrelin.widgets.DragPlacePicker;
import com.fenrelin.widgets.FontTextView;
import com.transitionseverywhere.ChangeText;
import com.transitionseverywhere.TransitionManager;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class MapPickerAct extends BaseActivity implements View.OnClickListener {

    private String addressStr;
    /**
     * The centre the user last settled on; its exact string form is what a geocoding answer must
     * match.
     */
    private LatLng selectedLatLng;
    private GoogleApiUtil googleApiUtil;
    private Handler handler = new Handler();
    /**
     * Reused for every lookup; see decodeCoordinatesToAddress.
     */
    private Runnable runnable;
    private FontTextView addressTv;
    private CardView pickUpCv;
    private MaterialProgressBar progressBar;
    /**
     * Only the address and its coordinates are read; an answer for an earlier centre is dropped.
     * On failure the progress bar stays visible and addressStr stays empty, so OK keeps refusing.
     */
    private CallBack<String[]> addressCallback = new CallBack<String[]>() {
        @Override
        public void success(String[] result) {
            // Stale-answer check: result[3] and result[4] must equal String.valueOf of the current
            // centre. If the centre's latitude is 12.5, the answer must carry "12.5" exactly;
            // otherwise it belongs to an earlier position and is ignored.
            if (!result[3].equals(String.valueOf(selectedLatLng.latitude))
                    || !result[4].equals(String.valueOf(selectedLatLng.longitude)))
                return;
            addressStr = result[0];
            updateAddress(addressStr);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void responseFailure(String[] result) {
        }

        @Override
        public void connectionFailure(Throwable t) {
        }
    };


    private void updateAddress(String address){
        // Fade the old text out and the new one in
        TransitionManager.beginDelayedTransition(pickUpCv,
                new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN));

        addressTv.setText(address);

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_map_picker);
        addressTv=findViewById(R.id.tv_pick_lbl);
        pickUpCv=findViewById(R.id.cv_pick_up);
        final DragPlacePicker placePicker = findViewById(R.id.mp_picker);
        progressBar=findViewById(R.id.mpb_bar);
        findViewById(R.id.cv_ok).setOnClickListener(this);
        ImageView ivBack= findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        if (AppController.getInstance().isArabic())
            ivBack.setRotation(0);
        placePicker.startMapInit(this, new DragPlacePicker.CoordinateListener() {
            @Override
            public void startedMove() {
            }

            @Override
            public void stopMoving() {
            }

            @Override
            public void centerLocation(LatLng cordinate) {
                // Clearing addressStr first means OK shows the info toast until the lookup for
                // this centre succeeds.
                progressBar.setVisibility(View.VISIBLE);
                updateAddress(getString(R.string.fetching_address));
                addressStr="";
                selectedLatLng = cordinate;
                decodeCoordinatesToAddress(cordinate.latitude, cordinate.longitude);
            }

            @Override
            public void mapInitialized(GoogleMap googleMap) {
                Intent intent = getIntent();
                addressStr=intent.getStringExtra("address");
                // Any search type other than Constants.PICK_UP gets the drop marker and red dot; a
                // missing extra reads as 1.
                int searchType=intent.getIntExtra("searchtype",1);
                placePicker.updateMarker(searchType==Constants.PICK_UP?R.drawable.ic_pick_man:R.drawable.ic_drop_blue_man);
                selectedLatLng =intent.getParcelableExtra("latlng");
                updateAddress(addressStr);
                addressTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        AppCompatResources.getDrawable(MapPickerAct.this, searchType == Constants.PICK_UP ? R.drawable.circle_green
                                : R.drawable.circle_red), null, null, null);
                // Until a centre change clears it, the passed address stays in addressStr, so OK
                // can return it unchanged.
                placePicker.updateLatLng(selectedLatLng);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.cv_ok:
                // A null or empty address, as while a lookup is in flight or when none was passed
                // in, is refused with a toast.
                if (TextUtils.isEmpty(addressStr)) {
                    ViewUtils.showToast(this, getString(R.string.info_map_picker));
                } else {
                    // Reuses the launching intent, so its searchtype extra also goes back to the
                    // caller along with the updated address and coordinates.
                    Intent intent = getIntent();
                    intent.putExtra("address", addressStr);
                    intent.putExtra("latlng", selectedLatLng);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }
                break;
        }
    }

    /**
     * Same pattern as the model's lookup: removeCallbacks drops a lookup still waiting in the
     * queue, so when the centre changes quickly only the last one is decoded.
     */
    public void decodeCoordinatesToAddress(double lat, double lng) {
        {
            if (googleApiUtil == null)
                googleApiUtil = new GoogleApiUtil();
            if (runnable == null)
                runnable = new Runnable(this);
            handler.removeCallbacks(runnable);
            runnable.listener = addressCallback;
            runnable.lat = lat;
            runnable.lng = lng;
            handler.post(runnable);
        }

    }

    /**
     * starting this activity
     *
     * @param address  address
     * @param activity host activity
     */
    public static void startActivity(String address, LatLng latLng, Activity activity,
                                     int searchType) {
        // The result comes back to the caller's onActivityResult under
        // Constants.REQUEST_MAP_PICKER.
        Intent intent = new Intent(activity, MapPickerAct.class);
        intent.putExtra("address", address);
        intent.putExtra("latlng", latLng);
        intent.putExtra("searchtype", searchType);
        activity.startActivityForResult(intent, Constants.REQUEST_MAP_PICKER);
    }

    // Posted to the handler to look up the address of the given coordinates
    private class Runnable implements java.lang.Runnable {
        Context context;
        CallBack<String[]> listener;
        double lat, lng;

        Runnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Runs on the handler's looper thread; the listener here is addressCallback.
            googleApiUtil.geoCoderToAdressInit(context.getApplicationContext(), listener,
                    lat, lng,false);
        }
    }

}
