/*
 * Declares the favourite-place operations a manage-favourite screen needs: reverse-geocoding a
 * coordinate pair into address strings, and adding, editing and deleting a favourite, each
 * reporting through a CallBack.
 */
package com.fenrelin.manageFavourite.model;

import com.fenrelin.home.model.data.AddFavouriteRequest;
import com.fenrelin.home.model.data.CancelDriverResponse;
import com.fenrelin.utils.CallBack;

/**
 * Model Interface
 */

public interface ManageFavModel {

    void decodeCoordinatesToAddress(CallBack<String[]> listener, double lat, double lng);

    void addFavourite( AddFavouriteRequest request,final CallBack<CancelDriverResponse> callBack);

    void editFavourite( AddFavouriteRequest request,final CallBack<CancelDriverResponse> callBack);

    void deleteFav( AddFavouriteRequest request,final CallBack<CancelDriverResponse> callBack);

}
