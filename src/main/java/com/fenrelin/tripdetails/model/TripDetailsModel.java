/*
 * Declares the asynchronous trip-detail fetch, answered through a CallBack.
 */
package com.fenrelin.tripdetails.model;

import com.fenrelin.tripdetails.model.data.TripDetailResponse;
import com.fenrelin.utils.CallBack;

public interface TripDetailsModel {

    void callTripDetailsApi(int tripId,CallBack<TripDetailResponse>callBack);
}
