/*
 * Mutable request body shared by verify and resend; each call clears the fields it does not use.
 */
package com.fenrelin.otp.model.data;

public class OtpVerifyRequest {

    public String phone;
    public String country_code;

    public String verification_code;

    public String user_type = "P";


}
