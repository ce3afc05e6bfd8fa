/*
 * Minimal status-and-message reply, reused as the result type of cancelTrip, checkTripStatus and
 * addFavourite.
 */
package com.fenrelin.home.model.data;

public class CancelDriverResponse {

    public int status;

    public String message;

}
