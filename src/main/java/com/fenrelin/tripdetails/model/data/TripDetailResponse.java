/*
 * Holds a parsed trip-details reply: a status code, a message, the site currency and a nested
 * Detail with trip, driver, taxi and fare values. Every field is public, so code may set fields
 * directly or read them through the plain getters. Amounts, times and locations are kept as
 * strings exactly as received, and only the status and the two ratings are numeric.
 */
package com.fenrelin.tripdetails.model.data;

public class TripDetailResponse {
    /**
     * Boxed, so it stays null when the reply lacks it, and comparing it with an int unboxes it and
     * then throws a NullPointerException.
     */
    public Integer status;
    public String message;
    public String siteCurrency;
    public Detail detail;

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
     * Inner rather than static, so each Detail belongs to an enclosing TripDetailResponse, and
     * creating one by hand needs an outer instance.
     */
    public class Detail{
        /**
         * Money values such as amt, trip_fare and paid_amt are unparsed strings, so callers must
         * format or parse them.
         */
        public String amt;
        public String trip_duration_mins;
        /**
         * pickuptime and pickup_time are separate fields with separate getters and may carry
         * different values.
         */
        public String pickuptime;
        public String droptime;
        public String pickup_time;
        public String drop_location;
        public String current_location;
        public String driver_name;
        public String driver_image;
        /**
         * Boxed like rating below, so either may be null when absent.
         */
        public Integer driver_rating;
        public String taxi_number;
        public String taxi_model_name;
        public String taxi_manufacturer;
        public String static_map;
        public String waiting_time;
        public String waiting_cost;
        public String trip_fare;
        public String used_wallet_amount;
        public String paid_amt;
        public String pay_mod_id;
        public Integer rating;
        public String minutes_fare;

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

        public Integer getRating() {
            return rating;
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
    }
}
