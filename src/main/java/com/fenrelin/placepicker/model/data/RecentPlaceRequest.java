/*
 * Request body for recent places: the passenger id and a numeric place type.
 */
package com.fenrelin.placepicker.model.data;

public class RecentPlaceRequest {
    public String passenger_id;
    public int place_type;
}
