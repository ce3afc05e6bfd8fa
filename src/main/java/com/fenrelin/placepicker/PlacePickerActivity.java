package com.fenrelin.placepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.placepicker.model.PlacePickerImp;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.ViewUtils;

public class PlacePickerActivity extends BaseActivity {
    PlacePickerFragment placeFrag;

    /**
     * Launches the picker for a result with request code 2345. Callers must match that code in
     * their own onActivityResult.
     */
    public static void startActivity(int searchType, Activity activity, String address, LatLng latLng) {
        Intent intent = new Intent(activity,
                PlacePickerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("search_type", searchType);
        bundle.putString("address", address);
        bundle.putParcelable("latlng", latLng);
        intent.putExtras(bundle);
        // This never sets "search_from", so any launch through this method receives the default 0
        // below.
        activity.startActivityForResult(intent, Constants.REQUEST_PLACE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setupWindowAnimations(this.getWindow(), this);
        setContentView(R.layout.act_container);
        // The presenter is built before the fragment is added. Its constructor calls setPresenter,
        // so the fragment already holds its presenter when it is attached. A fragment restored
        // after a rotation or a process restore is kept and given the new presenter; replacing
        // it with itself adds nothing.
        placeFrag = (PlacePickerFragment) getSupportFragmentManager().findFragmentById(R.id.lay_fr_container);
        if (placeFrag == null)
            placeFrag = PlacePickerFragment.newInstance();
        Intent i = this.getIntent();
        // A missing search_type defaults to 1.
        new PlacePickerPresenter(new PlacePickerImp(this), placeFrag, i.getIntExtra("search_type", 1),
                i.getIntExtra("search_from", 0),
                i.getStringExtra("address"),
                i.getParcelableExtra("latlng"));
        ViewUtils.addFragmentToActivity(getSupportFragmentManager(), placeFrag, R.id.lay_fr_container);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that reach this activity are handed on to the fragment.
        placeFrag.onActivityResult(requestCode, resultCode, data);
    }
}
