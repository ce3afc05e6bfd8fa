/*
 * Sends the passenger's edited profile to the server and reports the outcome through a CallBack.
 * The constructor takes the session manager from AppController. callProfile fills a ProfileRequest
 * from its arguments and the stored passenger id, then enqueues it through the app's API manager
 * along with the stored language. The Retrofit result is mapped onto the callback's three
 * outcomes.
 */
package com.fenrelin.profile.model;

import android.content.Context;

import com.fenrelin.AppController;
import com.fenrelin.profile.model.data.ProfileRequest;
import com.fenrelin.profile.model.data.ProfileResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.sessionManager.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileImp implements ProfileModel {
    private Context context;
    private SessionManager sessionManager;

    public ProfileImp(Context context) {
        this.context = context;
        sessionManager = AppController.getInstance().getSessionManager();
    }

    @Override
    public void callProfile(String image, String firstname, String mobile, String email, String lastName, String salutation, String password, CallBack<ProfileResponse> callBack) {
        ProfileRequest profileRequest = new ProfileRequest();
        // The passenger id comes from the session, not from the caller, so the request names
        // whoever is stored under "id".
        profileRequest.passenger_id = sessionManager.getStringKey("id");
        profileRequest.profile_image = image;
        profileRequest.firstname = firstname;
        profileRequest.lastname = lastName;
        profileRequest.phone = mobile;
        profileRequest.email = email;
        profileRequest.password = password;
        profileRequest.salutation = salutation;
        Call<ProfileResponse> call = AppController.getInstance().getApiManager().passengerProfile(profileRequest,
                sessionManager.getStringKey("lang"));
        call.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                ProfileResponse profileResponse = response.body();
                // Retrofit gives a null body for non-2xx replies, so both checks are needed. A 2xx
                // reply with an empty body also goes to responseFailure, which may then receive
                // null.
                if (response.isSuccessful() && profileResponse != null) {
                    callBack.success(profileResponse);
                } else {
                    callBack.responseFailure(profileResponse);
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                callBack.connectionFailure(t);
            }
        });
    }
}
