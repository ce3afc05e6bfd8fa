/*
 * Drives the favourites view from the model: start shows progress and asks the model for the
 * favourite places. Whatever the outcome, progress is hidden before the result is reported.
 * Success passes the response on to the view, while a failed response and a connection failure
 * become error codes 503 and 400 for showMesage.
 */
package com.fenrelin.favourites;

import com.fenrelin.favourites.model.FavouritesImp;
import com.fenrelin.favourites.model.data.FavouriteResponse;
import com.fenrelin.utils.CallBack;

public class FavouritesPresenter implements FavouritesContract.Presenter{


    private FavouritesImp model;
    private FavouritesContract.View view;

    FavouritesPresenter(FavouritesImp favouritesImp, FavouritesContract.View view) {
        model = favouritesImp;
        this.view = view;
        // Registers with the view so the fragment can call start from onResume.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        view.showDismissProgress(true);
        model.callFavouriteTripsApi(new CallBack<FavouriteResponse>() {
            @Override
            public void success(FavouriteResponse response) {
                view.showDismissProgress(false);
                view.favDetailResponse(response);
            }

            @Override
            public void responseFailure(FavouriteResponse response) {
                view.showDismissProgress(false);
                view.showMesage(503,"");
            }

            @Override
            public void connectionFailure(Throwable e) {
                view.showDismissProgress(false);
                view.showMesage(400,"");
            }
        });
    }
}
