/*
 * Fetches one trip's details over the network. callTripDetailsApi wraps the id in a
 * TripDetailRequest and sends it, with the session's "lang" value, through the app-wide API
 * manager. It answers asynchronously on the given CallBack, choosing success, responseFailure or
 * connectionFailure from the Retrofit outcome.
 */
package com.fenrelin.tripdetails.model;

import android.content.Context;

import com.fenrelin.AppController;
import com.fenrelin.tripdetails.model.data.TripDetailRequest;
import com.fenrelin.tripdetails.model.data.TripDetailResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.sessionManager.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripDetailsImp implements TripDetailsModel {

    private Context context;

    private SessionManager sessionManager;

    public TripDetailsImp(Context context){
        this.context = context;
        // Taken once from the app singleton, while its "lang" string is read again on every call.
        sessionManager = AppController.getInstance().getSessionManager();
    }


    @Override
    public void callTripDetailsApi(int tripId, final CallBack<TripDetailResponse> callBack) {
        TripDetailRequest request = new TripDetailRequest();
        request.trip_id = tripId;
        AppController.getInstance().getApiManager().getTripDetails(sessionManager.getStringKey("lang"),request).enqueue(new Callback<TripDetailResponse>() {
            @Override
            public void onResponse(Call<TripDetailResponse> call, Response<TripDetailResponse> response) {
                    TripDetailResponse tripDetailResponse = response.body();
                    // Both status branches pass the body to success, so callers must read
                    // getStatus themselves to tell outcomes apart.
                    if(response.isSuccessful() && tripDetailResponse!=null){
                        if(tripDetailResponse.getStatus()==1){
                            callBack.success(tripDetailResponse);
                        }else{
                            callBack.success(tripDetailResponse);
                        }
                    }else {
                            // Reached on a non-2xx code or an empty body, so the argument may be
                            // null here.
                            callBack.responseFailure(tripDetailResponse);
                    }
            }

            @Override
            public void onFailure(Call<TripDetailResponse> call, Throwable t) {
                // Retrofit calls this for network errors or when the request or response cannot be
                // processed.
                callBack.connectionFailure(t);
            }
        });
    }
}
