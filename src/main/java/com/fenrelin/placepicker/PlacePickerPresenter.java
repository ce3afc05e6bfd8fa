/*
 * Drives the place picker screen for the fragment passed in as its view. It keeps the search
 * settings from the activity. Each of its three lookups, for recent, favourite and nearby places,
 * shows progress, asks the model, and hides progress on every outcome. It then either hands the
 * result to the view or reports a problem. Response failures are reported with code 503 and
 * connection failures with 400, both with empty text.
 */
package com.fenrelin.placepicker;

import com.google.android.gms.maps.model.LatLng;
import com.fenrelin.placepicker.model.PlacePickerImp;
import com.fenrelin.placepicker.model.PlacePickerModel;
import com.fenrelin.placepicker.model.data.FavouritePlaceResponse;
import com.fenrelin.placepicker.model.data.NearbyPlaceResponse;
import com.fenrelin.placepicker.model.data.RecentPlaceResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.Constants;

public class PlacePickerPresenter implements PlacePickerContract.Presenter {
    private PlacePickerContract.View view;
    private int searchType;
    private String address;
    private LatLng latLng;
    private PlacePickerModel model;
    /**
     * Used only by start, which passes it on to the view.
     */
    private int searchFrom;

    /**
     * setPresenter runs before the other fields are set, so a view that reads getSearchType,
     * getAddress or getLatLng inside setPresenter would get 0 and null.
     */
    PlacePickerPresenter(PlacePickerImp model, PlacePickerContract.View view, int searchType, int searchFrom, String address, LatLng latLng) {
        this.model = model;
        this.view = view;
        this.view.setPresenter(this);
        this.searchType=searchType;
        this.searchFrom=searchFrom;
        this.address=address;
        this.latLng=latLng;
    }


    @Override
    public void start() {
        view.searchFrom(searchFrom);
    }

    @Override
    public void recentPlace(int placeType) {
        // Every callback branch below hides the progress first, so a failed or empty call never
        // leaves it showing.
        view.showDismissProgress(true);
        model.callRecentTripsApi(placeType, new CallBack<RecentPlaceResponse>() {
            @Override
            public void success(RecentPlaceResponse resObj) {
                view.showDismissProgress(false);
                int callStatus=resObj.getStatus();
                // Only Constants.RES_OK shows the list; any other status goes to noData and the
                // server's message is not shown, unlike favouritePlace.
                if(callStatus==Constants.RES_OK) {
                    view.recentPlaceResponse(resObj);
                }else {
                    view.noData();
                }
            }

            @Override
            public void responseFailure(RecentPlaceResponse resObj) {
                view.showDismissProgress(false);
                // A failed HTTP reply gives code 503 with no text, whatever body came back.
                view.showMesage(503, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showDismissProgress(false);
                view.showMesage(400, "");
            }
        });
    }

    @Override
    public void favouritePlace() {
        view.showDismissProgress(true);
        model.callFavouriteTripsApi(new CallBack<FavouritePlaceResponse>() {
            @Override
            public void success(FavouritePlaceResponse resObj) {
                view.showDismissProgress(false);
                int callStatus=resObj.getStatus();
                if(callStatus==Constants.RES_OK) {
                    view.favouritePlaceResponse(resObj);
                }else {
                    // A non-OK status shows the server's message as a dialog instead of an empty
                    // state.
                    view.showMesage(Constants.DIALOG_MESSAGE,resObj.getMessage());
                }
            }

            @Override
            public void responseFailure(FavouritePlaceResponse resObj) {
                view.showDismissProgress(false);
                view.showMesage(503, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showDismissProgress(false);
                view.showMesage(400, "");
            }
        });
    }

    @Override
    public void nearestPlace(Double lat, Double lng) {
        view.showDismissProgress(true);
        model.callNearestGoogleApi(lat, lng, new CallBack<NearbyPlaceResponse>() {
            @Override
            public void success(NearbyPlaceResponse resObj) {
                view.showDismissProgress(false);
                String callStatus=resObj.getStatus();
                // The nearby reply carries a text status, and only the exact string "OK" counts;
                // any other status text is itself shown as the message.
                if(callStatus.equals("OK")) {
                    view.nearestPlaceResponse(resObj);
                }else {
                    view.showMesage(Constants.DIALOG_MESSAGE,callStatus);
                }
            }

            @Override
            public void responseFailure(NearbyPlaceResponse resObj) {
                view.showDismissProgress(false);
                view.showMesage(503, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showDismissProgress(false);
                view.showMesage(400, "");
            }
        });
    }

    @Override
    public boolean isDrop() {
        // search type 2 is the drop location
        return  searchType==Constants.DROP;
    }

    @Override
    public int getSearchType() {
        return  searchType;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public LatLng getLatLng() {
        return latLng;
    }


}
