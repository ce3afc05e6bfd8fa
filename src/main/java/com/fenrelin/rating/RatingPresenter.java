/*
 * Parses the trip JSON handed over by RatingActivity once, at construction, and gives it to the
 * view on every start. It also returns the trip id unchanged.
 */
package com.fenrelin.rating;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenrelin.rating.model.RatingModel;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;

public class RatingPresenter implements RatingContract.Presenter {
    private RatingContract.View view;
    private RatingModel model;
    private String tripId;
    private TripStatusResponse res;

    RatingPresenter(RatingModel model, RatingContract.View view, String json, String tripId) {
        this.model = model;
        this.view = view;
        this.view.setPresenter(this);
        this.tripId = tripId;
        // Null or empty JSON leaves res null, which showDisplay treats as nothing to draw.
        if (!TextUtils.isEmpty(json))
            res = new Gson().fromJson(json, TripStatusResponse.class);
    }

    @Override
    public void start() {
        view.showDisplay(res);
    }

    @Override
    public String getTripId() {
        return tripId;
    }

}
