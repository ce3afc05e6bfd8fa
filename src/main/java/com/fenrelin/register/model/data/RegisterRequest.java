/*
 * Request body for the final registration step: the caller fills the four public fields, and the
 * remaining fields start as empty strings.
 */
package com.fenrelin.register.model.data;

public class RegisterRequest {
    public String phone, firstname, email, country_code;
    String salutation = "", lastname = "", civilid = "", creditcard_no = "", expdatemonth = "",
            expdateyear = "", creditcard_cvv = "", cardholder_name = "", civilid_front = "", civilid_back = "";
}
