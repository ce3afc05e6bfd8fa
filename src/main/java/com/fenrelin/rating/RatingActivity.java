/*
 * Hosts the rating screen after a trip. onCreate builds a RatingFragment and hands it to a new
 * RatingPresenter, together with the trip JSON and trip id read from the launching intent. It then
 * adds the fragment to the container.
 */
package com.fenrelin.rating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.rating.model.RatingModelImp;
import com.fenrelin.utils.ViewUtils;

public class RatingActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.act_container);
        RatingFragment ratingFragment = RatingFragment.newInstance();
        Intent intent = getIntent();
        new RatingPresenter(new RatingModelImp(), ratingFragment, intent.getStringExtra("extra_text"), intent.getStringExtra("trip_id"));
        ViewUtils.addFragmentToActivity(getSupportFragmentManager(), ratingFragment, R.id.lay_fr_container);
    }

    /**
     * Back presses are swallowed, so this screen cannot be left with the back button.
     */
    @Override
    public void onBackPressed() {
        //do-nothing
    }

    /**
     * Callers pass the trip as JSON; it is stored under "extra_text" and parsed by
     * RatingPresenter.
     */
    public static void startActivity(Activity activity, String tripJson, String tripId) {
        Intent intent = new Intent(activity, RatingActivity.class);
        Log.i("TridId--  ",tripId);
        intent.putExtra("trip_id", tripId);
        intent.putExtra("extra_text", tripJson);
        activity.startActivity(intent);
    }
}
