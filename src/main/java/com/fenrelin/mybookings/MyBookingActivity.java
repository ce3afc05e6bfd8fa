/*
 * Hosts the booking list. It builds the fragment, wires a presenter between the fragment and a
 * MyBookingImp model, and places the fragment in the container layout.
 */
package com.fenrelin.mybookings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.mybookings.model.MyBookingImp;
import com.fenrelin.utils.ViewUtils;

/**
 * Booking list
 */

public class MyBookingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setupWindowAnimations(getWindow(), this);
        // act_container supplies lay_fr_container, the slot the fragment is added to.
        setContentView(R.layout.act_container);

        //create fragment
        MyBookingFragment myBookingFragment = MyBookingFragment.newInstance();
        // Create the presenter
        new MyBookingPresenter(new MyBookingImp(this), myBookingFragment);
        // setup to activity
        ViewUtils.addFragmentToActivity(getSupportFragmentManager(),
                myBookingFragment, R.id.lay_fr_container);
    }

    /**
     * start activity with animation
     * @param activity parent activity
     */
    public static void startActivity(Activity activity){
       // Opens the list through ViewUtils so the entry uses its transition animation; no extras
       // are passed.
       ViewUtils.startActivityWithAnimation(new Intent(activity,MyBookingActivity.class),activity);
    }

}
