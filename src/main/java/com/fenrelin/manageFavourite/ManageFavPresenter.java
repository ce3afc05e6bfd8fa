/*
 * Holds the favourite's id, place text, coordinates, label and mode, hands them to the view on
 * start, and turns view actions into model calls. A move triggers reverse geocoding that refreshes
 * the place. Add, edit and delete each send an AddFavouriteRequest and map the reply to a
 * showMessage code. RES_OK gives 2345; any other status gives -1 with the server message; a bad
 * response or a network failure gives the fixed error codes.
 */
package com.fenrelin.manageFavourite;

import com.google.android.gms.maps.model.LatLng;
import com.fenrelin.home.model.data.AddFavouriteRequest;
import com.fenrelin.home.model.data.CancelDriverResponse;
import com.fenrelin.manageFavourite.model.ManageFavModel;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.Constants;

public class ManageFavPresenter implements ManageFavContract.Presenter {

    private ManageFavContract.View view;
    private ManageFavModel model;
    private String favId;
    private String place;
    private LatLng latLng;
    private boolean isAdd;
    private String namePlace;

    ManageFavPresenter(ManageFavContract.View view, ManageFavModel model, String favId, String place, String namePlace, LatLng latLng, boolean isAdd) {
        this.view = view;
        // Creating the presenter is enough to wire both sides, because it registers itself with
        // the view here.
        this.view.setPresenter(this);
        this.model = model;
        this.favId = favId;
        this.place = place;
        this.namePlace = namePlace;
        this.latLng = latLng;
        this.isAdd = isAdd;
    }


    @Override
    public void start() {
        view.initView(place, namePlace,latLng, isAdd);
    }

    @Override
    public void updateLatlng(final LatLng latLng) {
        this.latLng = latLng;
        // Clearing place makes getPlace return empty, so OK is refused until the new address
        // arrives. After a failed lookup it stays empty.
        this.place = "";
        model.decodeCoordinatesToAddress(new CallBack<String[]>() {
            @Override
            public void success(String[] result) {
                // Only the first element of the decoded result is used as the place text.
                place = result[0];
                view.showProgress(false);
                view.updateAddress(place);
            }

            @Override
            public void responseFailure(String[] result) {
                // On either failure only the spinner is hidden, and the address line keeps the
                // placeholder the view set.
                view.showProgress(false);
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showProgress(false);
            }
        }, latLng.latitude, latLng.longitude);

    }

    @Override
    public void addFavourite(String fav_icon) {
        AddFavouriteRequest favouriteRequest = new AddFavouriteRequest();
        // The name the user typed fills both the icon and location-type fields.
        favouriteRequest.fav_icon = fav_icon;
        favouriteRequest.p_fav_locationtype = fav_icon;
        // place and latLng hold whatever the last move and geocode left; the view's OK check
        // ensures place is not empty.
        favouriteRequest.p_favourite_place = place;
        favouriteRequest.p_fav_latitude = latLng.latitude;
        favouriteRequest.p_fav_longtitute = latLng.longitude;

        model.addFavourite(favouriteRequest, new CallBack<CancelDriverResponse>() {
            @Override
            public void success(CancelDriverResponse response) {
                // RES_OK maps to 2345, so the view shows the message as a toast and closes the
                // screen. Other statuses show the toast and stay on the screen.
                if (response.status == Constants.RES_OK) {
                    view.showMessage(2345, response.message);
                } else {
                    view.showMessage(-1, response.message);
                }
            }

            @Override
            public void responseFailure(CancelDriverResponse response) {
                view.showMessage(Constants.ERROR_RESPONSE, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showMessage(Constants.ERROR_NETWORK, "");
            }
        });

    }

    @Override
    public void editFavourite(String fav_icon) {
        AddFavouriteRequest favouriteRequest = new AddFavouriteRequest();
        // Edit differs from add only by carrying the favourite id and by calling editFavourite on
        // the model.
        favouriteRequest.p_favourite_id = favId;
        favouriteRequest.fav_icon = fav_icon;
        favouriteRequest.p_fav_locationtype = fav_icon;
        favouriteRequest.p_favourite_place = place;
        favouriteRequest.p_fav_latitude = latLng.latitude;
        favouriteRequest.p_fav_longtitute = latLng.longitude;
        model.editFavourite(favouriteRequest, new CallBack<CancelDriverResponse>() {
            @Override
            public void success(CancelDriverResponse response) {
                if (response.status == Constants.RES_OK) {
                    view.showMessage(2345, response.message);
                } else {
                    view.showMessage(-1, response.message);
                }
            }

            @Override
            public void responseFailure(CancelDriverResponse response) {
                view.showMessage(Constants.ERROR_RESPONSE, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showMessage(Constants.ERROR_NETWORK, "");
            }
        });
    }

    @Override
    public String getPlace() {
        return place;
    }

    @Override
    public void deleteFavourite() {
        AddFavouriteRequest favouriteRequest = new AddFavouriteRequest();
        // Delete sends only the id, and place and coordinates are left unset.
        favouriteRequest.p_favourite_id = favId;
        model.deleteFav(favouriteRequest, new CallBack<CancelDriverResponse>() {
            @Override
            public void success(CancelDriverResponse response) {
                if (response.status == Constants.RES_OK) {
                    view.showMessage(2345, response.message);
                } else {
                    view.showMessage(-1, response.message);
                }
            }

            @Override
            public void responseFailure(CancelDriverResponse response) {
                view.showMessage(Constants.ERROR_RESPONSE, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showMessage(Constants.ERROR_NETWORK, "");
            }
        });
    }
}
