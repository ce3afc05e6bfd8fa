/*
 * Pairs the fare screen's presenter, which supplies the currency string, with a view that can
 * toggle a progress dialog and display car models.
 */
package com.fenrelin.fare;

import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;
import com.fenrelin.splash.model.data.GetCoreResponse;

import java.util.ArrayList;

public interface FareContract {

    interface Presenter extends BasePresenter {

        String currency();
    }

    interface View extends BaseView<Presenter> {

        void showDismissProgress(boolean active);

        void showCarModels(ArrayList<GetCoreResponse.ModelDetails> carModels);
    }
}
