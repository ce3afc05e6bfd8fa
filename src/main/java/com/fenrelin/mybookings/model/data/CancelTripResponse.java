/*
 * Server reply to a cancel request: a message and a nullable status code.
 */
package com.fenrelin.mybookings.model.data;

public class CancelTripResponse {

    public String message;
    public Integer status;

    public String getMessage() {
        return message;
    }

    public Integer getStatus() {
        return status;
    }
}
