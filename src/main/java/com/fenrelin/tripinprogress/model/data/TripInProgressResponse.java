/*
 * Reply model for an in-progress trip, made of a top-level message, status and site currency plus
 * a Detail block with driver, vehicle, route, timing and fare values. Almost every Detail value is
 * a String, including coordinates and amounts, so callers parse them before arithmetic or map
 * work. Fields are public and the getters just return them; detail has no getter and is read
 * through the field.
 */
package com.fenrelin.tripinprogress.model.data;

public class TripInProgressResponse {
    public String message;
    /**
     * Integer rather than int, so the value is null when never set, and unboxing getStatus() into
     * an int then throws NullPointerException.
     */
    public Integer status;
    /**
     * Null until assigned, so check it before calling any Detail getter.
     */
    public Detail detail;
    public String siteCurrency;


    public Integer getStatus() {
        return status;
    }

    public String getSiteCurrency() {
        return siteCurrency;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing TripInProgressResponse, and
     * building one by hand needs response.new Detail().
     */
    public class Detail {

        public String current_location;
        public String driver_name;
        public String trip_id;
        /**
         * pickup_time and pickuptime below are separate fields with separate getters, and reading
         * one never returns the other.
         */
        public String pickup_time;
        /**
         * Spelled latitute and longtitute here and in the getters, so a rename must change the
         * field and its getter together.
         */
        public String driver_latitute;
        public String driver_image;
        /**
         * rating and driver_rating are two independent Integer fields, each null when not set.
         */
        public Integer rating;
        public String amt;
        public String pickuptime;
        public String droptime;
        public String driver_phone;
        public String taxi_manufacturer;
        public String drop_latitude;
        public Integer driver_rating;
        public String drop_longitude;
        public String model_image_new;
        public String driver_longtitute;
        public String drop_location;
        public String pickup_latitude;
        public String pickup_longitude;
        public String trip_duration_mins;
        public String taxi_number;
        public String model_image;
        /**
         * A String, unlike the int trip codes in Constants, so parse it before any numeric
         * comparison.
         */
        public String travel_status;
        public String minutes_fare;
        public String trip_fare;
        public String used_wallet_amount;
        public String pay_mod_id;
        public String paid_amt;
        public String taxi_model_name;
        public String static_map;
        public String waiting_time;
        public String waiting_cost;


        public String getPickup_time() {
            return pickup_time;
        }

        public String getTaxi_model_name() {
            return taxi_model_name;
        }

        public String getTaxi_manufacturer() {
            return taxi_manufacturer;
        }

        public String getTaxi_number() {
            return taxi_number;
        }

        public String getStatic_map() {
            return static_map;
        }

        public String getDriver_name() {
            return driver_name;
        }

        public Integer getDriver_rating() {
            return driver_rating;
        }

        public String getAmt() {
            return amt;
        }

        public String getTrip_duration_mins() {
            return trip_duration_mins;
        }

        public String getPickuptime() {
            return pickuptime;
        }

        public String getDroptime() {
            return droptime;
        }

        public String getCurrent_location() {
            return current_location;
        }

        public String getDrop_location() {
            return drop_location;
        }

        public String getWaiting_time() {
            return waiting_time;
        }

        public String getWaiting_cost() {
            return waiting_cost;
        }

        public String getDriver_image() {
            return driver_image;
        }

        public String getMinutes_fare() {
            return minutes_fare;
        }

        public String getTrip_fare() {
            return trip_fare;
        }

        public String getUsed_wallet_amount() {
            return used_wallet_amount;
        }

        public String getPay_mod_id() {
            return pay_mod_id;
        }

        public String getPaid_amt() {
            return paid_amt;
        }

        public String getModel_image() {
            return model_image;
        }

        public String getModel_image_new() {
            return model_image_new;
        }

        public String getPickup_latitude() {
            return pickup_latitude;
        }

        public String getPickup_longitude() {
            return pickup_longitude;
        }

        public String getDrop_latitude() {
            return drop_latitude;
        }

        public String getDrop_longitude() {
            return drop_longitude;
        }

        public String getDriver_latitute() {
            return driver_latitute;
        }

        public String getDriver_longtitute() {
            return driver_longtitute;
        }

        public String getDriver_phone() {
            return driver_phone;
        }

        public String getTravel_status() {
            return travel_status;
        }

        public Integer getRating() {
            return rating;
        }

        public String getTrip_id() {
            return trip_id;
        }
    }
}
