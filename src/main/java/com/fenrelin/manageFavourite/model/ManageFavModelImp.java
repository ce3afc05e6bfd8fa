/*
 * Implements ManageFavModel along two paths. Reverse geocoding goes through one reused Runnable
 * posted to a Handler, so a newer request replaces a pending one before it runs. The three
 * favourite calls stamp the session's passenger id onto the request and send it with the session's
 * language through the shared API manager. Each then maps Retrofit's outcome onto the CallBack as
 * success, responseFailure or connectionFailure.
 */
package com.fenrelin.manageFavourite.model;

import android.content.Context;
import android.os.Handler;

import com.fenrelin.AppController;
import com.fenrelin.home.model.data.AddFavouriteRequest;
import com.fenrelin.home.model.data.CancelDriverResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.googleApi.GoogleApiUtil;
import com.fenrelin.utils.sessionManager.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Model Class
 */

public class ManageFavModelImp implements ManageFavModel {

    private GoogleApiUtil googleApiUtil;
    private Context context;
    /**
     * Bound to the looper of the thread that builds this model, so lookups run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Read once from the app singleton when the model is built; it supplies the passenger id and
     * language key for every request.
     */
    private SessionManager manager = AppController.getInstance().getSessionManager();


    public ManageFavModelImp(Context context) {
        this.context = context;
    }

    @Override
    public void decodeCoordinatesToAddress(CallBack<String[]> listener, double lat, double lng) {
        {
            // The util and the runnable are made on the first lookup and reused afterwards.
            if (googleApiUtil == null)
                googleApiUtil = new GoogleApiUtil();
            if (runnable == null)
                runnable = new Runnable(context.getApplicationContext());
            // Cancels a lookup that is posted but not yet run, so rapid calls with different
            // coordinates end in one lookup for the last pair. The fields are set before posting
            // because the runnable reads them only when it runs.
            handler.removeCallbacks(runnable);
            runnable.listener = listener;
            runnable.lat = lat;
            runnable.lng = lng;
            handler.post(runnable);
        }

    }

    @Override
    public void addFavourite( AddFavouriteRequest request, final CallBack<CancelDriverResponse> callBack) {
        // Overwrites any passenger id the caller set, so the request belongs to the logged-in
        // session.
        request.passenger_id=manager.getStringKey("id");

        Call<CancelDriverResponse> call = AppController.getInstance().getApiManager().addFavourite(manager.getStringKey("lang"),request);
        call.enqueue(new Callback<CancelDriverResponse>() {
            @Override
            public void onResponse(Call<CancelDriverResponse> call, Response<CancelDriverResponse> response) {
                CancelDriverResponse restResponses = response.body();
                // Retrofit leaves body null for a non-2xx status, so responseFailure may receive
                // null; only a 2xx with a parsed body counts as success.
                if (restResponses != null && response.isSuccessful()) {
                    callBack.success(restResponses);
                } else {
                    callBack.responseFailure(restResponses);
                }
            }

            @Override
            public void onFailure(Call<CancelDriverResponse> call, Throwable t) {
                // Reached when no HTTP response arrived, for example on a network or I/O error.
                callBack.connectionFailure(t);
            }
        });

    }

    @Override
    public void editFavourite( AddFavouriteRequest request, final CallBack<CancelDriverResponse> callBack) {
        // Same flow as addFavourite, but against the edit endpoint.
        request.passenger_id=manager.getStringKey("id");

        Call<CancelDriverResponse> call = AppController.getInstance().getApiManager().editFavourite(manager.getStringKey("lang"),request);
        call.enqueue(new Callback<CancelDriverResponse>() {
            @Override
            public void onResponse(Call<CancelDriverResponse> call, Response<CancelDriverResponse> response) {
                CancelDriverResponse restResponses = response.body();
                if (restResponses != null && response.isSuccessful()) {
                    callBack.success(restResponses);
                } else {
                    callBack.responseFailure(restResponses);
                }
            }

            @Override
            public void onFailure(Call<CancelDriverResponse> call, Throwable t) {
                callBack.connectionFailure(t);
            }
        });

    }

    @Override
    public void deleteFav( AddFavouriteRequest request, final CallBack<CancelDriverResponse> callBack) {
        // Same flow again against the delete endpoint; the request is changed the same way.
        request.passenger_id=manager.getStringKey("id");

        Call<CancelDriverResponse> call = AppController.getInstance().getApiManager().deleteFavourite(manager.getStringKey("lang"),request);
        call.enqueue(new Callback<CancelDriverResponse>() {
            @Override
            public void onResponse(Call<CancelDriverResponse> call, Response<CancelDriverResponse> response) {
                CancelDriverResponse restResponses = response.body();
                if (restResponses != null && response.isSuccessful()) {
                    callBack.success(restResponses);
                } else {
                    callBack.responseFailure(restResponses);
                }
            }

            @Override
            public void onFailure(Call<CancelDriverResponse> call, Throwable t) {
                callBack.connectionFailure(t);
            }
        });

    }

    // Posted to the handler to look up the address of the given coordinates
    private class Runnable implements java.lang.Runnable {
        Context context;
        CallBack<String[]> listener;
        double lat, lng;

        Runnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // googleApiUtil is set before the runnable is first posted, so it is not null here.
            googleApiUtil.geoCoderToAdressInit(context.getApplicationContext(), listener,
                    lat, lng, false);
        }
    }
}
