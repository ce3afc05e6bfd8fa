/*
 * Field holder for the login request; devicetype already defaults to the app's device-type
 * constant.
 */
package com.fenrelin.login.model.data;

import com.fenrelin.utils.Constants;

public class LoginRequest {
    public String country_code;
    public String phone;
    public String devicetoken;
    public String deviceid;
    public int devicetype = Constants.DEVICE_TYPE;
}
