/*
 * Contract for submitting a name and email for registration, with the outcome delivered through a
 * CallBack.
 */
package com.fenrelin.register.model;

import com.fenrelin.otp.model.data.OtpVerifyResponse;
import com.fenrelin.utils.CallBack;

public interface RegisterModel {
    void callRegister(String name, String email, CallBack<OtpVerifyResponse> callBack);
}
