/*
 * Result of a profile update with status, message and profile image; it has no setters, so only
 * the response converter fills it.
 */
package com.fenrelin.profile.model.data;

public class ProfileResponse {
    private String profile_image;
    private int status;
    private String message;

    public String getProfile_image() {
        return profile_image;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
