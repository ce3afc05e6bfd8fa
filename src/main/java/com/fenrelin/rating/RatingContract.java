/*
 * Presenter and view roles for the rating screen: the presenter supplies the trip id, and the view
 * shows trip details.
 */
package com.fenrelin.rating;

import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;

public interface RatingContract {
    interface Presenter extends BasePresenter {

        String getTripId();
    }

    interface View extends BaseView<Presenter> {
        void showDisplay(TripStatusResponse statusResponse);
    }
}
