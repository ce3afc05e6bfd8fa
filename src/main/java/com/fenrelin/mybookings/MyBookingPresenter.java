/*
 * Runs the two booking requests through the model and turns each outcome into view calls. Every
 * path first hides progress. A status of 1 then delivers the data, any other status shows the
 * server's message, and HTTP or connection failures show code 503, the network error.
 */
package com.fenrelin.mybookings;

import com.fenrelin.mybookings.model.MyBookingImp;
import com.fenrelin.mybookings.model.MyBookingModel;
import com.fenrelin.mybookings.model.data.CancelTripResponse;
import com.fenrelin.mybookings.model.data.MyBookingResponse;
import com.fenrelin.utils.CallBack;

/**
 *
 * Communicator between Fragment(View) and Model
 */

public class MyBookingPresenter implements MyBookingContract.Presenter {

    private MyBookingModel model;
    private MyBookingContract.View view;


    /**
     * Registers itself on the view, so the view keeps the only reference and the caller need not
     * store it.
     */
    MyBookingPresenter(MyBookingImp model, MyBookingContract.View view){
        this.model= model;
        this.view=view;
        this.view.setPresenter(this);
    }

    @Override
    public void passengerTrip(int pageCount,int limit) {
        view.showDismissProgress(true);
        model.callMyBookingsApi(pageCount,limit,new CallBack<MyBookingResponse>() {
            @Override
            public void success(MyBookingResponse response) {
                view.showDismissProgress(false);
                // With any other status, noData shows the empty view on a first page, and
                // showMesage with -1 falls through to a toast in the fragment.
                if(response.getStatus()==1){
                    view.callMyBookingsAdapter(response);
                }else{
                    view.showDismissProgress(false);
                    view.noData(response.getMessage());
                    view.showMesage(-1,response.getMessage());
                }
            }

            @Override
            public void responseFailure(MyBookingResponse response) {
                view.showDismissProgress(false);
                // Both failure kinds report 503, and the Retry in that dialog, in the fragment,
                // reloads the next booking page.
                view.showMesage(503,"");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showDismissProgress(false);
                view.showMesage(503,"");
            }
        });
    }

    @Override
    public void start() {
    }

    @Override
    public void cancelTrip(int TripId) {
        view.showDismissProgress(true);
        // Cancellation outcomes follow the same mapping; on success the view removes the row it
        // stored when the cancel was started.
        model.callCancelApi(TripId,new CallBack<CancelTripResponse>() {
            @Override
            public void success(CancelTripResponse response) {
                view.showDismissProgress(false);
                if(response.getStatus()==1){
                    view.callCancelledResponse(response);
                }else{
                    view.showDismissProgress(false);
                    view.showMesage(-1,response.getMessage());
                }
            }

            @Override
            public void responseFailure(CancelTripResponse response) {
                view.showDismissProgress(false);
                view.showMesage(503,"");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showDismissProgress(false);
                view.showMesage(503,"");
            }
        });
    }
}
