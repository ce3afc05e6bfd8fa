/*
 * Pairs the place picker view with its presenter: the presenter runs the recent, favourite and
 * nearby lookups, and the view receives each result through its own method, along with progress
 * toggling, messages and an empty-result case.
 */
package com.fenrelin.placepicker;

import com.google.android.gms.maps.model.LatLng;
import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;
import com.fenrelin.placepicker.model.data.FavouritePlaceResponse;
import com.fenrelin.placepicker.model.data.NearbyPlaceResponse;
import com.fenrelin.placepicker.model.data.RecentPlaceResponse;

public interface PlacePickerContract {
    interface View extends BaseView<Presenter>{
        /**
         * The presenter passes 503, 400 or Constants.DIALOG_MESSAGE as error; only the last comes
         * with text.
         */
        void showMesage(int error, String message);

        void recentPlaceResponse(RecentPlaceResponse response);

        void favouritePlaceResponse(FavouritePlaceResponse response);

        void nearestPlaceResponse(NearbyPlaceResponse response);

        void searchFrom(int searchFrom);

        void showDismissProgress(boolean show);

        void noData();
    }
    interface Presenter extends BasePresenter{

        void recentPlace(int placeType);

        void favouritePlace();

        void nearestPlace(Double lat, Double lng);

        boolean isDrop();

        int getSearchType();

        String getAddress();

        LatLng getLatLng();


    }
}
