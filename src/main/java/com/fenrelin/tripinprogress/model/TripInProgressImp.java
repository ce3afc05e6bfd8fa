/*
 * Implements the trip model on top of session storage, the shared Retrofit API manager and
 * GoogleApiUtil. The trip-details and cancel calls each build a request, send it with the
 * session's "lang" value, and map the result the same way: a successful HTTP response with a
 * non-null body goes to success, any other response goes to responseFailure (whose body may be
 * null), and a transport error goes to connectionFailure. Route lookups go straight to
 * GoogleApiUtil, and calledOnDestroy cancels whatever it still has running.
 */
package com.fenrelin.tripinprogress.model;

import android.content.Context;

import com.fenrelin.AppController;
import com.fenrelin.mybookings.model.data.CancelTripRequest;
import com.fenrelin.mybookings.model.data.CancelTripResponse;
import com.fenrelin.tripinprogress.model.data.TripInProgressRequest;
import com.fenrelin.tripinprogress.model.data.TripInProgressResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.googleApi.GoogleApiUtil;
import com.fenrelin.utils.googleApi.model.DirectionModel;
import com.fenrelin.utils.sessionManager.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripInProgressImp implements TripInProgressModel {

    private Context context;
    private SessionManager sessionManager;
    /**
     * Reads the same session "trip_id" key that the presenter falls back on and writes.
     */
    @Override
    public String tripId() {
        return sessionManager.getStringKey("trip_id");
    }
    /**
     * Created in the constructor, and the only collaborator here whose pending work
     * calledOnDestroy cancels.
     */
    private GoogleApiUtil googleApiUtil;

    public TripInProgressImp(Context applicationContext) {
        context = applicationContext;
        sessionManager = AppController.getInstance().getSessionManager();
        googleApiUtil = new GoogleApiUtil();
    }

    @Override
    public String getStringByKey(String key) {
        return sessionManager.getStringKey(key);
    }

    @Override
    public void callTripDetailsApi(String trip_id, final CallBack<TripInProgressResponse> callback) {
        TripInProgressRequest tripInProgressRequest = new TripInProgressRequest();
        tripInProgressRequest.trip_id = trip_id;
        AppController.getInstance().getApiManager().tripDetails(sessionManager.getStringKey("lang"), tripInProgressRequest).enqueue(new Callback<TripInProgressResponse>() {
            @Override
            public void onResponse(Call<TripInProgressResponse> call, Response<TripInProgressResponse> response) {
                TripInProgressResponse tripInProgressResponse = response.body();
                // With Retrofit, a non-2xx response has a null body(), so responseFailure can
                // receive null here.
                if (response.isSuccessful() && tripInProgressResponse != null) {
                    callback.success(tripInProgressResponse);
                } else {
                    callback.responseFailure(tripInProgressResponse);
                }
            }

            @Override
            public void onFailure(Call<TripInProgressResponse> call, Throwable t) {
                callback.connectionFailure(t);
            }
        });
    }

    @Override
    public void callRouteApi(String origin, String destination, long time, final CallBack<DirectionModel> callback) {

        // The caller's callback is handed over without wrapping, so GoogleApiUtil decides which
        // callback method is called.
        googleApiUtil.getDirection(origin, destination, time, callback);

    }

    @Override
    public void cancelTrip(int passenger_log_id, String reason, final CallBack<CancelTripResponse> callback) {
        CancelTripRequest cancelTripRequest = new CancelTripRequest();
        cancelTripRequest.passenger_log_id = passenger_log_id;
        // The travel status is always "4", and payment mode and CVV are always empty. Only the log
        // id and the reason vary per call.
        cancelTripRequest.travel_status = "4";
        cancelTripRequest.remarks = reason;
        cancelTripRequest.pay_mod_id = "";
        cancelTripRequest.creditcard_cvv = "";
        AppController.getInstance().getApiManager().cancelTrip(sessionManager.getStringKey("lang"), cancelTripRequest).enqueue(new Callback<CancelTripResponse>() {
            @Override
            public void onResponse(Call<CancelTripResponse> call, Response<CancelTripResponse> response) {
                CancelTripResponse cancelTripResponse = response.body();
                if (response.isSuccessful() && cancelTripResponse != null) {
                    callback.success(cancelTripResponse);
                } else {
                    callback.responseFailure(cancelTripResponse);
                }
            }

            @Override
            public void onFailure(Call<CancelTripResponse> call, Throwable t) {
                callback.connectionFailure(t);
            }
        });
    }

    @Override
    public String getCurrency() {
        return sessionManager.getStringKey("Currency");
    }

    @Override
    public void calledOnDestroy() {
        // Cancels any route requests still pending, so none complete after the screen is gone.
        if (googleApiUtil != null) googleApiUtil.cancelAllApiIfRunning();
    }

}
