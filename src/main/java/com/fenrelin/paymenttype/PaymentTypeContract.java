/*
 * Declares the payment screen's two halves: the view receives the completion status, the
 * fare-update reply, messages, progress changes and the move to rating, while the presenter takes
 * the fare values and exposes its trip id.
 */
package com.fenrelin.paymenttype;

import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;
import com.fenrelin.paymenttype.model.data.FareUpdateResponse;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;

/**
 * Links the payment view and presenter.
 */
public interface PaymentTypeContract {

    interface View extends BaseView<Presenter> {

        void CompleteTripResponse(String tripId, TripStatusResponse response, String currency);

        void tripFareUpdateResponse(FareUpdateResponse response);

        void showMesage(int code, String message);

        void showDismissProgress(boolean show);

        void moveRating(String ratingRes, String tripId);
    }

    interface Presenter extends BasePresenter {

        String getTripId();

        /**
         * All 23 values are Strings matched only by position, so swapping two still compiles; the
         * trip id is not among them, unlike in the model's callTripFareUpdate.
         */
        void tripFareUpdate(String tripFare, String eveningFare, String corporateDiscount, String expMonth, String eveningFareApplicable, String waitingCost,
                            String paymentMethod, String fare, String minutesTraveled, String remarks, String passengerDiscount, String subtotalFare,
                            String expYear, String distance, String taxAmount, String actualDistance, String minutesFare, String nightFare,
                            String tips, String waitingTime, String nightFareApplicable, String creditCardNo, String creditCardCvv);

        void removeHandler();
    }
}
