/*
 * Pairs the booking-list view and presenter. The presenter fetches pages and cancels trips, then
 * pushes progress, pages, messages and empty states back to the view.
 */
package com.fenrelin.mybookings;

import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;
import com.fenrelin.mybookings.model.data.CancelTripResponse;
import com.fenrelin.mybookings.model.data.MyBookingResponse;

/**
 *Contract interface between Presenter and Views
 */

public interface MyBookingContract {

    interface View extends BaseView<Presenter> {
        void showDismissProgress(boolean isShow);

        void showMesage(int code, String message);

        void callMyBookingsAdapter(MyBookingResponse myBookingResponse);

        void callCancelledResponse(CancelTripResponse cancelTripResponse);

        void noData(String response);

    }

    interface Presenter extends BasePresenter {
        /**
         * count is the page number, starting at 1 from the list fragment, and limit is the number
         * of rows per page.
         */
        void passengerTrip(int count, int limit);

        void cancelTrip(int tripId);

    }

}
