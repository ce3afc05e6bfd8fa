/*
 * Turns the car-model JSON string into a list once, in the constructor, and registers itself with
 * the view there. start() then hands that list to the view, and currency() returns the string it
 * was given.
 */
package com.fenrelin.fare;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrelin.splash.model.data.GetCoreResponse;

import java.util.ArrayList;

public class FarePresenter implements FareContract.Presenter {

    private FareContract.View view;
    private String currency = "";
    ArrayList<GetCoreResponse.ModelDetails> carModels;

    public FarePresenter(FareContract.View view, String currency, String carModels) {
        this.view = view;
        this.view.setPresenter(this);
        this.currency = currency;
        // A null or empty string skips parsing and leaves carModels null, and start() then passes
        // that null to the view.
        if (!TextUtils.isEmpty(carModels)) {
            this.carModels = (new Gson()).fromJson(carModels,
                    new TypeToken<ArrayList<GetCoreResponse.ModelDetails>>() {
                    }.getType());
        }
    }

    @Override
    public void start() {

        view.showCarModels(carModels);
    }

    @Override
    public String currency() {

        return currency;
    }
}
