/*
 * Fetches the three place lists a place picker shows: recent and favourite places through the
 * app's Retrofit API manager, and nearby places through GoogleApiUtil. The two backend calls read
 * the passenger id and language from the shared session, queue the request asynchronously, and
 * turn the outcome into one of three CallBack methods. The nearby lookup passes its callback
 * straight on to GoogleApiUtil.
 */
package com.fenrelin.placepicker.model;

import android.content.Context;

import com.fenrelin.AppController;
import com.fenrelin.placepicker.model.data.FavouritePlaceRequest;
import com.fenrelin.placepicker.model.data.FavouritePlaceResponse;
import com.fenrelin.placepicker.model.data.NearbyPlaceResponse;
import com.fenrelin.placepicker.model.data.RecentPlaceRequest;
import com.fenrelin.placepicker.model.data.RecentPlaceResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.googleApi.GoogleApiUtil;
import com.fenrelin.utils.sessionManager.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlacePickerImp implements PlacePickerModel {
    private Context context;
    private SessionManager sessionManager;
    private GoogleApiUtil googleApiUtil;

    public PlacePickerImp(Context context) {
        this.context = context;
        // The session comes from the application singleton, so the id and language read below are
        // whatever is stored there when each call is made, not when this object is built.
        this.sessionManager = AppController.getInstance().getSessionManager();
        this.googleApiUtil = new GoogleApiUtil();
    }

    @Override
    public void callRecentTripsApi(int placeType, final CallBack<RecentPlaceResponse> callBack) {
        RecentPlaceRequest request = new RecentPlaceRequest();
        request.passenger_id = sessionManager.getStringKey("id");
        request.place_type = placeType;
        // The language travels to the API call as a separate argument, beside the request body.
        String lang = sessionManager.getStringKey("lang");
        Call<RecentPlaceResponse> call = AppController.getInstance().getApiManager().getRecentPlaces(lang, request);
        call.enqueue(new Callback<RecentPlaceResponse>() {
            @Override
            public void onResponse(Call<RecentPlaceResponse> call, Response<RecentPlaceResponse> response) {
                RecentPlaceResponse data = response.body();
                // Success needs both a 2xx status and a parsed body; a 2xx reply with an empty
                // body goes to responseFailure instead.
                if (response.isSuccessful() && data != null) {
                    callBack.success(data);
                } else {
                    // data is null whenever no body could be read, which includes every non-2xx
                    // reply, so responseFailure must accept null.
                    callBack.responseFailure(data);
                }
            }

            @Override
            public void onFailure(Call<RecentPlaceResponse> call, Throwable t) {
                // Reached when no usable HTTP answer arrived, such as a network or conversion
                // error, rather than when the server returned an error status.
                callBack.connectionFailure(t);
            }
        });

    }

    @Override
    public void callFavouriteTripsApi(final CallBack<FavouritePlaceResponse> callBack) {
        FavouritePlaceRequest request = new FavouritePlaceRequest();
        request.passenger_id = sessionManager.getStringKey("id");
        String lang = sessionManager.getStringKey("lang");
        Call<FavouritePlaceResponse> call = AppController.getInstance().getApiManager().getFavouritePlaces(lang, request);
        call.enqueue(new Callback<FavouritePlaceResponse>() {
            @Override
            public void onResponse(Call<FavouritePlaceResponse> call, Response<FavouritePlaceResponse> response) {
                FavouritePlaceResponse data = response.body();
                if (response.isSuccessful() && data != null) {
                    callBack.success(data);
                } else {
                    callBack.responseFailure(data);
                }
            }

            @Override
            public void onFailure(Call<FavouritePlaceResponse> call, Throwable t) {
                callBack.connectionFailure(t);
            }
        });
    }

    @Override
    public void callNearestGoogleApi(Double lat, Double lng, CallBack<NearbyPlaceResponse> callBack) {
        googleApiUtil.getNearestLocation(lat, lng, callBack);
    }
}
