/*
 * Pairs the favourites view with its presenter: the presenter pushes progress, list results and
 * error codes to the view, which shows them.
 */
package com.fenrelin.favourites;

import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;
import com.fenrelin.favourites.model.data.FavouriteResponse;

public interface FavouritesContract {

    interface View extends BaseView<Presenter> {

        void favDetailResponse(FavouriteResponse favouriteResponse);
        void showMesage(int error_code, String message);

        void showDismissProgress(boolean show);
    }


    interface Presenter extends BasePresenter {
    }

}
