/*
 * Status request with trip and passenger ids; request_type defaults to "0" and device_type to
 * Constants.DEVICE_TYPE, which is 1.
 */
package com.fenrelin.tripinprogress.model.data;

import com.fenrelin.utils.Constants;

public class TripStatusRequest {
    public String trip_id;
    public String passenger_id;
    public String request_type = "0";
    int device_type = Constants.DEVICE_TYPE;
}
