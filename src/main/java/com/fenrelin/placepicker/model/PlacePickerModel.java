/*
 * Loads recent, favourite and nearby places; each method returns at once and reports its result
 * later through the given CallBack.
 */
package com.fenrelin.placepicker.model;

import com.fenrelin.placepicker.model.data.FavouritePlaceResponse;
import com.fenrelin.placepicker.model.data.NearbyPlaceResponse;
import com.fenrelin.placepicker.model.data.RecentPlaceResponse;
import com.fenrelin.utils.CallBack;

public interface PlacePickerModel {
    void callRecentTripsApi(int placeType, CallBack<RecentPlaceResponse> callBack);

    void callFavouriteTripsApi(CallBack<FavouritePlaceResponse> callBack);

    void callNearestGoogleApi(Double pickLat, Double pickLng, CallBack<NearbyPlaceResponse> callBack);
}
