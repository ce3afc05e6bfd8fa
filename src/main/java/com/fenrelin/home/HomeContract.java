/*
 * Defines how the parts of the home screen talk to each other. View is the map and booking screen,
 * and Presenter holds the trip state, coordinates, bookings and polls that the view calls into.
 * HomeInterface is the side of the hosting activity. HomeActivity implements HomeInterface and
 * passes itself, together with HomeFragment, to HomePresenter.
 */
package com.fenrelin.home;

import android.app.Dialog;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;
import com.fenrelin.home.model.data.BookResponse;
import com.fenrelin.home.model.data.Detail;
import com.fenrelin.home.model.data.TimeStateData;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public interface HomeContract {

    interface View extends BaseView<Presenter> {
        void showDismissProgress(boolean showProgress);

        void showMessage(int error_code, String message);

        void updateDistanceMin(String result);

        void changeScreen(boolean showMap);

        void getLocationAndShow();

        void bringToFront(boolean isPickup, boolean isUpdate);

        void showTripCheckScreen(BookResponse.Detail detail, boolean multipleCars, boolean isFromList);

        void showLaterList(ArrayList<Detail> list);

        void loadCarsAtFirst();

        void numberOfCarsAvailable(int n);

        /**
         * Returns the marker it adds, so it can later be passed to animateMarker or
         * removeMarkerWithAnimation.
         */
        Marker createAndGetMarker(LatLng latLng, float rotation, Bitmap bitmap);

        void animateMarker(Marker marker, LatLng latLng, float rotation);

        void updateAddress(String address, int type);

        void moveToTripInProgress(String tripId);

        void openConfirmDialog(String duration, int distanceM, int surValue);

        Bitmap getBitmap(int drawableRes);

        void removeMarkerWithAnimation(Marker marker);


    }

    interface Presenter extends BasePresenter {
        int getIntVal(int key);
        String getStringVal(int key);
        void selectedCarModel(int position);
        void updateCoordinates(LatLng latLng,String address,int type);
        void updatePickDrop(int pick_drop);

        void getLaterList();

        void setTravelData(TimeStateData timeStateData);

        void checkTripStatus(int tripId);

        void bookRequest(int modelId, String promoCode, String approxFare);

        void checkGps();

        void updateLatlng(LatLng latLng);

        LatLng getCoordinates(int pickdrop);

        void clearAllStatus();

        void stopDriverApi();

        /**
         * Stops the driver and the trip status polls; the view calls it when it is destroyed.
         */
        void stopPolling();

        boolean calculateTripDuration();

        TimeStateData getTravelData();

        void updateAirportTrip(TimeStateData tsData);

        void updateCurrentLocation(LatLng latLng);

        void addFavourite(String placeName, boolean isDrop, Dialog dialog, MaterialProgressBar progressBar);

        void setDriverComments(String driver_comments);

        void cancelRequest(int tripId);

        /**
         * HomeActivity reads stored values through this, such as "name", "lang", "trip_id" and
         * "customer_support".
         */
        String getStringByKey(String key);
    }

    interface HomeInterface{
        /**
         * Refreshes the drawer's name and picture; HomeActivity also calls it on every resume.
         */
        void updateUserInformation();
    }
}
