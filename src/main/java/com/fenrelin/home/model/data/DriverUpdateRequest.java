/*
 * Trip update body sent by cancelTrip and checkTripStatus; device_type and cancel_type are
 * package-private and keep the defaults shown.
 */
package com.fenrelin.home.model.data;

public class DriverUpdateRequest {

    public int passenger_tripid;

    int device_type = 1;
    public int cancel_trip_status = 0;
    int cancel_type = 0;

}
