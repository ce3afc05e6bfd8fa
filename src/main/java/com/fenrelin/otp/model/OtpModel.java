/*
 * Contract for the two asynchronous OTP server calls; each reports through a CallBack instead of
 * returning a result.
 */
package com.fenrelin.otp.model;

import com.fenrelin.login.model.data.LoginResponse;
import com.fenrelin.otp.model.data.OtpVerifyRequest;
import com.fenrelin.otp.model.data.OtpVerifyResponse;
import com.fenrelin.utils.CallBack;

public interface OtpModel {
    void verifyOtp(OtpVerifyRequest request, CallBack<OtpVerifyResponse> callBack);

    void resendOtp(OtpVerifyRequest request, CallBack<LoginResponse> callBack);
}
