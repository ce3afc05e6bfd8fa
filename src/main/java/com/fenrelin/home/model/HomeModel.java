/*
 * Declares the home screen's data operations: server and map lookups that report back through a
 * CallBack, and reads and writes of values kept in the session. The implementation delivers each
 * network result asynchronously by calling exactly one of success, responseFailure or
 * connectionFailure on the CallBack it is given. Session accessors return at once.
 */
package com.fenrelin.home.model;

import com.fenrelin.home.model.data.AddFavouriteRequest;
import com.fenrelin.home.model.data.BookRequestModel;
import com.fenrelin.home.model.data.BookResponse;
import com.fenrelin.home.model.data.CancelDriverResponse;
import com.fenrelin.home.model.data.DriverUpdateRequest;
import com.fenrelin.home.model.data.LaterResponse;
import com.fenrelin.home.model.data.NearestDriverListResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.googleApi.model.DistanceMatrixResponse;

public interface HomeModel {
    void driverHistoryUpdate(double lat, double lng, int motor_model,
                             CallBack<NearestDriverListResponse> callBack);

    void driverDistanceMatrix(String source, String destinations,
                              CallBack<DistanceMatrixResponse> callBack);

    /**
     * The CallBack comes first here, unlike the other methods; the array of address strings is
     * what the callback receives.
     */
    void decodeCoordinatesToAddress(CallBack<String[]> callBack, double lat,
                                    double lng);

    void bookRequest(BookRequestModel bookRequestModel,
                     CallBack<BookResponse> callBack);

    void cancelTrip(DriverUpdateRequest driverUpdateRequest,
                    CallBack<CancelDriverResponse> callBack);

    /**
     * Maps a small numeric id to a stored string; in HomeModelImp, 1, 2 and 3 are the only ids
     * mapped, and any other id gives an empty string.
     */
    String getStringVal(int id);

    void setTripId(String trpId);

    String getStringByKey(String key);

    void getHome(CallBack<LaterResponse> homeCallBack);

    void checkTripStatus(int passenger_tripId, CallBack<CancelDriverResponse> homeCallBack);

    void addFavourite(AddFavouriteRequest addFavouriteRequest,
                      CallBack<CancelDriverResponse> callBack);

    /**
     * Returns an integer setting read from the session, with no network call.
     */
    int getAmountDiffPer();
}
