package com.fenrelin.places;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fenrelin.AppBase;
import com.fenrelin.StartApp;
import com.fenrelin.home.model.data.AddFavouriteRequest;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Function;

import static org.robolectric.Shadows.shadowOf;

/** A signed-in rider at a location fix, and the moves a rider makes between screens. */
public abstract class PlacesBase extends AppBase {

    static String me() {
        return session().getStringKey("id");
    }

    /** The app from its splash screen, signed in, location allowed and fixed in the city: the home screen. */
    static Activity home(String phone) throws Exception {
        return home(phone, true, 29.3740, 47.9770);
    }

    static Activity next(long ms) throws Exception {
        Activity a = StartApp.next();
        StartApp.settle(ms);
        return a;
    }

    /** The Activity the app asked for, kept with its controller so it can be paused and resumed. */
    static ActivityController<? extends Activity> open(long ms) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        StartApp.settle(ms);
        return c;
    }

    /** Hands the result of a finished screen to the screen that asked for it. */
    static void back(Activity child, Activity parent) throws Exception {
        StartApp.settle(200);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        StartApp.settle(1500);
    }

    /** The row of a list whose text view id shows the given text. */
    static View row(Activity a, int list, int id, String shown) {
        ViewGroup lv = a.findViewById(list);
        for (int i = 0; i < lv.getChildCount(); i++) if (text(lv.getChildAt(i), id).equals(shown)) return lv.getChildAt(i);
        throw new AssertionError("no row " + shown);
    }

    /** Where the map of a screen is centred. */
    static LatLng camera(Activity a) {
        return map(a).getCameraPosition().target;
    }

    static void favourite(String name, String place, double lat, double lng) throws Exception {
        AddFavouriteRequest f = new AddFavouriteRequest();
        f.passenger_id = me();
        f.p_fav_locationtype = name;
        f.p_favourite_place = place;
        f.p_fav_latitude = lat;
        f.p_fav_longtitute = lng;
        api().addFavourite("en", f).execute();
    }

    /** Runs a step while the stand-in answers Google requests through the function: null as usual, else that HTTP status. */
    static void google(Function<String, Integer> answer, Step step) throws Exception {
        System.getProperties().put("backend.google", answer);
        try {
            step.run();
        } finally {
            System.getProperties().remove("backend.google");
        }
    }
}
