/*
 * Connects the trip details view to the model that calls the trip details API. It shows progress
 * before the call, hides it on every outcome, and passes the result on. A response with status 1
 * goes to the view as data. Any other status shows its message with code -1, and a response or
 * connection failure sends code 503 so the view offers a retry.
 */
package com.fenrelin.tripdetails;

import com.fenrelin.tripdetails.model.TripDetailsImp;
import com.fenrelin.tripdetails.model.TripDetailsModel;
import com.fenrelin.tripdetails.model.data.TripDetailResponse;
import com.fenrelin.utils.CallBack;

public class TripDetailsPresenter implements TripDetailsContract.Presenter {

    private TripDetailsModel model;
    private TripDetailsContract.View view;
    private int trip_id;

    /**
     * Registers itself on the view right away, so the view must exist before the fragment asks for
     * data.
     */
    TripDetailsPresenter(TripDetailsImp tripDetailsImp, TripDetailsContract.View tripDetailsView, int tripId) {
        model = tripDetailsImp;
        view = tripDetailsView;
        trip_id = tripId;
        view.setPresenter(this);
    }

    @Override
    public void tripDetails(int tripDetailsId) {
        view.showDismissProgress(true);
        model.callTripDetailsApi(tripDetailsId,new CallBack<TripDetailResponse>() {

            @Override
            public void success( TripDetailResponse response) {
                view.showDismissProgress(false);
                // Only status 1 counts as success.
                if (response.getStatus()==1){
                    view.tripDetailResponse(response);
                }else{
                    view.showMesage(-1,response.getMessage());
                }
            }

            @Override
            public void responseFailure( TripDetailResponse responseError) {
                view.showDismissProgress(false);
                view.showMesage(503,"");

            }

            @Override
            public void connectionFailure(Throwable throwable) {
                view.showDismissProgress(false);
                view.showMesage(503,"");
            }
        });
    }

    @Override
    public int tripId() {
        return trip_id;
    }

    @Override
    public void start() {

    }
}
