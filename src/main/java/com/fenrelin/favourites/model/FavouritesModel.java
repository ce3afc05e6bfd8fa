/*
 * Declares the single asynchronous call that loads the favourite places and reports back through a
 * CallBack.
 */
package com.fenrelin.favourites.model;

import com.fenrelin.favourites.model.data.FavouriteResponse;
import com.fenrelin.utils.CallBack;

public interface FavouritesModel {
     void callFavouriteTripsApi(CallBack<FavouriteResponse> callBack);
}
