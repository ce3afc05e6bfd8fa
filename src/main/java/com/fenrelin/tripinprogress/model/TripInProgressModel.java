/*
 * Contract the presenter uses for trip data. The three asynchronous calls report through a
 * CallBack's success, responseFailure or connectionFailure, and the remaining methods return
 * stored values directly or, in calledOnDestroy, cancel pending route work.
 */
package com.fenrelin.tripinprogress.model;

import com.fenrelin.mybookings.model.data.CancelTripResponse;
import com.fenrelin.tripinprogress.model.data.TripInProgressResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.googleApi.model.DirectionModel;

public interface TripInProgressModel {

    void callTripDetailsApi(String trip_id, CallBack<TripInProgressResponse> callback);

    /**
     * The presenter passes time as epoch milliseconds.
     */
    void callRouteApi(String origin, String destination, long time, CallBack<DirectionModel> callback);

    void cancelTrip(int passenger_log_id, String reason, CallBack<CancelTripResponse> callback);

    String tripId();

    String getStringByKey(String Key);

    String getCurrency();

    void calledOnDestroy();
}
