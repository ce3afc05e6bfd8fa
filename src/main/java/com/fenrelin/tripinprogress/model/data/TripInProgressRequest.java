/*
 * Request carrying one value, the public trip_id, which stays null until a caller sets it.
 */
package com.fenrelin.tripinprogress.model.data;

public class TripInProgressRequest {
    public String trip_id;
}
