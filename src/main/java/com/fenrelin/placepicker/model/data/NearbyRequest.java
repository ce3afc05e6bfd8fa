/*
 * Holds a latitude and longitude pair as boxed Doubles, either of which may be null.
 */
package com.fenrelin.placepicker.model.data;

public class NearbyRequest {
    public Double pickLat, pickLng;
}
