/*
 * Request body for the nearest-driver lookup. driverHistoryUpdate fills every field from its
 * arguments and the cached user id.
 */
package com.fenrelin.home.model.data;

public class NearestDriverRequest {

    public double latitude;
    public double longitude;
    public int motor_model;
    public String passenger_id;

}
