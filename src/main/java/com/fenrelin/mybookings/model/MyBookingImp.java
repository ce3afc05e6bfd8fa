/*
 * Builds request objects for the bookings list and for trip cancellation, sends each through the
 * app's shared API manager with the stored language key, and passes the asynchronous result to a
 * CallBack. Both calls read the user id or language from the session manager fetched once in the
 * constructor, so that manager must hold them before a call. Each request splits outcomes three
 * ways: success only for a successful HTTP status with a parsed body, responseFailure for anything
 * else that reached the server, and connectionFailure when Retrofit gets no usable response.
 */
package com.fenrelin.mybookings.model;

import android.content.Context;

import com.fenrelin.AppController;
import com.fenrelin.mybookings.model.data.CancelTripRequest;
import com.fenrelin.mybookings.model.data.CancelTripResponse;
import com.fenrelin.mybookings.model.data.MyBookingRequest;
import com.fenrelin.mybookings.model.data.MyBookingResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.sessionManager.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyBookingImp implements MyBookingModel {

    private Context context;
    private SessionManager sessionManager;

    public MyBookingImp(Context context) {
        this.context = context;
        sessionManager = AppController.getInstance().getSessionManager();
    }

    @Override
    public void callMyBookingsApi(int start, int limit, final CallBack<MyBookingResponse> callBack) {
        MyBookingRequest myBookingRequest = new MyBookingRequest();
        // child_id always goes empty, while start and limit pass through from the caller with no
        // range check.
        myBookingRequest.id = sessionManager.getStringKey("id");
        myBookingRequest.child_id = "";
        myBookingRequest.start = start;
        myBookingRequest.limit = limit;
        myBookingRequest.device_type = Constants.DEVICE_TYPE;

        String lang = sessionManager.getStringKey("lang");
        AppController.getInstance().getApiManager().myBookings(lang, myBookingRequest).enqueue(new Callback<MyBookingResponse>() {
            @Override
            public void onResponse(Call<MyBookingResponse> call, Response<MyBookingResponse> response) {
                MyBookingResponse responseData = response.body();
                if (response.isSuccessful() && responseData != null) {
                    callBack.success(responseData);
                } else {
                    // Reached on an HTTP error status or an empty body, so responseData may be
                    // null here and callers must handle a null argument.
                    callBack.responseFailure(responseData);
                }
            }

            @Override
            public void onFailure(Call<MyBookingResponse> call, Throwable t) {
                // Runs for transport errors and for a body the converter cannot parse, passing the
                // throwable on unchanged.
                callBack.connectionFailure(t);
            }
        });
    }

    @Override
    public void callCancelApi(int passengerLogId, final CallBack<CancelTripResponse> callBack) {
        CancelTripRequest cancelRequest = new CancelTripRequest();
        cancelRequest.passenger_log_id = passengerLogId;
        // The status value "4" is fixed for every cancel; remarks, payment id and CVV are always
        // sent empty.
        cancelRequest.travel_status = "4";
        cancelRequest.remarks = "";
        cancelRequest.pay_mod_id = "";
        cancelRequest.creditcard_cvv = "";
        String lang = sessionManager.getStringKey("lang");
        AppController.getInstance().getApiManager().cancelTrip(lang, cancelRequest).enqueue(new Callback<CancelTripResponse>() {
            @Override
            public void onResponse(Call<CancelTripResponse> call, Response<CancelTripResponse> response) {
                CancelTripResponse responseData = response.body();
                if (response.isSuccessful() && responseData != null) {
                    callBack.success(responseData);
                } else {
                    callBack.responseFailure(responseData);
                }
            }

            @Override
            public void onFailure(Call<CancelTripResponse> call, Throwable t) {
                callBack.connectionFailure(t);
            }
        });
    }

}
