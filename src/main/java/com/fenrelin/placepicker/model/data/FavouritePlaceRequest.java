/*
 * Request body carrying the passenger id for the favourite-places call.
 */
package com.fenrelin.placepicker.model.data;

public class FavouritePlaceRequest {
    public String passenger_id;
}
