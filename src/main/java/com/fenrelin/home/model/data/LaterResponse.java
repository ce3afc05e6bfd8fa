/*
 * Reply to getHome: a list of trip entries, passenger details, and status, time and message
 * fields.
 */
package com.fenrelin.home.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LaterResponse {

    @SerializedName("detail")
    public ArrayList<Detail> detail = null;
    @SerializedName("passenger_details")
    public PassengerDetail passengerDetails;
    @SerializedName("status")
    public Integer status;
    @SerializedName("current_time")
    public String currentTime;
    @SerializedName("current_trip_id")
    public String currentTripId;
    @SerializedName("message")
    public String message;

}
