/*
 * Reply to the nearest-driver lookup. It holds booking settings, a list of nearby drivers, and
 * fare rules, each mapped by Gson from the snake_case keys given.
 */
package com.fenrelin.home.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NearestDriverListResponse {

    /**
     * The primitive int fields read 0 whenever their keys are missing.
     */
    @SerializedName("book_later_interval")
    public int bookLaterInterval;
    /**
     * Within this file, the name Detail resolves to the nested class below, not to the
     * package-level Detail, even though both come from a JSON key named detail.
     */
    @SerializedName("detail")
    public List<Detail> driverHistory = null;
    @SerializedName("fare_details")
    public List<FareDetail> fareDetails = null;
    @SerializedName("status")
    public int status;
    @SerializedName("message")
    public String message;
    @SerializedName("approx_duration")
    public String approxDuration;
    @SerializedName("current_time")
    public String currentTime;
    @SerializedName("chil_trip_count")
    public int chilTripCount;
    @SerializedName("driver_around_miles")
    public int driverAroundMiles;

    @SerializedName("max_est_mins")
    public int maxEstMins;

    /**
     * One nearby driver, with position, speed, taxi, company and contact data.
     */
    public static class Detail {
        @SerializedName("distance")
        public double distance;
        @SerializedName("distance_miles")
        public double distanceMiles;
        @SerializedName("updatetime_difference")
        public int updatetimeDifference;
        @SerializedName("taxi_id")
        public int taxiId;
        @SerializedName("taxi_min_speed")
        public int taxiMinSpeed;
        @SerializedName("taxi_no")
        public String taxiNo;
        @SerializedName("get_companyid")
        public int getCompanyid;
        /**
         * latitude and longitude are doubles here, unlike the string coordinates in the
         * package-level Detail.
         */
        @SerializedName("latitude")
        public double latitude;
        @SerializedName("taxi_capacity")
        public int taxiCapacity;
        @SerializedName("company_tax")
        public String companyTax;
        @SerializedName("d_photo")
        public String dPhoto;
        @SerializedName("id")
        public int id;
        @SerializedName("cancellation_nfree")
        public String cancellationNfree;
        @SerializedName("driver_id")
        public int driverId;
        @SerializedName("driver_coordinates")
        public int driverCoordinates;
        @SerializedName("nearest_driver")
        public int nearestDriver;
        @SerializedName("taxi_speed")
        public int taxiSpeed;
        @SerializedName("name")
        public String name;
        @SerializedName("model_name")
        public String modelName;
        @SerializedName("phone")
        public String phone;
        @SerializedName("taxi_image")
        public String taxiImage;
        /**
         * This status is a string, while the top-level status is an int.
         */
        @SerializedName("status")
        public String status;
        @SerializedName("longitude")
        public double longitude;

        /**
         * Without SerializedName or transient, Gson still maps this field by its own name, so it
         * takes a JSON bearing value if one is sent and is 0 otherwise.
         */
        public float bearing;
    }

    /**
     * Only fare_calculation_type is mapped; Gson ignores any other keys in each fare entry.
     */
    public static class FareDetail {


        @SerializedName("fare_calculation_type")
        public String fareCalculationType;


    }
}
