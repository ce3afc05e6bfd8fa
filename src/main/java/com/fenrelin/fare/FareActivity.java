/*
 * Hosts a FareFragment in the shared container layout and wires it to a FarePresenter built from
 * the intent extras "Currency" and "car_model". The static startActivity method writes those same
 * two extras before launching with the window animation.
 */
package com.fenrelin.fare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.utils.ViewUtils;

public class FareActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.setupWindowAnimations(getWindow(), this);

        setContentView(R.layout.act_container);
        FareFragment fareFragment = FareFragment.newInstance();

        // The presenter is not kept here. Its constructor calls setPresenter on the fragment,
        // which then holds the only reference. This must happen before the fragment resumes,
        // because onResume calls presenter.start().
        new FarePresenter(fareFragment, getIntent().getStringExtra("Currency"),
                getIntent().getStringExtra("car_model"));

        ViewUtils.addFragmentToActivity(
                getSupportFragmentManager(), fareFragment, R.id.lay_fr_container);
    }

    // Launch
    public static void startActivity(Activity activity, String currency, String carmodels) {
        Intent fareIntent = new Intent(activity, FareActivity.class);
        fareIntent.putExtra("Currency", currency);
        // carmodels is a JSON array of ModelDetails, parsed later by FarePresenter.
        fareIntent.putExtra("car_model", carmodels);
        ViewUtils.startActivityWithAnimation(fareIntent, activity);
    }
}
