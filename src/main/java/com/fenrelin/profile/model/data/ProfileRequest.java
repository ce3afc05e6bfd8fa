/*
 * Plain request body that ProfileImp fills field by field before sending it to the profile
 * endpoint.
 */
package com.fenrelin.profile.model.data;

public class ProfileRequest {
    public String email;
    public String lastname;
    public String profile_image;
    public String passenger_id;
    public String firstname;
    public String phone;
    public String password;
    public String salutation;
}
