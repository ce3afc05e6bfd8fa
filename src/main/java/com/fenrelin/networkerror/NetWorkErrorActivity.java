/*
 * Blocks the app with an offline screen until connectivity returns, polling every few seconds and
 * finishing itself once the device is online. While shown it tries to get a location fix so that,
 * if a support number is stored in the session, the user can tap a row to open an SMS app with a
 * cab request carrying their coordinates. Location work goes through EasyPermissions: without
 * permission it asks, and the annotated method runs again after a grant. The poll and location
 * updates are both stopped in onDestroy.
 */
package com.fenrelin.networkerror;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.fenrelin.AppController;
import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.LocationManager;
import com.fenrelin.utils.Logger;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.widgets.CompactDialog;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class NetWorkErrorActivity extends BaseActivity {


    private LocationManager locationManager;
    /**
     * Placeholder put into the SMS until a location fix replaces it, so a tap before any fix sends
     * this text.
     */
    private String currentLatLng = "Mention location here";
    private String strMessage;

    /**
     * Created while the activity is built on the main thread, so the poll runs on the main thread.
     */
    Handler handler = new Handler();
    // Polls connectivity every 3 seconds and closes this screen once online again
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (AppController.isOnline(NetWorkErrorActivity.this)) {
                handler.removeCallbacks(this);
                finish();
            } else {
                // Removing before reposting keeps at most one pending poll, even if run was also
                // posted elsewhere.
                handler.removeCallbacks(this);
                handler.postDelayed(runnable,3*1000);
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_network_error);
        LinearLayout linearLayout = findViewById(R.id.ll_offlineBook);
        // The first check runs 3 s after creation, not immediately.
        handler.postDelayed(runnable, 3*1000);


        String destAddress = AppController.getInstance().getSessionManager().getStringKey("customer_support") ;
        // The offline-booking row only appears when a support number is stored; the same key is
        // read again when the SMS is built.
        if(!TextUtils.isEmpty(destAddress)) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSmsSender();
            }
        });
        // Started here so a fix may arrive before the user taps the row.
        getLocationAndShow();

    }

    /**
     * The code must match the request code passed to requestPermissions below, so the library calls
     * this method again once permission is granted.
     */
    @AfterPermissionGranted(Constants.LOCATION_PERMISSION)
    public void getLocationAndShow() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The first call only creates the manager; later calls reuse it, either re-notifying
            // the observer when a location is already held or restarting updates.
            if (locationManager == null) {
                locationManager = new LocationManager(this, true, new LocationManager.LocationObserver() {
                    @Override
                    public void onLocationAvailable(Location location, int provider) {
                        if (location != null) {
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            double latitute = latLng.latitude;
                            double longitute = latLng.longitude;
                            // For example 12.5 and 77.25 become "12.5,77.25", the text inserted
                            // into the SMS.
                            currentLatLng = latitute +","+ longitute ;
                            Logger.e("CurrenLATLNG",currentLatLng);
                        }
                    }
                });
            } else if (locationManager.isLocationAvailable()) {
                locationManager.updateObserver();
            } else {
                locationManager.startLocationUpdates();
            }
        } else {
            EasyPermissions.requestPermissions(this,getString(R.string.pm_location), Constants.LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled: OK retries location, and any other result offers a
        // dialog whose positive button retries.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                getLocationAndShow();
            } else {
                ViewUtils.showMaterialAlertDialog(this, getString(R.string.dia_t_gps), getString(R.string.dia_m_gps_man), getString(R.string.enable),
                        getString(R.string.cancel), new CompactDialog.DialogListener() {
                            @Override
                            public void onClick(DialogFragment fragment) {
                                getLocationAndShow();
                                fragment.dismiss();
                            }
                        }, new CompactDialog.DialogListener() {
                            @Override
                            public void onClick(DialogFragment fragment) {
                                fragment.dismiss();
                            }
                        },false);
            }
        }
    }
    /**
     * Launches the screen on top of the caller, which is shown again when this one finishes.
     */
    public static void startActivity(Activity activity){
        activity.startActivity(new Intent(activity,NetWorkErrorActivity.class));
    }
    @Override
    public void onBackPressed() {
        // Do not perform back press
    }
    public void startSmsSender(){
        // Formats the current coordinate text into the need_cab_1 string, then opens the SMS app.
        strMessage = getString(R.string.need_cab_1,currentLatLng);
        openMessenger();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions, which runs getLocationAndShow again once granted
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    private void openMessenger(){
        // ACTION_VIEW on an sms: URI opens a messaging app addressed to the support number with
        // the body prefilled.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + AppController.getInstance().getSessionManager().getStringKey("customer_support")));
        sendIntent.putExtra("sms_body", strMessage);
        startActivity(sendIntent);
    }

    @Override
    protected void onDestroy() {
        // Stops updates and the poll so neither fires after the screen is gone.
        if (locationManager != null) {
            locationManager.stopLocationUpdates(true);
        }
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
