/*
 * One trip entry from the detail list of LaterResponse, which getHome returns. Gson maps each
 * snake_case JSON key to a camelCase field.
 */
package com.fenrelin.home.model.data;

import com.google.gson.annotations.SerializedName;

public class Detail {

    /**
     * Boxed Integer fields stay null when a key is missing, while the primitive modelId falls back
     * to 0.
     */
    @SerializedName("passengers_log_id")
    public Integer passengersLogId;
    @SerializedName("driver_id")
    public String driverId;
    @SerializedName("model_id")
    public int modelId;
    @SerializedName("passenger_id")
    public Integer passengerId;
    /**
     * passenger_id and passengers_id are separate JSON keys mapped to separate fields, so either
     * one may be null.
     */
    @SerializedName("passengers_id")
    public Integer passengersId;
    /**
     * The pickup time, day and date arrive as ready-made text.
     */
    @SerializedName("pickup_time_text")
    public String pickupTimeText;
    @SerializedName("pickup_day_text")
    public String pickupDayText;
    @SerializedName("pickup_date_text")
    public String pickupDateText;
    @SerializedName("pickup_location")
    public String pickupLocation;
    @SerializedName("drop_location")
    public String dropLocation;
    /**
     * The coordinates arrive as strings here, unlike the doubles in
     * NearestDriverListResponse.Detail, so they need parsing before use as numbers.
     */
    @SerializedName("pickup_latitude")
    public String pickupLatitude;
    @SerializedName("pickup_longitude")
    public String pickupLongitude;
    @SerializedName("drop_latitude")
    public String dropLatitude;
    @SerializedName("drop_longitude")
    public String dropLongitude;
    @SerializedName("pickup_time")
    public String pickupTime;
    @SerializedName("drop_time")
    public String dropTime;
    @SerializedName("trip_notes")
    public String tripNotes;
    @SerializedName("driver_reply")
    public String driverReply;
    @SerializedName("model_name")
    public String modelName;
    @SerializedName("metric")
    public String metric;
    @SerializedName("distance")
    public String distance;
    @SerializedName("drivername")
    public String drivername;
    @SerializedName("driverlastname")
    public String driverlastname;
    @SerializedName("lastname")
    public String lastname;
    @SerializedName("account_type_name")
    public String accountTypeName;
    @SerializedName("account_type")
    public String accountType;
    @SerializedName("name")
    public String name;
    @SerializedName("passenger_name")
    public String passengerName;
    @SerializedName("travel_msg")
    public String travelMsg;
    /**
     * Boxed, so it is null when the key is absent.
     */
    @SerializedName("travel_status")
    public Integer travelStatus;
    @SerializedName("passenger_image")
    public String passengerImage;
    @SerializedName("driver_image")
    public String driverImage;
    @SerializedName("taxi_no")
    public String taxiNo;
    @SerializedName("taxi_manufacturer")
    public String taxiManufacturer;
    /**
     * A nested JSON object, mapped to ActualPickupTime.
     */
    @SerializedName("actual_pickup_time")
    public ActualPickupTime actualPickupTime;

}
