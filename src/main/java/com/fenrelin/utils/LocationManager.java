/*
 * Wraps the fused location provider for one activity. The constructor builds the callback, the
 * high-accuracy request and the settings request in that order, then starts updates at once.
 * Starting first checks the device location settings and subscribes only if that check succeeds.
 * Each fix is stored in lastLocation and pushed to the observer with code -1, and in one-time mode
 * updates stop after the first fix. Settings failures reach the observer as DISMISS_PROGRESS_BAR
 * before the resolution dialog, or otherwise as the raw status code.
 */
package com.fenrelin.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.lang.ref.WeakReference;

public class LocationManager {

    public static final int LOCATION_UN_AVAILABLE = -501;
    public static final int SHOW_PROGRESS_BAR = 148;
    private static final String TAG = LocationManager.class.getName();
    /**
     * Held weakly so the manager does not keep the activity alive; get() returns null once the
     * activity is gone.
     */
    private WeakReference<Activity> weakRefActivity;
    /**
     * locationInProgress is true only between a successful settings check and the next
     * stopLocationUpdates.
     */
    private boolean isOnlyOneTimeLocationNeed = false, locationInProgress = false;
    private Location lastLocation;
    private static final long UPDATE_WAIT_TIME = 20000;//millis
    public static final int REQUEST_CHECK_SETTINGS = 100;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 4000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 2000;
    private LocationObserver observer;
    public static final int DISMISS_PROGRESS_BAR = 147;
    // Bunch of location related apis
    private FusedLocationProviderClient fusedLocationProviderClient;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private LocationCallback locationCallback;

    public LocationManager(@NonNull Activity activity, boolean isOnlyOneTimeLocationNeed, LocationObserver observer) {
        this.isOnlyOneTimeLocationNeed = isOnlyOneTimeLocationNeed;
        this.observer = observer;
        weakRefActivity = new WeakReference<>(activity);
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(weakRefActivity.get());
        settingsClient = LocationServices.getSettingsClient(weakRefActivity.get());
        createLocationCallback();
        // createLocationRequest must run before buildLocationSettingsRequest, which adds
        // locationRequest to the builder.
        createLocationRequest();
        buildLocationSettingsRequest();
        startLocationUpdates();
    }

    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Overwritten on every result, so a result with no location clears the previous
                // fix and isLocationAvailable turns false.
                lastLocation = locationResult.getLastLocation();
                if (lastLocation != null) {
                    updateObserver(-1);

                    if (isOnlyOneTimeLocationNeed) {
                        // Passes false so the observer and callback stay set and a later
                        // startLocationUpdates can subscribe again.
                        stopLocationUpdates(false);
                    }
                } else {
                    updateObserver(LOCATION_UN_AVAILABLE);
                }
            }
        };
    }

    public boolean isLocationAvailable() {
        return lastLocation != null;
    }

    private void updateObserver(int code) {
        if (observer != null)
            observer.onLocationAvailable(lastLocation, code);
    }

    /**
     * Unlike the private overload it does not check for null, so it needs an observer, and after
     * stopLocationUpdates(true) it throws NullPointerException.
     */
    public void updateObserver() {
        observer.onLocationAvailable(lastLocation, -1);
    }

    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        // Asks for a fix every 4000 ms, but accepts updates as often as every 2000 ms when they
        // are available sooner.
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Unsubscribes and clears the in-progress flag; with true it also drops the callback and
     * observer, so no further results are reported.
     */
    public void stopLocationUpdates(boolean removeObserver) {
        locationInProgress = false;
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        if (removeObserver) {
            locationCallback = null;
            observer = null;
        }
    }

    public void startLocationUpdates() {
        // The flag is set only in the success listener, so it blocks a second start only after the
        // settings have been confirmed.
        if (locationInProgress)
            return;
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(weakRefActivity.get(), new OnSuccessListener<LocationSettingsResponse>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Logger.i(TAG, "All location settings are satisfied.");
                        locationInProgress = true;
                        // Looper.myLooper() here is the main looper, so location callbacks also
                        // arrive on the main thread.
                        fusedLocationProviderClient.requestLocationUpdates(locationRequest,
                                locationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(weakRefActivity.get(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        // RESOLUTION_REQUIRED opens the settings dialog; any other status code,
                        // such as SETTINGS_CHANGE_UNAVAILABLE, is passed to the observer.
                        if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                            Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                    "location settings ");
                            try {

                                updateObserver(DISMISS_PROGRESS_BAR);
                                // Show the dialog by calling startResolutionForResult(), and check the
                                // result in onActivityResult().
                                ResolvableApiException rae = (ResolvableApiException) e;
                                // The dialog result reaches the activity with
                                // REQUEST_CHECK_SETTINGS. Nothing here subscribes again
                                // afterwards, so startLocationUpdates must be called once the
                                // settings are accepted.
                                rae.startResolutionForResult(weakRefActivity.get(), REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException sie) {
                                Log.i(TAG, "PendingIntent unable to execute request.");
                            }
                        } else {
                            updateObserver(statusCode);
                        }
                    }
                });
    }


    /**
     * error_code is -1 with a fix, LOCATION_UN_AVAILABLE without one, DISMISS_PROGRESS_BAR
     * before the settings dialog, or the settings check's failing status code; location may be
     * null.
     */
    public interface LocationObserver {
        void onLocationAvailable(Location location, int error_code);
    }


}
