/*
 * Cancel request payload: callers fill the public reason, log id and remarks, while the
 * package-private fields keep fixed defaults.
 */
package com.fenrelin.tripinprogress.model.data;

public class TripCancelRequest {
    public int cancel_reason_id;
    public String passenger_log_id;
    String travel_status = "4";
    public String remarks = "";
    String pay_mod_id = "3";
    String creditcard_cvv = "";
    String device_type = "1";
}
