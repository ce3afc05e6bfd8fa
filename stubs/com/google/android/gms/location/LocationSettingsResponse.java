// Stand-in for Play services' LocationSettingsResponse: the answer to a successful location settings check.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
