/*
 * Pairs the favourite screen's view with its presenter. The presenter drives initialisation,
 * address lookup and add, edit or delete requests, and the view shows progress, addresses and
 * results.
 */
package com.fenrelin.manageFavourite;

import com.google.android.gms.maps.model.LatLng;
import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;

public interface ManageFavContract {
    interface View extends BaseView<Presenter> {
        void showProgress(boolean show);

        void updateAddress(String address);

        void showMessage(int errorCode, String errorMessage);
        void initView(String place, String namePlace, LatLng latLng, boolean isAdd);
    }

    interface Presenter extends BasePresenter {
        void updateLatlng(LatLng latLng);

        void addFavourite(String fav_icon);

        void editFavourite(String fav_icon);

        String getPlace();

        void deleteFavourite();
    }
}
