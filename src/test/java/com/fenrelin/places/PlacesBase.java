package com.fenrelin.places;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.home.HomeTest;
import com.fenrelin.home.model.data.AddFavouriteRequest;
import com.fenrelin.home.model.data.BookRequestModel;
import com.fenrelin.retrofit.ApiManager;
import com.fenrelin.splash.SplashActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The backend stand-in, a signed-in rider at a location fix, and the moves a rider makes between screens. */
public abstract class PlacesBase {

    @Before
    public void backend() {
        backend.BackendServer.start(8089);
    }

    static ApiManager api() {
        return AppController.getInstance().getApiManager();
    }

    static String me() {
        return AppController.getInstance().getSessionManager().getStringKey("id");
    }

    /** The app from its splash screen, signed in, location allowed and fixed in the city: the home screen. */
    static Activity home(String phone) throws Exception {
        StartApp.signIn(phone, "Rider");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(SplashActivity.class).setup();
        StartApp.settle(3000);
        Activity home = StartApp.next();
        HomeTest.fix(29.3740, 47.9770);
        return home;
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

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row of a list whose text view id shows the given text. */
    static View row(Activity a, int list, int id, String shown) {
        ViewGroup lv = a.findViewById(list);
        for (int i = 0; i < lv.getChildCount(); i++) if (text(lv.getChildAt(i), id).equals(shown)) return lv.getChildAt(i);
        throw new AssertionError("no row " + shown);
    }

    /** A finger drag over a view by dx, dy pixels. */
    static void drag(View v, float dx, float dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x + dx * k / 10, y + dy * k / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        StartApp.settle(1500);
    }

    /** Where the map of a screen is centred. */
    static LatLng camera(Activity a) {
        return HomeTest.map(a).getCameraPosition().target;
    }

    /** A trip the rider booked earlier, whose places the picker offers as recent. */
    static void trip(String pickup, double pLat, double pLng, String drop, double dLat, double dLng) throws Exception {
        BookRequestModel b = new BookRequestModel();
        b.passenger_id = me();
        b.pickupplace = pickup;
        b.latitude = String.valueOf(pLat);
        b.longitude = String.valueOf(pLng);
        b.dropplace = drop;
        b.drop_latitude = String.valueOf(dLat);
        b.drop_longitude = String.valueOf(dLng);
        b.motor_model = 1;
        api().bookRequest("en", b).execute();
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
}
