/*
 * Result of a cancel call, exposing only its message and an int status that is 0 when never set.
 */
package com.fenrelin.tripinprogress.model.data;

public class TripCancelResponse {

    private String message;
    private int status;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
