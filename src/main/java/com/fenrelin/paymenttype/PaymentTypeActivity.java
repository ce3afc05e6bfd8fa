/*
 * Hosts the payment type screen. It loads a single container layout, creates the fragment and its
 * presenter with the trip id and extra text read from the starting intent, then adds the fragment
 * to the container. Other screens open it through startActivity, which stores those two values
 * under the keys read here.
 */
package com.fenrelin.paymenttype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.paymenttype.model.PaymentTypeImp;
import com.fenrelin.utils.ViewUtils;

public class PaymentTypeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.setupWindowAnimations(getWindow(), this);

        setContentView(R.layout.act_container);

        PaymentTypeFragment paymentTypeFragment = PaymentTypeFragment.newInstance();

        // The presenter is created before the fragment is added, and this activity keeps no
        // reference to it.
        new PaymentTypePresenter(new PaymentTypeImp(PaymentTypeActivity.this), paymentTypeFragment, getIntent().getStringExtra("trip_id"), getIntent().getStringExtra("extra_text"));

        ViewUtils.addFragmentToActivity(getSupportFragmentManager(), paymentTypeFragment, R.id.lay_fr_container);


    }

    /**
     * Takes extraText before tripId, the reverse of the presenter's argument order, so callers
     * must not swap them.
     */
    public static void startActivity(Activity activity, String extraText, String tripId) {
        Intent intent = new Intent(activity, PaymentTypeActivity.class);
        intent.putExtra("trip_id", tripId);
        intent.putExtra("extra_text", extraText);
        activity.startActivity(intent);
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {

    }
}
