/*
 * Creates the details fragment, wires a TripDetailsPresenter to it with a TripDetailsImp model and
 * the trip id read from the intent, then adds the fragment to the container; startActivity is the
 * entry point that writes that id.
 */
package com.fenrelin.tripdetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.tripdetails.model.TripDetailsImp;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.ViewUtils;

/**
 * Shows the details of one completed trip, whose id comes in the "trip_id" extra.
 */
public class TripDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.act_container);

        TripDetailsFrag tripDetailsFrag = TripDetailsFrag.newInstance();
        // The presenter is not stored here, and an intent without the extra yields trip id 0.
        new TripDetailsPresenter(new TripDetailsImp(this), tripDetailsFrag, getIntent().getIntExtra(Constants.TRIP_ID, 0));
        ViewUtils.addFragmentToActivity(getSupportFragmentManager(), tripDetailsFrag, R.id.lay_fr_container);
    }

    public static void startActivity(Activity activity, int tripId) {
        Intent intent = new Intent(activity, TripDetailsActivity.class);
        intent.putExtra(Constants.TRIP_ID, tripId);
        ViewUtils.startActivityWithAnimation(intent, activity);
    }
}
