/*
 * Pairs the trip-in-progress View with its Presenter. The activity gives the Presenter status
 * broadcasts, trip-id requests and profile lookups, while the View methods cover status display,
 * map routes, progress, messages and navigation to payment, receipt or home.
 */
package com.fenrelin.tripinprogress;

import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;
import com.fenrelin.tripinprogress.model.data.TripInProgressResponse;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.utils.googleApi.model.DirectionModel;

public interface TripInProgressContract {

    interface View extends BaseView<Presenter>{

        void visibility(int status);

        void updateInformation(TripStatusResponse response);

        void tripDetailResponse(TripInProgressResponse response);

        void tripDetailResponseFailure(TripInProgressResponse response);

        void callTripDetails();

        void showDismissProgress(boolean status);

        void routeMapResponse(DirectionModel body,int routeType);

        void timeDistance(Double distance, String duration);

        void clearMap();

        void showMesage(int code,String message);

        void moveToPayment(String tripId,String tripJson);

        void moveToReceipt(String tripId,String tripJson);

        void moveToHome();
    }


    interface Presenter extends BasePresenter{

        /**
         * Fed by the activity's StatusReceiver with the broadcast status, which is 503 when the
         * extra is missing, together with its text.
         */
        void updateTripStatus(int status,String text);

        void getTripDetails(String tripId);

        void retryApi();

        /**
         * Read by the activity when it asks the bound service to request this trip's status.
         */
        String getTripId();

        void stopService();

        /**
         * Supplies drawer and profile values by key, such as "name" and "profile_image".
         */
        String getStringByKey(String key);

        void getRouteMap(String origin, String destination, int routeType);

        void cancelTrip(int passengerLogId,String reason);

        void takeActionOnActivityDestroy();

        String getCurrency();
    }
}
