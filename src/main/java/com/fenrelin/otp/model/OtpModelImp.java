/*
 * Sends the OTP verify and resend requests asynchronously through the shared API manager, tagging
 * each with the language stored in the session. Each Retrofit outcome goes to one of three
 * CallBack methods. A non-2xx reply or a missing body goes to responseFailure, a network or
 * conversion error goes to connectionFailure, and anything else goes to success. A verification
 * with status 1 that carries user details also writes them into the session before success is
 * called.
 */
package com.fenrelin.otp.model;

import com.fenrelin.AppController;
import com.fenrelin.login.model.data.LoginResponse;
import com.fenrelin.otp.model.data.OtpVerifyRequest;
import com.fenrelin.otp.model.data.OtpVerifyResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.sessionManager.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtpModelImp implements OtpModel {

    @Override
    public void verifyOtp(OtpVerifyRequest request, final CallBack<OtpVerifyResponse> callBack) {

        final SessionManager sessionManager = AppController.getInstance().getSessionManager();

        // Verify clears these two fields so that only the phone and code stay set; otherwise
        // user_type would keep its default.
        request.user_type = null;
        request.country_code = null;
        String lang = sessionManager.getStringKey("lang");
        AppController.getInstance().getApiManager().verify(lang, request).enqueue(new Callback<OtpVerifyResponse>() {
            @Override
            public void onResponse(Call<OtpVerifyResponse> call, Response<OtpVerifyResponse> response) {

                OtpVerifyResponse body = response.body();

                // Retrofit gives a null body for non-2xx replies, so responseFailure receives null
                // in every case here, and callers must not read it.
                if (body == null || !response.isSuccessful()) {
                    callBack.responseFailure(body);
                    return;
                }

                // Session values are written only when status is 1 and details exist. success is
                // still called for other statuses, which leaves the status check to the caller.
                if (body.status == 1 && body.details != null) {
                    OtpVerifyResponse.Details details = body.details;
                    sessionManager.setSessionValue("Email", details.email);
                    sessionManager.setSessionValue("id", details._id);
                    sessionManager.setSessionValue("phoneNumber", details.phone);
                    sessionManager.setSessionValue("name", details.name);
                    sessionManager.setSessionValue("lastname", details.lastname);
                    sessionManager.setSessionValue("salutation", details.salutation);

                }

                callBack.success(body);

            }

            @Override
            public void onFailure(Call<OtpVerifyResponse> call, Throwable t) {

                callBack.connectionFailure(t);
            }
        });

    }

    @Override
    public void resendOtp(OtpVerifyRequest request, final CallBack<LoginResponse> callBack) {

        // Resend needs no code, so it is cleared. country_code and the default user_type stay as
        // they were set.
        request.verification_code = null;

        String lang = AppController.getInstance().getSessionManager().getStringKey("lang");
        AppController.getInstance().getApiManager().resendOtp(lang, request).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                LoginResponse body = response.body();

                if (body != null && response.isSuccessful()) {
                    callBack.success(body);
                } else {
                    callBack.responseFailure(body);
                }

            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                callBack.connectionFailure(t);
            }
        });

    }
}
