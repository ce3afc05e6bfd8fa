/*
 * Contract for sending a phone login and reading back the saved number and dial code.
 */
package com.fenrelin.login.model;

import com.fenrelin.login.model.data.LoginResponse;
import com.fenrelin.utils.CallBack;

public interface LoginModel {
    void callLoginApi(String countryCode, String phone, CallBack<LoginResponse> loginResponseCallBack);

    String getMobileNumber();

    int getDialCode();
}
