/*
 * Verify reply holding a status code, a message and optional user details; details may be null
 * even when status is 1.
 */
package com.fenrelin.otp.model.data;

public class OtpVerifyResponse {

    public int status;
    public String message;
    public Details details;

    public static class Details {

        public String _id;
        public String name;
        public String lastname;
        public String phone;
        public String email;
        public String salutation;
        public String login_status;
    }
}
