/*
 * Completes registration by combining the caller's name and email with the dial code and phone
 * number already held in the session, then posting them to the server's registration step. The
 * request is queued through Retrofit, so the result arrives later through one of three CallBack
 * methods rather than as a return value. A successful reply with status 1 also copies the returned
 * profile details into the session before the caller is told.
 */
package com.fenrelin.register.model;

import com.fenrelin.AppController;
import com.fenrelin.otp.model.data.OtpVerifyResponse;
import com.fenrelin.register.model.data.RegisterRequest;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.sessionManager.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterModelImp implements RegisterModel {
    @Override
    public void callRegister(String name, String email, final CallBack<OtpVerifyResponse> callBack) {
        final SessionManager sessionManager = AppController.getInstance().getSessionManager();
        RegisterRequest registerRequest=new RegisterRequest();
        // The dial code and phone number come only from the session, so an earlier step must have
        // stored them under these exact keys; this method never receives them as arguments.
        registerRequest.country_code= sessionManager.getStringKey("dial_code");
        registerRequest.phone=sessionManager.getStringKey("phoneNumber");
        registerRequest.firstname=name;
        registerRequest.email=email;
        Call<OtpVerifyResponse> registerCall=AppController.getInstance().getApiManager().register
                (sessionManager.getStringKey("lang"),registerRequest);
        registerCall.enqueue(new Callback<OtpVerifyResponse>() {
            @Override
            public void onResponse(Call<OtpVerifyResponse> call, Response<OtpVerifyResponse> response) {
                OtpVerifyResponse verifyResp=response.body();
                // For non-2xx replies Retrofit leaves body() null, so responseFailure then
                // receives null rather than a parsed object.
                if (verifyResp!=null && response.isSuccessful()){
                    // Only status 1 saves the profile. Any other status still reaches success
                    // below, so the caller has to check status itself.
                    if (verifyResp.status==1){
                        OtpVerifyResponse.Details details=verifyResp.details;
                        sessionManager.setSessionValue("Email",details.email);
                        sessionManager.setSessionValue("id",details._id);
                        // Replaces the phone number read from the session above with the value the
                        // server returned.
                        sessionManager.setSessionValue("phoneNumber",details.phone);
                        sessionManager.setSessionValue("name",details.name);
                        sessionManager.setSessionValue("lastname",details.lastname);
                        sessionManager.setSessionValue("salutation",details.salutation);
                    }
                    callBack.success(verifyResp);
                }else {
                    callBack.responseFailure(verifyResp);
                }
            }

            @Override
            public void onFailure(Call<OtpVerifyResponse> call, Throwable t) {
                // Reached when no HTTP response was obtained, for example on a network error, or
                // when Retrofit could not build the request or convert the reply.
                callBack.connectionFailure(t);
            }
        });
    }
}
