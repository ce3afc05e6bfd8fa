/*
 * Sends the payment screen's two server calls, a passenger trip status check and a fare update,
 * through the app-wide API manager. It sorts each reply onto the caller's CallBack as success,
 * response failure or connection failure. The session manager and the "lang" value are read once
 * in the constructor and reused by every request, so a language changed later is not seen by an
 * existing instance. The kept context is used only to play the notification sound.
 */
package com.fenrelin.paymenttype.model;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.fenrelin.AppController;
import com.fenrelin.paymenttype.model.data.FareUpdateRequest;
import com.fenrelin.paymenttype.model.data.FareUpdateResponse;
import com.fenrelin.tripinprogress.model.data.TripStatusRequest;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.googleApi.GoogleApiUtil;
import com.fenrelin.utils.sessionManager.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentTypeImp implements PaymentTypeModel{

    private Context context;
    private SessionManager sessionManager;
    private String language;
    private GoogleApiUtil googleApiUtil;
    /**
     * Holds the most recent trip status call; each callPassengerUpdate replaces it with a new one.
     */
    private Call<TripStatusResponse> statusRequest;


    /**
     * Must be built after AppController has its session manager, since both the manager and the
     * language are read here rather than per request.
     */
    public PaymentTypeImp(Context context) {
        this.context = context;
        sessionManager = AppController.getInstance().getSessionManager();
        language = sessionManager.getStringKey("lang");
        googleApiUtil = new GoogleApiUtil();
    }


    @Override
    public void callPassengerUpdate(String trip_id, final CallBack<TripStatusResponse> callBack) {
        // The passenger id comes from session key "id" and request_type is always "0", so only
        // trip_id varies between calls.
        TripStatusRequest request=new TripStatusRequest();
        request.trip_id=trip_id;
        request.passenger_id=sessionManager.getStringKey("id");
        request.request_type="0";
        statusRequest = AppController.getInstance().getApiManager().getTripStatus(request, language);
        // enqueue returns at once; the reply arrives later on Retrofit's callback executor, which
        // on Android is the main thread, so the CallBack methods may touch views.
        statusRequest.enqueue(new Callback<TripStatusResponse>() {
            @Override
            public void onResponse(Call<TripStatusResponse> call, Response<TripStatusResponse> response) {
                TripStatusResponse statusResponse = response.body();
                if (response.isSuccessful() && statusResponse != null) {
                    callBack.success(statusResponse);
                } else {
                    // Any HTTP error counts as a response failure, and so does a 2xx reply with no
                    // content.
                    callBack.responseFailure(statusResponse);
                }
            }

            @Override
            public void onFailure(Call<TripStatusResponse> call, Throwable t) {
                // Retrofit calls onFailure for network errors and for replies it could not read,
                // so no HTTP status is available here, only the throwable.
                callBack.connectionFailure(t);
            }
        });
    }

    @Override
    public void callTripFareUpdate(String trip_fare, String eveningfare, String corporate_discount,
                                   String expmonth, String eveningfare_applicable, String waiting_cost,
                                   String pay_mod_id, String fare, String minutes_traveled,
                                   String remarks, String passenger_discount, String actual_amount,
                                   String trip_id, String expyear, String distance, String tax_amount,
                                   String actual_distance, String minutes_fare, String nightfare,
                                   String tips, String waiting_time, String nightfare_applicable,
                                   String creditcard_no, String creditcard_cvv,
                                   final CallBack<FareUpdateResponse> callBack) {
        // Every argument is copied into the field of the same name unchanged; nothing is checked
        // or converted, so empty or null strings reach the request as given.
        FareUpdateRequest request = new FareUpdateRequest();
        request.trip_fare = trip_fare;
        request.eveningfare = eveningfare;
        request.corporate_discount = corporate_discount;
        request.expmonth = expmonth;
        request.eveningfare_applicable = eveningfare_applicable;
        request.waiting_cost = waiting_cost;
        request.pay_mod_id = pay_mod_id;
        request.fare = fare;
        request.minutes_traveled = minutes_traveled;
        request.remarks = remarks;
        request.passenger_discount = passenger_discount;
        request.actual_amount = actual_amount;
        request.trip_id = trip_id;
        request.expyear = expyear;
        request.distance = distance;
        request.tax_amount = tax_amount;
        request.actual_distance = actual_distance;
        request.minutes_fare = minutes_fare;
        request.nightfare = nightfare;
        request.tips = tips;
        request.waiting_time = waiting_time;
        request.nightfare_applicable = nightfare_applicable;
        request.creditcard_no = creditcard_no;
        request.creditcard_cvv = creditcard_cvv;

        // Unlike the status call, this Call is not kept in a field.
        AppController.getInstance().getApiManager().TripFareUpdate(request, language).enqueue(new Callback<FareUpdateResponse>() {
            @Override
            public void onResponse(Call<FareUpdateResponse> call, Response<FareUpdateResponse> response) {
                FareUpdateResponse mTripUpdateResponse = response.body();

                // As in callPassengerUpdate, a 2xx reply with no body goes to responseFailure, so
                // success always receives a non-null response.
                if (response.isSuccessful() && mTripUpdateResponse != null) {
                    mTripUpdateResponse.getStatus().intValue();
                    callBack.success(mTripUpdateResponse);
                } else {
                    callBack.responseFailure(mTripUpdateResponse);
                }
            }

            @Override
            public void onFailure(Call<FareUpdateResponse> call, Throwable t) {
                callBack.connectionFailure(t);
            }
        });
    }

    @Override
    public String currency() {
        // Read from the session on every call, so a newly stored currency shows at once.
        return sessionManager.getStringKey("Currency");
    }

    @Override
    public void saveRatingRes(String output) {
        // Overwrites any earlier receipt stored under "receipt_details".
        sessionManager.setSessionValue("receipt_details",output);
    }

    @Override
    public void showNotification() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            // RingtoneManager.getRingtone returns null when no ringtone can be built for the URI;
            // the resulting NullPointerException is caught and printed, so the call plays nothing
            // and returns normally.
            RingtoneManager.getRingtone(context, notification).play();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
