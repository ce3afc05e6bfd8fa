/*
 * Exercises the place picker and the screens and lookups around it. Each flow starts from the home
 * screen, the pickup-time sheet, or a picker or map built directly from an Intent. Results travel
 * back through back(), which hands each child's result to its parent, so the label and map camera
 * of the asking screen can be checked. The shared google() hook makes chosen Google requests fail
 * with a status or wait on a latch. With it, the tests cover a failed nearby search and details
 * lookup, and a late reverse-geocode reply. The remaining tests cover restoring state after a
 * rotation and a route without traffic durations.
 */
package com.fenrelin.places;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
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
import com.fenrelin.placepicker.PlacePickerFragment;
import com.fenrelin.placepicker.model.data.FavouritePlaceResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.googleApi.GoogleApiUtil;
import com.fenrelin.utils.googleApi.model.DirectionModel;
import com.fenrelin.widgets.PickupTimeBottomSheet;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlacePickerTest extends PlacesBase {

    /**
     * Opens the picker from a home card. If no Activity was started 300 ms after the first click,
     * the card is clicked once more. The next started screen must be a PlacePickerActivity.
     */
    static Activity picker(Activity home, int card) throws Exception {
        home.findViewById(card).performClick();
        StartApp.settle(300);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (asked == null) home.findViewById(card).performClick();
        Activity picker = next(1500);
        assertTrue(picker instanceof PlacePickerActivity);
        return picker;
    }

    /**
     * Coordinates are compared with a tolerance of 1e-6 degrees, so rounding through parcels or
     * JSON does not fail the check.
     */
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
        // row() throws when no row shows the text, so this line alone asserts that "Grand Mall" is
        // among the recent places.
        row(picker, R.id.lv_recentplaces, R.id.tv_location, "Grand Mall");
        picker.findViewById(R.id.tv_favplaces).performClick();
        StartApp.settle(1500);
        assertEquals("61 Lantern St, Salmiya", text(row(picker, R.id.lv_favplaces, R.id.tv_favourite, "Gym"), R.id.tv_location));
        picker.findViewById(R.id.tv_nearbyplaces).performClick();
        StartApp.settle(1500);
        ListView nearby = picker.findViewById(R.id.lv_nearbyplaces);
        // The nearby tab holds ten places with "Central Souq" first.
        assertEquals(10, nearby.getAdapter().getCount());
        assertEquals("Central Souq", text(nearby.getChildAt(0), R.id.p_favourite_place));
        View seaside = row(picker, R.id.lv_nearbyplaces, R.id.p_favourite_place, "Seaside Promenade");
        // The vicinity is read before the click so that home's drop label can be compared with
        // exactly what the row showed.
        String vicinity = text(seaside, R.id.fav_loction_type);
        seaside.findViewById(R.id.ll_nearestLay).performClick();
        back(picker, home);
        assertEquals(vicinity, text(home, R.id.tv_drop));
        // Choosing a place also moves home's map camera to that place.
        assertAt(29.3905, 47.9920, camera(home));

        picker = picker(home, R.id.cv_pick_up);
        assertEquals(picker.getString(R.string.pickup_location), text(picker, R.id.headerTxt));
        row(picker, R.id.lv_recentplaces, R.id.tv_location, "Central Souq");
        picker.findViewById(R.id.autoCompleteTextView).performClick();
        Activity search = next(300);
        assertTrue(search instanceof PlaceAutocompleteActivity);
        // The autocomplete screen's query field has no id used here, so it is reached by position:
        // the first child of the first child of the content view. The results list is the second
        // child of that same group.
        EditText query = (EditText) ((android.view.ViewGroup) ((android.view.ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        query.setText("grand mall");
        StartApp.settle(1500);
        ListView results = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Exactly one result matches "grand mall", and clicking it closes the search.
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results.getChildAt(0), 0, 0);
        // The result is handed back in two hops, from search to picker and then from picker to
        // home.
        back(search, picker);
        back(picker, home);
        assertEquals("Grand Mall", text(home, R.id.tv_pick_up));
        assertAt(29.3340, 48.0720, camera(home));
    }

    @Test
    public void chooseOnMapSendsTheDraggedPointBack() throws Exception {
        Activity home = home("55560002");
        // The pickup label is read first because the map picker must open showing it.
        String here = text(home, R.id.tv_pick_up);
        Activity picker = picker(home, R.id.cv_drop);
        picker.findViewById(R.id.tv_chs_map).performClick();
        Activity map = next(1500);
        assertTrue(map instanceof MapPickerAct);
        assertEquals(here, text(map, R.id.tv_pick_lbl));
        LatLng start = camera(map);
        drag(map.findViewById(R.id.mp_picker), -200, -300); // the finger moves up and left: the map shows a point south-east
        String address = text(map, R.id.tv_pick_lbl);
        // The message argument is the address, so a failure prints it. The address must change
        // from the start and end in "Kuwait".
        assertTrue(address, address.endsWith("Kuwait") && !address.equals(here));
        map.findViewById(R.id.cv_ok).performClick();
        back(map, picker);
        back(picker, home);
        assertEquals(address, text(home, R.id.tv_drop));
        LatLng dropped = camera(home);
        // The new drop point lies south of the start and east of it, by more than 0.001 degrees
        // each way, matching the drag direction.
        assertTrue(start + " " + dropped, dropped.latitude < start.latitude - 0.001 && dropped.longitude > start.longitude + 0.001);
    }

    /** From the pickup-time sheet's airport trip: no airport row, an empty favourites answer leaves the Recent tab, the place goes to the sheet. */
    @Test
    public void timeSheetPickerAndEmptyFavourites() throws Exception {
        Activity home = home("55560003");
        String pickup = text(home, R.id.tv_pick_up);
        home.findViewById(R.id.cv_time).performClick();
        StartApp.settle(1000);
        // The bottom sheet is found among home's fragments. If none is shown, sheet stays null and
        // the next line throws.
        Dialog sheet = null;
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments())
            if (f instanceof PickupTimeBottomSheet) sheet = ((PickupTimeBottomSheet) f).getDialog();
        sheet.findViewById(R.id.tv_airport).performClick();
        sheet.findViewById(R.id.tv_ap_pick).performClick();
        Activity picker = next(1500);
        // A picker opened from the sheet's airport trip hides its airport row.
        assertEquals(View.GONE, picker.findViewById(R.id.ll_airport).getVisibility());
        picker.findViewById(R.id.tv_favplaces).performClick();
        StartApp.settle(1500);
        // With no favourites, the no-data text shows and the Recent tab label stays visible.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.nodataTxt).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tv_recentplace).getVisibility());
        picker.findViewById(R.id.tv_nearbyplaces).performClick();
        StartApp.settle(1500);
        View first = ((ListView) picker.findViewById(R.id.lv_nearbyplaces)).getChildAt(0);
        String vicinity = text(first, R.id.fav_loction_type);
        first.findViewById(R.id.ll_nearestLay).performClick();
        back(picker, home);
        // The chosen place fills the sheet's field, while home's pickup label is left as it was.
        assertEquals(vicinity, ((TextView) sheet.findViewById(R.id.tv_ap_pick)).getText().toString());
        assertEquals(pickup, text(home, R.id.tv_pick_up));
    }

    @Test
    public void airportRowAnswersTheAirport() throws Exception {
        StartApp.signIn("55560004", "Rider");
        // The picker is built directly with the drop() Intent, skipping home.
        Activity picker = Robolectric.buildActivity(PlacePickerActivity.class, drop()).setup().get();
        StartApp.settle(1500);
        picker.findViewById(R.id.tv_airport).performClick();
        // The airport click sets the result at once, so it is read without settling.
        Intent answer = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(picker.getString(R.string.airportaddress), answer.getStringExtra("address"));
        assertAt(29.240441, 47.971046, (LatLng) answer.getParcelableExtra("latlng"));
        // The answer carries search type 2, the value drop() put in the Intent.
        assertEquals(2, answer.getIntExtra("searchtype", 0));
    }

    /**
     * An Intent with search_type 2. The picker opened with it shows the drop-location header, as
     * turnedAndRestoredPicker checks.
     */
    static Intent drop() {
        return new Intent(RuntimeEnvironment.getApplication(), PlacePickerActivity.class).putExtra("search_type", 2);
    }

    /** A drop picker: a nearby search answered with an error status closes its progress and says so; a favourite with a drop place sends that place. */
    @Test
    public void failedNearbySearchAndDropFavourite() throws Exception {
        StartApp.signIn("55560005", "Rider");
        final FragmentActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, drop()).setup().get();
        StartApp.settle(1500);
        // Only nearby-search requests get status 500; every other Google request is answered as
        // usual (null).
        google(q -> q.contains("nearbysearch") ? 500 : null, () -> {
            picker.findViewById(R.id.tv_nearbyplaces).performClick();
            // The dialog taken right after the click is the progress dialog. After settling it
            // must be closed, and the latest dialog must show the network error.
            Dialog progress = ShadowDialog.getLatestDialog();
            StartApp.settle(1500);
            assertFalse(progress.isShowing());
            assertEquals(picker.getString(R.string.err_network), message(ShadowDialog.getLatestDialog()));
        });
        ((PlacePickerFragment) picker.getSupportFragmentManager().findFragmentById(R.id.lay_fr_container)).favouritePlaceResponse(new Gson().fromJson(
                "{status:1,detail:[{fav_loction_type:'Work',p_favourite_place:'Central Souq',p_fav_latitude:'29.373',p_fav_longtitute:'47.976',"
                        + "d_favourite_place:'Grand Mall',d_fav_latitude:'29.334',d_fav_longtitute:'48.072'}]}", FavouritePlaceResponse.class));
        StartApp.settle(300);
        // The favourite response is fed straight to the fragment, and its one row has both a
        // pickup and a drop place. A drop picker must send the drop place "Grand Mall" with its d_
        // coordinates, not the pickup ones.
        row(picker, R.id.lv_favplaces, R.id.tv_favourite, "Work").findViewById(R.id.ll_favlist).performClick();
        Intent answer = shadowOf(picker).getResultIntent();
        assertEquals("Grand Mall", answer.getStringExtra("address"));
        assertAt(29.334, 48.072, (LatLng) answer.getParcelableExtra("latlng"));
    }

    /** The picker turned, then restored from its saved state: its one list screen has a presenter and shows progress on the current screen. */
    @Test
    public void turnedAndRestoredPicker() throws Exception {
        StartApp.signIn("55560006", "Rider");
        ActivityController<PlacePickerActivity> shown = Robolectric.buildActivity(PlacePickerActivity.class, drop()).setup();
        StartApp.settle(1500);
        // After recreate(), shown.get() is the new Activity. The latest dialog's base context must
        // be that new instance, not the destroyed one.
        shown.recreate();
        StartApp.settle(1500);
        assertSame(shown.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        Bundle saved = new Bundle();
        // The saved Bundle sets up a fresh picker. Exactly one fragment afterwards shows that
        // restoring does not add a second list screen.
        shown.saveInstanceState(saved);
        PlacePickerActivity restored = Robolectric.buildActivity(PlacePickerActivity.class, drop()).setup(saved).get();
        StartApp.settle(1500);
        assertEquals(1, restored.getSupportFragmentManager().getFragments().size());
        assertEquals(restored.getString(R.string.drop_location), text(restored, R.id.headerTxt));
    }

    /** On the map, the address of an earlier position answering after the newer position's is neither shown nor sent. */
    @Test
    public void lateAddressOfAnEarlierMapPosition() throws Exception {
        StartApp.signIn("55560007", "Rider");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapPickerAct.class)
                .putExtra("address", "Central Souq").putExtra("latlng", new LatLng(29.3730, 47.9760)).putExtra("searchtype", 2);
        final Activity map = Robolectric.buildActivity(MapPickerAct.class, intent).setup().get();
        StartApp.settle(1500);
        // The latch, flag and one-element array let the lambdas share state with the test body,
        // since captured locals must be effectively final.
        final CountDownLatch newerShown = new CountDownLatch(1);
        final AtomicBoolean first = new AtomicBoolean(true);
        final String[] newer = new String[1];
        google(q -> {
            // Only the first geocode request is held. It waits up to 10 seconds for the newer
            // address to be shown, so its reply for the earlier position arrives last.
            if (q.contains("geocode") && first.getAndSet(false)) {
                try {
                    newerShown.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Function cannot throw checked exceptions, so an interruption is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }
            return null;
        }, () -> {
            drag(map.findViewById(R.id.mp_picker), -200, -300);
            drag(map.findViewById(R.id.mp_picker), 400, 600);
            // The label is read after the second drag, once the newer address has been shown, and
            // then the held request is released.
            newer[0] = text(map, R.id.tv_pick_lbl);
            newerShown.countDown();
            // Settling lets the late, older reply arrive; the assertions that follow check it
            // changed nothing.
            StartApp.settle(1500);
        });
        assertTrue(newer[0], newer[0].endsWith("Kuwait"));
        assertEquals(newer[0], text(map, R.id.tv_pick_lbl));
        map.findViewById(R.id.cv_ok).performClick();
        Intent answer = shadowOf(map).getResultIntent();
        assertEquals(newer[0], answer.getStringExtra("address"));
        // The sent coordinates are the map's current centre, that is, the newer position.
        assertAt(camera(map).latitude, camera(map).longitude, (LatLng) answer.getParcelableExtra("latlng"));
    }

    /** Google lookups: a place's details answered with an error status report a failure; a second position's address keeps nothing of the first's. */
    @Test
    public void placeDetailsErrorAndSecondAddress() throws Exception {
        final List<String[]> got = new ArrayList<>();
        // Successes are stored as copies, so each entry keeps its own reply's values. Both kinds
        // of failure are stored as null, so the list size counts replies.
        final CallBack<String[]> into = new CallBack<String[]>() {
            public void success(String[] found) {
                got.add(found.clone());
            }

            public void responseFailure(String[] found) {
                got.add(null);
            }

            public void connectionFailure(Throwable t) {
                got.add(null);
            }
        };
        final GoogleApiUtil lookups = new GoogleApiUtil();
        google(q -> q.contains("details") ? 500 : null, () -> {
            lookups.getDetailsFromPlaceId(into, "Grand Mall", "grand-mall", 29.3340, 48.0720);
            StartApp.settle(1000);
        });
        // A details request answered with 500 yields exactly one reply, and it is a failure.
        assertEquals(1, got.size());
        assertNull(got.get(0));
        lookups.geoCoderToAdressInit(RuntimeEnvironment.getApplication(), into, 29.3740, 47.9770, true);
        StartApp.settle(1500);
        // Element 5 is "Kuwait" for a point in the city and empty for the second, far point. So
        // the second answer carries nothing over from the first.
        assertEquals("Kuwait", got.get(1)[5]);
        lookups.geoCoderToAdressInit(RuntimeEnvironment.getApplication(), into, 25.2048, 55.2708, true); // far from the stand-in's country
        StartApp.settle(1500);
        assertEquals("", got.get(2)[5]);
    }

    /** A route whose legs carry no traffic duration, as Google answers a request without a departure time. */
    @Test
    public void routeWithoutTrafficDurations() {
        // The single leg has only a distance, as when no departure time is given.
        DirectionModel.Route route = new Gson().fromJson("{legs:[{distance:{value:1500,text:'1.5 km'}}]}", DirectionModel.Route.class);
        // Missing durations give 0 minutes and an empty hours text instead of an exception.
        assertEquals(0, route.getTotalDurationInToMins());
        assertEquals("", route.getTotalDurationInHours());
    }
}
