// Stand-in for Play services' PlaceAutocomplete: builds the intent to the stand-in's PlaceAutocompleteActivity and reads the chosen place or error status from its result intent.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlaceAutocomplete {

    public static final int RESULT_ERROR = 2;

    static final String EXTRA_BOUNDS = "com.google.android.gms.location.places.ui.BOUNDS";
    static final String EXTRA_NAME = "com.google.android.gms.location.places.ui.PLACE_NAME";
    static final String EXTRA_LATLNG = "com.google.android.gms.location.places.ui.PLACE_LATLNG";
    static final String EXTRA_STATUS = "com.google.android.gms.location.places.ui.STATUS";

    public static Place getPlace(Context context, Intent intent) {
        final CharSequence name = intent.getCharSequenceExtra(EXTRA_NAME);
        final LatLng latLng = intent.getParcelableExtra(EXTRA_LATLNG);
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static Status getStatus(Context context, Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {
        private LatLngBounds bounds;

        /**
         * The mode is ignored in this stub; Play services uses it to choose between a full-screen
         * and an overlay search screen.
         */
        public IntentBuilder(int mode) {
        }

        /**
         * The filter is dropped here, unlike Play services, which applies it to the predictions.
         */
        public IntentBuilder setFilter(AutocompleteFilter filter) {
            return this;
        }

        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        /**
         * This stub never throws either declared exception and always targets its own local search
         * screen.
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(activity, PlaceAutocompleteActivity.class);
            if (bounds != null) {
                intent.putExtra(EXTRA_BOUNDS, new double[]{bounds.southwest.latitude, bounds.southwest.longitude,
                        bounds.northeast.latitude, bounds.northeast.longitude});
            }
            return intent;
        }
    }
}
