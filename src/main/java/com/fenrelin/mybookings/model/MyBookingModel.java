/*
 * Contract for the two booking network calls; each hands its result only to the supplied CallBack,
 * never as a return value.
 */
package com.fenrelin.mybookings.model;

import com.fenrelin.mybookings.model.data.CancelTripResponse;
import com.fenrelin.mybookings.model.data.MyBookingResponse;
import com.fenrelin.utils.CallBack;

public interface MyBookingModel {

    void callMyBookingsApi(int start, int limit, CallBack<MyBookingResponse> callBack);
    void callCancelApi(int passengerLogId, CallBack<CancelTripResponse> callBack);

}
