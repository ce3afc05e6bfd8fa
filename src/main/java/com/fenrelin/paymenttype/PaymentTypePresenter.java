/*
 * Feeds PaymentTypeFragment with a saved trip status and sends the passenger's payment choice to
 * the model. It then polls the trip status until the server reports 5, which moves the view to the
 * rating screen. The constructor registers itself with the view, parses the trip JSON and reads
 * the currency. start renders and begins polling, and removeHandler stops it through the shared
 * stopped flag and the delay handler.
 */
package com.fenrelin.paymenttype;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenrelin.paymenttype.model.PaymentTypeImp;
import com.fenrelin.paymenttype.model.PaymentTypeModel;
import com.fenrelin.paymenttype.model.data.FareUpdateResponse;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.Logger;

public class PaymentTypePresenter implements PaymentTypeContract.Presenter {

    private PaymentTypeModel model;
    private PaymentTypeContract.View view;
    /**
     * Serialises the final status answer into the rating JSON that is saved and handed to the
     * view.
     */
    private Gson gson = new Gson();
    private String tripId,currency;
    private TripStatusResponse tripStatus;
    /**
     * Set by removeHandler and cleared by start, so a status answer that arrives after
     * removeHandler neither posts another poll nor moves on.
     */
    private boolean stopped;
    /**
     * Created without a looper, so it posts to the looper of the thread that built the presenter.
     */
    private Handler passengerDelayHandler = new Handler();

    /**
     * Each run sends one status request. The callback decides whether another run is queued.
     */
    private Runnable passengerHistoryRunnable = new Runnable() {
        @Override
        public void run() {
            passengerUpdateCallApi();
        }
    };

    PaymentTypePresenter(PaymentTypeImp model, PaymentTypeContract.View PaymentTypeView, String tripId, String tripJson) {
        this.model = model;
        this.view = PaymentTypeView;
        view.setPresenter(this);
        // Read once here and passed to the view on every start.
        currency =  model.currency();

        this.tripId = tripId;

        // tripJson is a serialized TripStatusResponse. When it is empty, tripStatus stays null and
        // start() skips rendering but still polls.
        if (!TextUtils.isEmpty(tripJson)) {
            tripStatus = new Gson().fromJson(tripJson, TripStatusResponse.class);
        }

    }


    @Override
    public void start() {

        if (tripStatus != null) {
            view.CompleteTripResponse(tripId, tripStatus,currency);
        }
        stopped = false;
        passengerUpdateCallApi();

    }

    @Override
    public String getTripId() {
        return this.tripId;
    }

    @Override
    public void tripFareUpdate(String tripFare, String eveningFare, String corporateDiscount, String expMonth, String eveningFareApplicable, String waitingCost,
                               String paymentMethod, String fare, String minutesTraveled, String remarks, String passengerDiscount, String subtotalFare,
                               String expYear, String distance, String taxAmount, String actualDistance, String minutesFare, String nightFare,
                               String tips, String waitingTime, String nightFareApplicable, String creditCardNo, String creditCardCvv) {
        // The progress dialog is shown before the request, and each of the three callbacks
        // dismisses it.
        view.showDismissProgress(true);
        // The presenter inserts its own tripId between subtotalFare and expYear. The view never
        // supplies it.
        model.callTripFareUpdate(tripFare, eveningFare, corporateDiscount, expMonth, eveningFareApplicable, waitingCost, paymentMethod,
                fare, minutesTraveled, remarks, passengerDiscount, subtotalFare, tripId, expYear, distance, taxAmount,
                actualDistance, minutesFare,nightFare, tips, waitingTime, nightFareApplicable, creditCardNo,creditCardCvv, new CallBack<FareUpdateResponse>() {
                    @Override
                    public void success(FareUpdateResponse resultBody) {

                        view.showDismissProgress(false);
                        // Only status 1 reaches tripFareUpdateResponse. Any other status shows the
                        // server's message in a dialog.
                        if (resultBody.getStatus() == 1) {
                            view.tripFareUpdateResponse(resultBody);
                        } else {
                            view.showMesage(Constants.DIALOG_MESSAGE, resultBody.getMessage());
                        }
                    }

                    @Override
                    public void responseFailure(FareUpdateResponse resultBody) {
                        view.showDismissProgress(false);
                        // A response failure maps to code 503, the network dialog with Retry.
                        view.showMesage(503, "");
                    }

                    @Override
                    public void connectionFailure(Throwable t) {
                        view.showDismissProgress(false);
                        // A connection failure maps to code 400, which the view shows as the
                        // server error dialog.
                        view.showMesage(400, "");
                    }
                });
    }

    @Override
    public void removeHandler() {
        // This cancels a poll that is waiting on the delay. A request already in flight still
        // calls back, but stopped makes that callback end there.
        stopped = true;
        passengerDelayHandler.removeCallbacks(passengerHistoryRunnable);
    }


    // Polls the trip status until it reaches 5, then moves on to the rating screen
    private CallBack<TripStatusResponse> driverCallback = new CallBack<TripStatusResponse>() {

        @Override
        public void success(TripStatusResponse resultBody) {
            if (stopped) return;
            // Status 5 ends the loop: no further poll is posted, and the full answer is saved,
            // notified and passed to moveRating.
            if (resultBody.getStatus() == 5) {
                String ratingRes = gson.toJson(resultBody);
                model.saveRatingRes(ratingRes);
                model.showNotification();
                view.moveRating(ratingRes, tripId);
            } else {
                // Removing before posting keeps at most one queued poll. If start runs while a
                // poll is waiting, the two answers still leave a single pending run.
                passengerDelayHandler.removeCallbacks(passengerHistoryRunnable);
                passengerDelayHandler.postDelayed(passengerHistoryRunnable, Constants.DELAY_NORMAL);
            }
        }

        @Override
        public void responseFailure(TripStatusResponse resultBody) {
            if (stopped) return;
            passengerDelayHandler.removeCallbacks(passengerHistoryRunnable);
            passengerDelayHandler.postDelayed(passengerHistoryRunnable, Constants.DELAY_NORMAL);
        }

        @Override
        public void connectionFailure(Throwable t) {
            if (stopped) return;
            passengerDelayHandler.removeCallbacks(passengerHistoryRunnable);
            passengerDelayHandler.postDelayed(passengerHistoryRunnable, Constants.DELAY_NORMAL);
            if (t != null) {
                Logger.e("Err", t.toString());
            }
        }
    };

    private void passengerUpdateCallApi() {
        // Every request, from start or from the delayed run, shares driverCallback and its stopped
        // check.
        model.callPassengerUpdate(tripId, driverCallback);
    }
}
