/*
 * Booking request body sent by HomeModelImp.bookRequest. Before sending, that method overwrites
 * passenger_id, bookedby, app_ver, os_ver and mod_ver with its own values.
 */
package com.fenrelin.home.model.data;

public class BookRequestModel {

    public String latitude;
    public String longitude;
    /**
     * Package-private fields like this one, payment_type 1 and flag 1 can't be assigned from other
     * packages, so such callers send the defaults shown.
     */
    String cityname = "";
    public String drop_latitude;
    public String drop_longitude;
    public String dropplace;
    String sub_logid = "";
    /**
     * This field has no default, so unless code in this package sets it, it stays null.
     */
    String airport_flight_number;
    public String all_dates = "";
    public String pickupplace;
    public String pickup_time;
    public String passenger_id;
    public String bookedby;
    int payment_type = 1;
    public String promo_code = "";
    public int motor_model;
    public String approx_fare;
    public String notes = "";
    int flag = 1;
    String approx_distance = "";
    String approx_duration = "";
    public String app_ver;
    public String os_ver;
    public String mod_ver;
    public String airport_pickup = "";
    public String airport_flight_time = "";
    String airport_notes = "";
    public String no_passengers = "";
    public String max_luggage = "";
    public int airport_type;
    public int now_after;
}
