/*
 * Fetches the signed-in passenger's favourite places over the API and reports the result through
 * the app's CallBack. The request is enqueued asynchronously, so callFavouriteTripsApi returns at
 * once and one of the three callback methods runs later.
 */
package com.fenrelin.favourites.model;

import android.content.Context;

import com.fenrelin.AppController;
import com.fenrelin.favourites.model.data.FavouriteRequest;
import com.fenrelin.favourites.model.data.FavouriteResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.sessionManager.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouritesImp implements FavouritesModel {

    private SessionManager sessionManager;

    public FavouritesImp(Context activity) {
        // The session manager comes from the AppController singleton and supplies the passenger id
        // and the language for each request.
        sessionManager = AppController.getInstance().getSessionManager();
    }

    @Override
    public void callFavouriteTripsApi(final CallBack<FavouriteResponse> callBack) {
        FavouriteRequest tripsApiRequest = new FavouriteRequest();
        tripsApiRequest.passenger_id=sessionManager.getStringKey("id");

        // The stored "lang" value is passed to favouritePlaces alongside the request body.
        Call<FavouriteResponse> callList = AppController.getInstance().getApiManager().favouritePlaces(sessionManager.getStringKey("lang"), tripsApiRequest);
        callList.enqueue(new Callback<FavouriteResponse>() {
            @Override
            public void onResponse(Call<FavouriteResponse> call, Response<FavouriteResponse> response) {
                FavouriteResponse responses = response.body();
                // success needs both a 2xx HTTP status and a non-null body. Otherwise
                // responseFailure gets the body, which Retrofit leaves null for non-2xx responses.
                if(response.isSuccessful() && responses != null){
                    responses.getStatus();
                    callBack.success(responses);
                }else{
                    callBack.responseFailure(responses);
                }
            }

            @Override
            public void onFailure(Call<FavouriteResponse> call, Throwable t) {
                // Reached when no usable response arrives, such as on a network or conversion
                // error.
                callBack.connectionFailure(t);
            }
        });
    }
}
