/*
 * Fields of the cancel-trip request, filled by MyBookingImp.callCancelApi.
 */
package com.fenrelin.mybookings.model.data;

public class CancelTripRequest {

    public int passenger_log_id;
    public String travel_status;
    public String remarks;
    public String pay_mod_id;
    public String creditcard_cvv;


}
