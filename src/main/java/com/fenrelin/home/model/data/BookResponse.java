/*
 * Reply to a booking request: a status, a message and a nested Detail, which is separate from the
 * package-level Detail class.
 */
package com.fenrelin.home.model.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class BookResponse {

    public int status;
    public String message;
    public Detail detail;

    public static class Detail {
        /**
         * passengerTripId is an int, so it reads 0 when the key is absent.
         */
        @SerializedName("passenger_tripid")
        public int passengerTripId;
        @SerializedName("total_request_time")
        public String totalRequestTime;
        @SerializedName("passenger_pickup_time")
        String passengerPickupTime;
        /**
         * Gson skips transient fields in both directions, so these hold only values the app
         * assigns after parsing and are never sent or read from JSON.
         */
        public transient String showTime;
        public transient String message;
        public transient String pickUp;
        public transient String drop;
        public transient int modelId;
        public transient String notes;
        public transient LatLng pickUpLat;

    }

}
