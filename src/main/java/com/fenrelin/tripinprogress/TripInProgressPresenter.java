/*
 * Runs the trip-in-progress screen: the constructor links itself to the view, resolves the trip id
 * and records a departure time string. Status payloads pushed by the service come into
 * updateTripStatus, which parses them as JSON and switches on the display flag and status code to
 * update the view, raise or cancel local notifications, and stop the service once the trip moves
 * to payment, receipt or home. Trip details, cancellation and routing go to the model with
 * callbacks, and those callbacks report failures to the view as message codes 503 and 400.
 */
package com.fenrelin.tripinprogress;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenrelin.AppController;
import com.fenrelin.mybookings.model.data.CancelTripResponse;
import com.fenrelin.tripinprogress.model.TripInProgressImp;
import com.fenrelin.tripinprogress.model.TripInProgressModel;
import com.fenrelin.tripinprogress.model.data.TripInProgressResponse;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.Logger;
import com.fenrelin.utils.googleApi.model.DirectionModel;
import com.fenrelin.utils.sessionManager.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TripInProgressPresenter implements TripInProgressContract.Presenter {

    private TripInProgressModel model;
    private TripInProgressContract.View view;
    private String trip_id;
    private ServiceInterface serviceInterface;
    /**
     * departureTime is set once, in the constructor, and is only read back by getRouteMap.
     */
    private String extraMsg, departureTime;

    private Gson gson = new Gson();
    /**
     * Last raw payload seen by updateTripStatus, kept so that an identical repeat can be dropped
     * before parsing.
     */
    private String strResponse;
    SessionManager sessionManager;

    TripInProgressPresenter(TripInProgressImp tripInProgressImp, TripInProgressContract.View view,
                            String trip_id, String extraMsg, ServiceInterface serviceInterface) {
        this.model = tripInProgressImp;
        this.view = view;
        // The view is bound before trip_id and serviceInterface are assigned, so a call back into
        // the presenter from inside setPresenter would still see them as null.
        this.view.setPresenter(this);
        sessionManager = AppController.getInstance().getSessionManager();
        // A null or empty trip id falls back to the session's "trip_id", which the status-4 path
        // writes and a failed getTripDetails clears.
        this.trip_id = (TextUtils.isEmpty(trip_id)) ? sessionManager.getStringKey("trip_id") : trip_id;
        this.serviceInterface = serviceInterface;
        this.extraMsg = extraMsg;
        // Pattern 1 keeps whole seconds only, so when getRouteMap parses this back, a time of
        // 14:05:09.870 becomes 14:05:09.000.
        departureTime = convertMillisecondsToString(new Date().getTime(), 1);
    }

    /**
     * Formats with the pattern chosen by getPattern in the UK locale and returns "" on any
     * exception.
     */
    private String convertMillisecondsToString(long milliSeconds, int pattern) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getPattern(pattern), Locale.UK);
            Logger.e("convertMillisecondsToString---> " + new Date(milliSeconds));
            return simpleDateFormat.format(new Date(milliSeconds));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Inverse of convertMillisecondsToString for the same pattern code, used to turn departureTime
     * back into epoch milliseconds.
     */
    private long convertDateStringToMilliseconds(String dateString, int pattern) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getPattern(pattern), Locale.UK);
            return simpleDateFormat.parse(dateString).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            // Failure returns 0, so an unparseable or empty departureTime reaches the route API as
            // epoch 0.
            return 00;
        }
    }

    @Override
    public void start() {
        if (!TextUtils.isEmpty(extraMsg))
            view.showMesage(Constants.DIALOG_MESSAGE, extraMsg);
    }

    @Override
    public String getTripId() {
        return trip_id;
    }

    @Override
    public void stopService() {
        serviceInterface.stopService("");
    }

    @Override
    public void updateTripStatus(int reqType, String response) {
        Logger.e("Trip Response Count", response);
        // The first payload is stored. An identical later payload returns here whatever reqType
        // is, and a different one replaces the stored copy, even when reqType is not 1.
        if (TextUtils.isEmpty(strResponse)) strResponse = response;
        else {
            if (strResponse.equals(response))
                return;
            else strResponse = response;
        }
        // Only reqType 1 is parsed, and any other type just updates strResponse.
        if (reqType == 1) {
            Logger.e("Trip Response", response);
            TripStatusResponse tripStatusResponse = gson.fromJson(response, TripStatusResponse.class);

            // When display is "1", statuses 2 and 3 also ring, raise a notification and show the
            // server message in a dialog. A null or other display value takes the quieter branch
            // below.
            if (tripStatusResponse.getDisplay() != null && tripStatusResponse.getDisplay().equals("1")) {
                // 2 and 3 differ only in the visibility value (0 or 1). 4 goes to payment, 5 to
                // receipt, and 6, 7, 8, 10 and -1 go home. Any other status does nothing.
                switch (tripStatusResponse.getStatus()) {
                    case 2:
                        view.visibility(0);
                        view.callTripDetails();
                        view.updateInformation(tripStatusResponse);
                        GenerateNotification();
                        serviceInterface.ringNotification();
                        view.showMesage(Constants.DIALOG_MESSAGE, tripStatusResponse.getMessage());
                        break;
                    case 3:
                        view.visibility(1);
                        view.callTripDetails();
                        view.updateInformation(tripStatusResponse);
                        GenerateNotification();
                        serviceInterface.ringNotification();
                        view.showMesage(Constants.DIALOG_MESSAGE, tripStatusResponse.getMessage());
                        break;
                    case 4:
                        // Fare JSON and trip id are stored in the session before navigating, so
                        // they can be read back by key later.
                        sessionManager.setSessionValue("fare_details", response);
                        sessionManager.setSessionValue("trip_id", trip_id);
                        view.moveToPayment(trip_id, response);
                        serviceInterface.stopService("");
                        break;
                    case 5:
                        view.moveToReceipt(trip_id, response);
                        CancelNotification();
                        serviceInterface.stopService("");
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                        CancelNotification();
                        serviceInterface.stopService("");
                        view.moveToHome();
                        break;
                    case -1:
                        CancelNotification();
                        serviceInterface.stopService("");
                        view.moveToHome();
                        break;
                }
            } else {
                // Quiet branch: 1 and 2 both set visibility 0, and 3 also passes distance and
                // running time. 6 and -1 have no case here, so they only act when display is "1".
                switch (tripStatusResponse.getStatus()) {
                    case 1:
                        view.updateInformation(tripStatusResponse);
                        view.visibility(0);
                        break;
                    case 2:
                        view.visibility(0);
                        view.updateInformation(tripStatusResponse);
                        break;
                    case 3:
                        view.visibility(1);
                        view.updateInformation(tripStatusResponse);
                        view.timeDistance(tripStatusResponse.getDistance(), tripStatusResponse.getRunningtime());
                        break;
                    case 4:
                        sessionManager.setSessionValue("fare_details", response);
                        sessionManager.setSessionValue("trip_id", trip_id);
                        view.moveToPayment(trip_id, response);
                        serviceInterface.stopService("");
                        break;
                    case 5:
                        // Unlike the display branch, this one stops the service before going to
                        // the receipt and does not cancel the notification.
                        serviceInterface.stopService("");
                        view.moveToReceipt(trip_id, response);
                        break;
                    case 7:
                    case 8:
                        CancelNotification();
                        serviceInterface.stopService("");
                        view.moveToHome();
                        break;
                    case 10:
                        CancelNotification();
                        serviceInterface.stopService("");
                        view.moveToHome();
                        break;
                }
            }
        }
    }

    @Override
    public void takeActionOnActivityDestroy() {
        model.calledOnDestroy();
    }

    @Override
    public String getStringByKey(String Key) {
        return model.getStringByKey(Key);
    }

    @Override
    public void retryApi() {
        // Shows progress, then leaves the actual request to the service's retry.
        view.showDismissProgress(true);
        serviceInterface.retry();
    }

    @Override
    public String getCurrency() {
        return model.getCurrency();
    }

    /**
     * Null-guarded, unlike the direct serviceInterface calls elsewhere in this class.
     */
    private void GenerateNotification() {
        if (serviceInterface != null)
            serviceInterface.GenerateLocalNotification();
    }

    private void CancelNotification() {
        if (serviceInterface != null)
            serviceInterface.CancelLocalNotification();
    }

    @Override
    public void getTripDetails(String trip_id) {
        model.callTripDetailsApi(trip_id, new CallBack<TripInProgressResponse>() {
            @Override
            public void success(TripInProgressResponse response) {
                // The progress indicator is hidden on every outcome. This method does not show it,
                // and retryApi does.
                view.showDismissProgress(false);
                if (response.getStatus() == 1) {

                    // Travel status "1" with rating 0 only starts the service and does not hand
                    // the response to the view. Every other successful case starts the service and
                    // passes the response on.
                    if (response.detail.getTravel_status().equals("1") && response.detail.getRating() == 0) {
                        serviceInterface.startService();

                    } else {
                        serviceInterface.startService();
                        view.tripDetailResponse(response);
                    }
                } else {

                    // Any status other than 1 stops the service and clears the stored trip id, so
                    // a later constructor with an empty id gets no fallback. The server message is
                    // then shown with code 503.
                    serviceInterface.stopService("");
                    sessionManager.setSessionValue("trip_id", "");
                    view.tripDetailResponseFailure(response);
                    view.showMesage(503, response.getMessage());
                }
            }

            @Override
            public void responseFailure(TripInProgressResponse response) {
                view.showDismissProgress(false);
                // An HTTP or empty-body failure shows 503, and a transport failure shows 400, both
                // with empty text.
                view.showMesage(503, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showDismissProgress(false);
                view.showMesage(400, "");
            }
        });
    }

    @Override
    public void cancelTrip(int passenger_log_id, String reason) {
        view.showDismissProgress(true);
        model.cancelTrip(passenger_log_id, reason, new CallBack<CancelTripResponse>() {
            @Override
            public void success(CancelTripResponse response) {
                view.showDismissProgress(false);

                if (response.getStatus() == 1) {
                    /*success */
                    serviceInterface.stopService(response.getMessage());
                    serviceInterface.cancelTrip();
                    view.showMesage(Constants.TOAST_MESSAGE, response.getMessage());
                } else {
                    // A server reply whose status is not 1 is shown with the CANCEL_FAILURE code.
                    view.showMesage(Constants.CANCEL_FAILURE, response.getMessage());
                }
            }

            @Override
            public void responseFailure(CancelTripResponse response) {
                view.showDismissProgress(false);
                view.showMesage(503, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showDismissProgress(false);
                view.showMesage(400, "");
            }
        });
    }

    @Override
    public void getRouteMap(String origin, String destination, final int reqType) {
        // The departure time sent is the time this presenter was constructed, not the time of this
        // call, and reqType is passed through unchanged to routeMapResponse.
        model.callRouteApi(origin, destination, convertDateStringToMilliseconds(departureTime, 1), new CallBack<DirectionModel>() {
            @Override
            public void success(DirectionModel model) {
                // Only a result with status "OK" reaches the view. Other statuses, and both
                // failure callbacks below, produce no view update.
                if (model.status.equals("OK"))
                    view.routeMapResponse(model, reqType);
            }

            @Override
            public void responseFailure(DirectionModel t) {

            }

            @Override
            public void connectionFailure(Throwable t) {

            }
        });
    }

    /**
     * 1 and any unknown code give date and time, 2 gives time only and 3 gives date only. This
     * class only ever passes 1.
     */
    private String getPattern(int pattern) {
        switch (pattern) {
            case 1:
                return "yyyy-MM-dd HH:mm:ss";
            case 2:
                return "HH:mm:ss";
            case 3:
                return "yyyy-MM-dd";
            default:
                return "yyyy-MM-dd HH:mm:ss";
        }
    }
}
