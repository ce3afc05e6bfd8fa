// Stand-in for Play services' LocationCallback: receives the fixes of a FusedLocationProviderClient.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
