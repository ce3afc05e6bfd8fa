/*
 * Declares what the payment presenter needs from its data layer: two asynchronous server calls
 * whose replies arrive through a CallBack, the currency string, storing the rating reply, and
 * showing a notification.
 */
package com.fenrelin.paymenttype.model;

import com.fenrelin.paymenttype.model.data.FareUpdateResponse;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.utils.CallBack;

/**
 * Data source for the payment screen: trip status, fare update and session values.
 */
public interface PaymentTypeModel {

    void callPassengerUpdate(String trip_id, CallBack<TripStatusResponse> callBack);

    /**
     * Takes 24 positional Strings, with trip_id placed after actual_amount and before expyear;
     * keep this order exactly, since a swapped pair still compiles.
     */
    void callTripFareUpdate(String trip_fare, String eveningfare, String corporate_discount,
                            String expmonth, String eveningfare_applicable, String waiting_cost,
                            String pay_mod_id, String fare, String minutes_traveled,
                            String remarks, String passenger_discount, String actual_amount,
                            String trip_id, String expyear, String distance, String tax_amount,
                            String actual_distance, String minutes_fare, String nightfare,
                            String tips, String waiting_time, String nightfare_applicable,
                            String creditcard_no, String creditcard_cvv,
                            CallBack<FareUpdateResponse> callBack);

    String currency();

    void saveRatingRes(String output);

    void showNotification();
}
