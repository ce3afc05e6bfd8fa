/*
 * Reply to the bookings call: a message, a nullable status and a list of Detail rows, each
 * exposing its fields through plain getters.
 */
package com.fenrelin.mybookings.model.data;

import java.util.ArrayList;

public class MyBookingResponse {

    public String message;
    public Integer status;
    /**
     * Stays null unless the reply fills it, so check before iterating.
     */
    public ArrayList<Detail> detail;

    public String getMessage() {
        return message;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Non-static inner class, so creating one by hand needs an enclosing MyBookingResponse
     * instance.
     */
    public class Detail{
        public String passengers_id;
        public String pickup_time;
        public String drop_time;
        public String pickup_location;
        public String drop_location;
        /**
         * Times, fare and status all arrive as strings; any numeric use requires the caller to
         * parse them.
         */
        public String trip_fare;
        public String travel_status;
        public String driver_image;
        /**
         * Kept as a string while callCancelApi takes an int, so a caller must parse it before
         * cancelling.
         */
        public String passengers_log_id;
        public String taxi_no;
        public String model_name;
        public String driver_reply;
        public String taxi_manufacturer;

        public String getPassengerId() {
            return passengers_id;
        }

        public String getPickupTime() {
            return pickup_time;
        }

        public String getDropTime() {
            return drop_time;
        }

        public String getPickupLocation() {
            return pickup_location;
        }

        public String getDropLocation() {
            return drop_location;
        }

        public String getTravelStatus() {
            return travel_status;
        }

        public String getTripFare() {
            return trip_fare;
        }

        public String getDriverImage() {
            return driver_image;
        }

        public String getPassengerLogid(){
            return passengers_log_id;
        }
        public String getTaxiNumber(){
            return taxi_no;
        }
        public String getModelName(){
            return model_name;
        }
        public String getDriverReply(){
            return driver_reply;
        }
        public String getTaxiManufacturer() {
            return taxi_manufacturer;
        }


    }

}
