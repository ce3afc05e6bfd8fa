/*
 * Read-only holder for a login reply's status code and message.
 */
package com.fenrelin.login.model.data;

public class LoginResponse {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
