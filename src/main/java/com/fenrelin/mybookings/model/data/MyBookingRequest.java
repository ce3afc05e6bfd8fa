/*
 * Paging request for bookings; device_type is preset from Constants before callers set anything.
 */
package com.fenrelin.mybookings.model.data;

import com.fenrelin.utils.Constants;

public class MyBookingRequest {

    public String id;
    public String child_id;
    public int start;
    public int limit;
    public int device_type = Constants.DEVICE_TYPE;

}
