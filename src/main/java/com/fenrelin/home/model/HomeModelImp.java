/*
 * Implements HomeModel on Android with a Retrofit API manager taken from AppController and values
 * stored through SessionManager. Each server call builds or completes a request object, adds the
 * cached user id or language where needed, enqueues it, and routes the reply to the CallBack.
 * Address decoding and distance lookups go through a lazily created GoogleApiUtil that both share.
 * Address decoding is also queued on a Handler. The user id and language are cached per instance
 * after their first non-empty read.
 */
package com.fenrelin.home.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.fenrelin.AppController;
import com.fenrelin.home.model.data.AddFavouriteRequest;
import com.fenrelin.home.model.data.BookRequestModel;
import com.fenrelin.home.model.data.BookResponse;
import com.fenrelin.home.model.data.CancelDriverResponse;
import com.fenrelin.home.model.data.DriverUpdateRequest;
import com.fenrelin.home.model.data.LaterRequestModel;
import com.fenrelin.home.model.data.LaterResponse;
import com.fenrelin.home.model.data.NearestDriverListResponse;
import com.fenrelin.home.model.data.NearestDriverRequest;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.Utils;
import com.fenrelin.utils.googleApi.GoogleApiUtil;
import com.fenrelin.utils.googleApi.model.DistanceMatrixResponse;
import com.fenrelin.utils.sessionManager.SessionManager;

import retrofit2.Call;
import retrofit2.Response;

public class HomeModelImp implements HomeModel {

    private Context context;
    private String userId;
    private String language;
    /**
     * Obtained when the instance is created, so AppController must already be set up by then.
     */
    private SessionManager sessionManager = AppController.getInstance()
            .getSessionManager();

    private GoogleApiUtil googleApiUtil;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs this
     * object; that thread must have a Looper, or the constructor throws.
     */
    private Handler handler = new Handler();
    /**
     * A single reusable task instance whose fields are overwritten on each decode request.
     */
    private Runnable runnable;
    /**
     * Holds the latest nearest-driver call so the next request can cancel it.
     */
    private Call<NearestDriverListResponse> driverRequest;

    public HomeModelImp(Context context) {
        this.context = context;
    }

    @Override
    public String getStringVal(int id) {
        String val = "";
        // For example, getStringVal(3) returns the "trip_id" value, which setTripId stores.
        switch (id) {
            case 1:
                val = sessionManager.getStringKey("car_model");
                break;
            case 2:
                val = sessionManager.getStringKey("Currency");
                break;
            case 3:
                val = sessionManager.getStringKey("trip_id");
                break;
            default:
                break;
        }
        return val;
    }

    @Override
    public String getStringByKey(String key) {
        return sessionManager.getStringKey(key);
    }

    @Override
    public void decodeCoordinatesToAddress(CallBack<String[]> callBack,
                                           double latitude, double longitude) {
        // Created on first use and shared with driverDistanceMatrix; the posted task also reads
        // it.
        if (googleApiUtil == null)
            googleApiUtil = new GoogleApiUtil();
        if (runnable == null)
            runnable = new Runnable(context.getApplicationContext());
        // Removing the pending post before overwriting the fields keeps at most one decode queued.
        // If two calls arrive before it runs, a single decode uses the second coordinates and the
        // second callback, and the first callback is never called.
        handler.removeCallbacks(runnable);
        runnable.listener = callBack;
        runnable.lat = latitude;
        runnable.lng = longitude;
        handler.post(runnable);
    }

    @Override
    public void driverHistoryUpdate(double lat, double lng, int motor_model,
                                    final CallBack<NearestDriverListResponse> callBack) {
        // Retrofit reports a cancelled call through onFailure, so the previous request's CallBack
        // receives connectionFailure instead of a result.
        if (driverRequest != null)
            driverRequest.cancel();
        NearestDriverRequest request = new NearestDriverRequest();
        request.latitude = lat;
        request.longitude = lng;
        request.motor_model = motor_model;
        request.passenger_id = getUserId();
        // Kept in the field so a later call can cancel it.
        driverRequest = AppController
                .getInstance()
                .getApiManager()
                .nearestDriver(getLanguage(), request);
        driverRequest
                .enqueue(new retrofit2.Callback<NearestDriverListResponse>() {

                    @Override
                    public void onResponse(Call<NearestDriverListResponse> call,
                                           Response<NearestDriverListResponse> response) {
                        // For a non-2xx status, Retrofit's body() is null, so responseFailure
                        // receives null in that case.
                        NearestDriverListResponse body = response.body();
                        // Here the choice depends only on the HTTP status.
                        if (response.isSuccessful())
                            callBack.success(body);
                        else
                            callBack.responseFailure(body);

                    }

                    @Override
                    public void onFailure(Call<NearestDriverListResponse> call,
                                          Throwable t) {
                        callBack.connectionFailure(t);

                    }
                });
    }

    @Override
    public void driverDistanceMatrix(String source, String destinations,
                                     CallBack<DistanceMatrixResponse> callBack) {
        if (googleApiUtil == null)
            googleApiUtil = new GoogleApiUtil();
        // The CallBack is passed straight through, so GoogleApiUtil decides how and when it is
        // called.
        googleApiUtil.getDistanceMatrix(source, destinations, callBack);
    }

    @Override
    public void bookRequest(BookRequestModel bookRequestModel,
                            final CallBack<BookResponse> callBack) {
        // This writes into the caller's object. The booking is recorded both for and by the
        // current user.
        bookRequestModel.passenger_id = getUserId();
        bookRequestModel.bookedby = getUserId();

        try {
            // Flags 0 requests only the basic package info, which is enough to read versionName.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            bookRequestModel.app_ver = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, the version is sent as an empty string.
            bookRequestModel.app_ver = "";
        }
        // os_ver joins the release string, a space, and the name of the VERSION_CODES constant
        // whose value is SDK_INT (empty when none is). The reflected fields come in no set order.
        String versionName = "";
        for (java.lang.reflect.Field field : android.os.Build.VERSION_CODES.class.getFields()) {
            try {
                // If several constants share the value, the last one visited is kept.
                if (field.getInt(null) == android.os.Build.VERSION.SDK_INT)
                    versionName = field.getName();
            } catch (Exception e) {
                // Not a static int constant.
            }
        }
        // For example, on a device reporting release "9" with SDK_INT 28, the matching constant is
        // P, giving "9 P".
        bookRequestModel.os_ver = Build.VERSION.RELEASE
                + " "
                + versionName;
        bookRequestModel.mod_ver = Utils.getModelName();

        AppController.getInstance().getApiManager()
                .bookRequest(getLanguage(), bookRequestModel)
                .enqueue(new retrofit2.Callback<BookResponse>() {

                    @Override
                    public void onResponse(Call<BookResponse> call,
                                           Response<BookResponse> response) {

                        BookResponse body = response.body();
                        // Success requires both a 2xx status and a parsed body. Anything else goes
                        // to responseFailure, often with a null body.
                        if (body != null && response.isSuccessful())
                            callBack.success(body);
                        else
                            callBack.responseFailure(body);
                    }

                    @Override
                    public void onFailure(Call<BookResponse> call, Throwable t) {
                        callBack.connectionFailure(t);

                    }
                });
    }

    @Override
    public void cancelTrip(DriverUpdateRequest driverUpdateRequest,
                           final CallBack<CancelDriverResponse> callBack) {
        // Reads "lang" from the session on every call instead of using the cached language. Note
        // that this API method takes the request first and the language second.
        AppController
                .getInstance()
                .getApiManager()
                .driverReplyCancel(driverUpdateRequest,
                        sessionManager.getStringKey("lang"))
                .enqueue(new retrofit2.Callback<CancelDriverResponse>() {

                    @Override
                    public void onResponse(Call<CancelDriverResponse> call,
                                           Response<CancelDriverResponse> response) {

                        CancelDriverResponse body = response.body();
                        if (body != null && response.isSuccessful())
                            callBack.success(body);
                        else
                            callBack.responseFailure(body);
                    }

                    @Override
                    public void onFailure(Call<CancelDriverResponse> call,
                                          Throwable t) {
                        callBack.connectionFailure(t);

                    }
                });
    }

    @Override
    public void setTripId(String trpId) {
        // Written under the same key that getStringVal(3) reads.
        sessionManager.setSessionValue("trip_id", trpId);

    }

    @Override
    public void getHome(final CallBack<LaterResponse> callBack) {

        AppController appController = AppController.getInstance();
        LaterRequestModel homeRequest = new LaterRequestModel();
        // The id is read from the session on each call rather than through the getUserId cache.
        homeRequest.id = sessionManager.getStringKey("id");
        appController.getApiManager()
                .getHome(homeRequest,
                        sessionManager.getStringKey("lang"))
                .enqueue(new retrofit2.Callback<LaterResponse>() {

                    @Override
                    public void onResponse(Call<LaterResponse> call,
                                           Response<LaterResponse> response) {

                        LaterResponse body = response.body();
                        // Only body presence is checked. Because Retrofit gives a null body for
                        // non-2xx replies, those replies still go to responseFailure.
                        if (body != null) {

                            // The passenger's name, wallet amount and profile image are saved
                            // before success is called, so code run by the callback already sees
                            // the updated session values.
                            if (body.passengerDetails != null) {
                                sessionManager.setSessionValue("name",
                                        body.passengerDetails.getName());
                                sessionManager
                                        .setSessionValue(
                                                "wallet_amount",
                                                body.passengerDetails
                                                        .getWalletAmount());
                                sessionManager.setSessionValue("profile_image",
                                        body.passengerDetails.getProfile_image());
                            }

                            callBack.success(body);
                        } else
                            callBack.responseFailure(body);
                    }

                    @Override
                    public void onFailure(Call<LaterResponse> call, Throwable t) {
                        callBack.connectionFailure(t);

                    }
                });
    }

    @Override
    public void checkTripStatus(int passenger_tripId, final CallBack<CancelDriverResponse> callBack) {
        // Only the trip id is set; the other fields keep their defaults of device_type 1,
        // cancel_trip_status 0 and cancel_type 0.
        DriverUpdateRequest driverUpdateRequest = new DriverUpdateRequest();
        driverUpdateRequest.passenger_tripid = passenger_tripId;
        AppController
                .getInstance()
                .getApiManager()
                .checkTripStatus(driverUpdateRequest,
                        sessionManager.getStringKey("lang"))
                .enqueue(new retrofit2.Callback<CancelDriverResponse>() {

                    @Override
                    public void onResponse(Call<CancelDriverResponse> call,
                                           Response<CancelDriverResponse> response) {

                        CancelDriverResponse body = response.body();
                        if (body != null && response.isSuccessful())
                            callBack.success(body);
                        else
                            callBack.responseFailure(body);
                    }

                    @Override
                    public void onFailure(Call<CancelDriverResponse> call,
                                          Throwable t) {
                        callBack.connectionFailure(t);

                    }
                });
    }

    @Override
    public void addFavourite(AddFavouriteRequest addFavouriteRequest,
                             final CallBack<CancelDriverResponse> callBack) {
        // Overwrites any passenger id the caller put in the request.
        addFavouriteRequest.passenger_id = getUserId();
        AppController.getInstance()
                .getApiManager()
                .addFavourite(getLanguage(),
                        addFavouriteRequest)
                .enqueue(new retrofit2.Callback<CancelDriverResponse>() {

                    @Override
                    public void onResponse(Call<CancelDriverResponse> call,
                                           Response<CancelDriverResponse> response) {

                        CancelDriverResponse body = response.body();
                        if (body != null && response.isSuccessful())
                            callBack.success(body);
                        else
                            callBack.responseFailure(body);
                    }

                    @Override
                    public void onFailure(Call<CancelDriverResponse> call,
                                          Throwable t) {
                        callBack.connectionFailure(t);

                    }
                });
    }

    @Override
    public int getAmountDiffPer() {
        return sessionManager.getIntKey("amount_diff_per");
    }

    private String getUserId() {
        // The session is read again only while the cached value is null or empty. Once it is
        // non-empty, later changes to "id" in the session aren't seen by this instance.
        if (TextUtils.isEmpty(userId))
            userId = sessionManager.getStringKey("id");
        return userId;
    }

    private String getLanguage() {
        // Same caching rule as getUserId, applied to "lang".
        if (TextUtils.isEmpty(language))
            language = sessionManager.getStringKey("lang");
        return language;
    }

    /**
     * Within this class, the name Runnable refers to this nested class and shadows
     * java.lang.Runnable. Its fields are set by decodeCoordinatesToAddress immediately before each
     * post.
     */
    private class Runnable implements java.lang.Runnable {
        CallBack<String[]> listener;
        double lat, lng;
        Context context;

        Runnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Uses the outer googleApiUtil, which decodeCoordinatesToAddress creates before it
            // posts this task. The coordinates and listener are whatever the last call wrote.
            googleApiUtil.geoCoderToAdressInit(
                    context.getApplicationContext(), listener, lat, lng, false);
        }

    }
}
