package com.fenrelin.tripdetails;

import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;
import com.fenrelin.tripdetails.model.data.TripDetailResponse;

/**
 * Links the trip-details view and presenter.
 */
public interface TripDetailsContract {

    interface View extends BaseView<Presenter> {

        void tripDetailResponse(TripDetailResponse response);

        /**
         * 503 gives a retry dialog, -11 and 400 an info dialog, any other code a toast.
         */
        void showMesage(int code, String message);

        void showDismissProgress(boolean show);
    }

    interface Presenter extends BasePresenter {

        void tripDetails(int tripDetailsId);

        int tripId();
    }
}
