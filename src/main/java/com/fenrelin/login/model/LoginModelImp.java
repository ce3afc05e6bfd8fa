/*
 * Builds a login request from the phone, dial code and device details, sends it asynchronously
 * through the app's API manager, and reports the outcome through the given CallBack. For response
 * statuses 1, 2 and 3 it first stores the phone and dial code in the session. getMobileNumber and
 * getDialCode later read those values back, so they return whatever the last such login saved.
 */
package com.fenrelin.login.model;

import android.content.Context;

import com.fenrelin.AppController;
import com.fenrelin.login.model.data.LoginRequest;
import com.fenrelin.login.model.data.LoginResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.Utils;
import com.fenrelin.utils.sessionManager.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginModelImp implements LoginModel {
    private SessionManager sessionManager;
    private Context context;


    public LoginModelImp(Context context) {
        this.context = context;
        // The session store comes from the application-wide controller, and every read and write
        // in this class goes through it.
        sessionManager = AppController.getInstance().getSessionManager();
    }

    @Override
    public void callLoginApi(final String countryCode, final String phone, final CallBack<LoginResponse> loginResponseCallBack) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.country_code = countryCode;
        loginRequest.phone = phone;
        // The device token is whatever was stored earlier under "devicetoken"; this method does
        // not fetch one.
        loginRequest.devicetoken = sessionManager.getStringKey("devicetoken");
        loginRequest.deviceid = Utils.getDeviceId(context);
        loginRequest.devicetype = Constants.DEVICE_TYPE;

        // The stored "lang" value goes with the request. enqueue runs the call asynchronously, so
        // this method returns before either callback fires.
        AppController.getInstance().getApiManager().login(sessionManager.getStringKey("lang"), loginRequest).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse loginResponse = response.body();
                // A non-2xx status gives a null body in Retrofit, and a 2xx reply with no body is
                // also rejected, so responseFailure always receives null here.
                if (response.isSuccessful() && loginResponse != null) {
                    // remember the number for these statuses before passing the response on
                    if (loginResponse.getStatus() == 3 || loginResponse.getStatus() == 2 || loginResponse.getStatus() == 1) {
                        // A listener that calls getMobileNumber or getDialCode from success
                        // already sees these values.
                        sessionManager.setSessionValue("phoneNumber", phone);
                        sessionManager.setSessionValue("dial_code", countryCode);
                        loginResponseCallBack.success(loginResponse);
                    } else {
                        loginResponseCallBack.success(loginResponse);
                    }
                } else {
                    loginResponseCallBack.responseFailure(loginResponse);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Network errors and failures to build the request or read the reply arrive here
                // instead of in onResponse.
                loginResponseCallBack.connectionFailure(t);
            }
        });
    }

    @Override
    public String getMobileNumber() {
        return sessionManager.getStringKey("phoneNumber");
    }

    @Override
    public int getDialCode() {
        String countryCode = sessionManager.getStringKey("dial_code");
        // Any "+" is stripped before parsing, so "+44" becomes 44, and a value that is not numeric
        // yields 0.
        String code = countryCode.replace("+", "");
        int dialCode;
        try {
            dialCode = Integer.parseInt(code);
        } catch (Exception e) {
            dialCode = 0;
        }
        return dialCode;
    }
}
