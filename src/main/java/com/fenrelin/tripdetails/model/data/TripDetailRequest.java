/*
 * Holds the trip id that callTripDetailsApi passes to the API manager.
 */
package com.fenrelin.tripdetails.model.data;

public class TripDetailRequest {
    public int trip_id;
}
