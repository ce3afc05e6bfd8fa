package com.fenrelin.places;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.mapPicker.MapPickerAct;
import com.fenrelin.placepicker.PlacePickerActivity;
import com.fenrelin.widgets.PickupTimeBottomSheet;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlacePickerTest extends PlacesBase {

    static Activity picker(Activity home, int card) throws Exception {
        home.findViewById(card).performClick();
        StartApp.settle(300);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (asked == null) home.findViewById(card).performClick();
        Activity picker = next(1500);
        assertTrue(picker instanceof PlacePickerActivity);
        return picker;
    }

    static void assertAt(double lat, double lng, LatLng at) {
        assertEquals(lat, at.latitude, 1e-6);
        assertEquals(lng, at.longitude, 1e-6);
    }

    @Test
    public void dropFromNearbyPickupFromSearchAndRecentFavouriteTabs() throws Exception {
        Activity home = home("55560001");
        book(false, 1);
        favourite("Gym", "61 Lantern St, Salmiya", 29.3340, 48.0720);

        Activity picker = picker(home, R.id.cv_drop);
        assertEquals(picker.getString(R.string.drop_location), text(picker, R.id.headerTxt));
        row(picker, R.id.lv_recentplaces, R.id.tv_location, "Grand Mall");
        picker.findViewById(R.id.tv_favplaces).performClick();
        StartApp.settle(1500);
        assertEquals("61 Lantern St, Salmiya", text(row(picker, R.id.lv_favplaces, R.id.tv_favourite, "Gym"), R.id.tv_location));
        picker.findViewById(R.id.tv_nearbyplaces).performClick();
        StartApp.settle(1500);
        ListView nearby = picker.findViewById(R.id.lv_nearbyplaces);
        assertEquals(10, nearby.getAdapter().getCount());
        assertEquals("Central Souq", text(nearby.getChildAt(0), R.id.p_favourite_place));
        View seaside = row(picker, R.id.lv_nearbyplaces, R.id.p_favourite_place, "Seaside Promenade");
        String vicinity = text(seaside, R.id.fav_loction_type);
        seaside.findViewById(R.id.ll_nearestLay).performClick();
        back(picker, home);
        assertEquals(vicinity, text(home, R.id.tv_drop));
        assertAt(29.3905, 47.9920, camera(home));

        picker = picker(home, R.id.cv_pick_up);
        assertEquals(picker.getString(R.string.pickup_location), text(picker, R.id.headerTxt));
        row(picker, R.id.lv_recentplaces, R.id.tv_location, "Central Souq");
        picker.findViewById(R.id.autoCompleteTextView).performClick();
        Activity search = next(300);
        assertTrue(search instanceof PlaceAutocompleteActivity);
        EditText query = (EditText) ((android.view.ViewGroup) ((android.view.ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        query.setText("grand mall");
        StartApp.settle(1500);
        ListView results = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results.getChildAt(0), 0, 0);
        back(search, picker);
        back(picker, home);
        assertEquals("Grand Mall", text(home, R.id.tv_pick_up));
        assertAt(29.3340, 48.0720, camera(home));
    }

    @Test
    public void chooseOnMapSendsTheDraggedPointBack() throws Exception {
        Activity home = home("55560002");
        String here = text(home, R.id.tv_pick_up);
        Activity picker = picker(home, R.id.cv_drop);
        picker.findViewById(R.id.tv_chs_map).performClick();
        Activity map = next(1500);
        assertTrue(map instanceof MapPickerAct);
        assertEquals(here, text(map, R.id.tv_pick_lbl));
        LatLng start = camera(map);
        drag(map.findViewById(R.id.mp_picker), -200, -300); // the finger moves up and left: the map shows a point south-east
        String address = text(map, R.id.tv_pick_lbl);
        assertTrue(address, address.endsWith("Kuwait") && !address.equals(here));
        map.findViewById(R.id.cv_ok).performClick();
        back(map, picker);
        back(picker, home);
        assertEquals(address, text(home, R.id.tv_drop));
        LatLng dropped = camera(home);
        assertTrue(start + " " + dropped, dropped.latitude < start.latitude - 0.001 && dropped.longitude > start.longitude + 0.001);
    }

    /** From the pickup-time sheet's airport trip: no airport row, an empty favourites answer leaves the Recent tab, the place goes to the sheet. */
    @Test
    public void timeSheetPickerAndEmptyFavourites() throws Exception {
        Activity home = home("55560003");
        String pickup = text(home, R.id.tv_pick_up);
        home.findViewById(R.id.cv_time).performClick();
        StartApp.settle(1000);
        Dialog sheet = null;
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments())
            if (f instanceof PickupTimeBottomSheet) sheet = ((PickupTimeBottomSheet) f).getDialog();
        sheet.findViewById(R.id.tv_airport).performClick();
        sheet.findViewById(R.id.tv_ap_pick).performClick();
        Activity picker = next(1500);
        assertEquals(View.GONE, picker.findViewById(R.id.ll_airport).getVisibility());
        picker.findViewById(R.id.tv_favplaces).performClick();
        StartApp.settle(1500);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.nodataTxt).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tv_recentplace).getVisibility());
        picker.findViewById(R.id.tv_nearbyplaces).performClick();
        StartApp.settle(1500);
        View first = ((ListView) picker.findViewById(R.id.lv_nearbyplaces)).getChildAt(0);
        String vicinity = text(first, R.id.fav_loction_type);
        first.findViewById(R.id.ll_nearestLay).performClick();
        back(picker, home);
        assertEquals(vicinity, ((TextView) sheet.findViewById(R.id.tv_ap_pick)).getText().toString());
        assertEquals(pickup, text(home, R.id.tv_pick_up));
    }

    @Test
    public void airportRowAnswersTheAirport() throws Exception {
        StartApp.signIn("55560004", "Rider");
        Intent drop = new Intent(RuntimeEnvironment.getApplication(), PlacePickerActivity.class).putExtra("search_type", 2);
        Activity picker = Robolectric.buildActivity(PlacePickerActivity.class, drop).setup().get();
        StartApp.settle(1500);
        picker.findViewById(R.id.tv_airport).performClick();
        Intent answer = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(picker.getString(R.string.airportaddress), answer.getStringExtra("address"));
        assertAt(29.240441, 47.971046, (LatLng) answer.getParcelableExtra("latlng"));
        assertEquals(2, answer.getIntExtra("searchtype", 0));
    }
}
