package com.fenrelin.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.about.AboutActivity;
import com.fenrelin.fare.FareActivity;
import com.fenrelin.favourites.FavouritesActivity;
import com.fenrelin.home.model.data.BookRequestModel;
import com.fenrelin.home.model.data.DriverUpdateRequest;
import com.fenrelin.home.model.data.NearestDriverRequest;
import com.fenrelin.mybookings.MyBookingActivity;
import com.fenrelin.profile.ProfileActivity;
import com.fenrelin.splash.SplashActivity;
import com.fenrelin.tripinprogress.TripInProgressActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.gtomato.android.ui.widget.CarouselView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: locating the user, car models and drivers, later trips and the drawer, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeTest {

    @Before
    public void setUp() {
        backend.BackendServer.start(8089);
    }

    /** Signs in, starts the app at the splash, follows it to home and gives the device a location fix there. */
    static Activity home(String phone, boolean grant, double lat, double lng) throws Exception {
        StartApp.signIn(phone, "Huda");
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(SplashActivity.class).setup();
        StartApp.settle(2500);
        Activity home = StartApp.next();
        StartApp.settle(500);
        fix(lat, lng);
        return home;
    }

    /** Gives the device a GPS fix and lets the app take it in. */
    public static void fix(double lat, double lng) throws Exception {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        StartApp.settle(2500);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static GoogleMap map(Activity a) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return map[0];
    }

    static void pressDialog(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        StartApp.settle(300);
    }

    static String carText(Activity a, int position) {
        View item = ((CarouselView) a.findViewById(R.id.carousel)).getLayoutManager().findViewByPosition(position);
        return ((TextView) item.findViewById(R.id.tv_name)).getText() + ": " + ((TextView) item.findViewById(R.id.tv_car)).getText();
    }

    /** "N cars available" as the backend counts the free drivers of a model around a point (other tests may keep some busy). */
    static String cars(int model, double lat, double lng) throws Exception {
        NearestDriverRequest r = new NearestDriverRequest();
        r.latitude = lat;
        r.longitude = lng;
        r.motor_model = model;
        java.util.List<?> list = AppController.getInstance().getApiManager().nearestDriver("en", r).execute().body().driverHistory;
        return (list == null ? 0 : list.size()) + " cars available";
    }

    /** Lets the looper run (up to 10 s) until the text is the expected one. */
    static void await(String expected, java.util.concurrent.Callable<String> actual) throws Exception {
        for (int i = 0; i < 100 && !expected.equals(actual.call()); i++) StartApp.settle(100);
        assertEquals(expected, actual.call());
    }

    static void drag(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 3f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void firstFixBecomesThePickupWithDriversAndEta() throws Exception {
        Activity home = home("96551110001", true, 29.3759, 47.9774);
        String address = text(home, R.id.tv_pick_up);
        assertTrue(address, address.endsWith("Kuwait"));
        await("Family: " + cars(2, 29.3759, 47.9774), () -> carText(home, 1));
        StartApp.settle(500);
        assertTrue(text(home, R.id.iv_dur), text(home, R.id.iv_dur).matches("\\d+ mins"));
        StartApp.png(home, "home");
        ((CarouselView) home.findViewById(R.id.carousel)).smoothScrollToPosition(0);
        StartApp.settle(2000);
        await("Economy: " + cars(1, 29.3759, 47.9774), () -> carText(home, 0));
        assertEquals("Family: 0 cars available", carText(home, 1));

        drag(home.findViewById(R.id.mp_picker), -300, -400);
        StartApp.settle(1500);
        GoogleMap map = map(home);
        assertNotEquals(address, text(home, R.id.tv_pick_up));
        assertNotEquals(29.3759, map.getCameraPosition().target.latitude, 1e-4);
        home.findViewById(R.id.iv_nav).performClick();
        assertEquals(new LatLng(29.3759, 47.9774), map.getCameraPosition().target);
        home.findViewById(R.id.iv_satelite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void deniedLocationOpensTheAppSettingsThenLocates() throws Exception {
        Activity home = home("96551110002", false, 29.3340, 48.0720);
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        StartApp.settle(300);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        StartApp.settle(500);
        fix(29.3340, 48.0720);
        assertTrue(text(home, R.id.tv_pick_up), text(home, R.id.tv_pick_up).contains("Salmiya"));
    }

    static BookRequestModel trip(double lat, double lng, int later, int model) {
        BookRequestModel b = new BookRequestModel();
        b.passenger_id = AppController.getInstance().getSessionManager().getStringKey("id");
        b.latitude = String.valueOf(lat);
        b.longitude = String.valueOf(lng);
        b.pickupplace = "Central Souq";
        b.drop_latitude = b.drop_longitude = "0";
        b.motor_model = model;
        b.now_after = later;
        b.pickup_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 5 * 3600000L));
        return b;
    }

    @Test
    public void laterTripsShowInTheCardAndListAndARunningTripOpensTheTripScreen() throws Exception {
        StartApp.signIn("96551110003", "Huda");
        AppController.getInstance().getApiManager().bookRequest("en", trip(29.3730, 47.9760, 1, 1)).execute();
        Activity home = home("96551110003", true, 29.3730, 47.9760);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_fr_later).getVisibility());
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 5 * 3600000L)), text(home, R.id.tv_lt_date));
        home.findViewById(R.id.cv_later_main).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_ln_viw).getVisibility());
        assertEquals(2, ((android.support.v7.widget.RecyclerView) home.findViewById(R.id.rv_later)).getAdapter().getItemCount());
        assertEquals("Huda", ((TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tv_name)).getText().toString());

        int id = AppController.getInstance().getApiManager().bookRequest("en", trip(29.3730, 47.9760, 0, 1)).execute().body().detail.passengerTripId;
        DriverUpdateRequest update = new DriverUpdateRequest();
        update.passenger_tripid = id;
        AppController.getInstance().getApiManager().driverTripUpdate(update, "en").execute();
        home.findViewById(R.id.cv_hide).performClick();
        StartApp.settle(1500);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TripInProgressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(id), next.getStringExtra("trip_id"));
    }

    @Test
    public void drawerOpensEachScreenCallsSupportAndSwitchesToArabic() throws Exception {
        Activity home = home("96551110004", true, 29.3905, 47.9920);
        NavigationView nav = home.findViewById(R.id.nav_view);
        int[] items = {R.id.mnu_fav, R.id.mnu_booking, R.id.mnu_abt, R.id.mnu_fare};
        Class<?>[] screens = {FavouritesActivity.class, MyBookingActivity.class, AboutActivity.class, FareActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        nav.getHeaderView(0).findViewById(R.id.tv_viewprofile).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.iv_support).performClick();
        StartApp.settle(300);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+96522000100", call.getDataString());

        nav.getMenu().performIdentifierAction(R.id.mnu_settings, 0);
        StartApp.settle(300);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("ar", AppController.getInstance().getSessionManager().getStringKey("lang"));
        assertTrue(home.isFinishing());
        StartApp.next();
        StartApp.settle(2500);
        Activity arabic = StartApp.next();
        StartApp.settle(500);
        fix(29.3905, 47.9920);
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        await("عائلي: " + cars(2, 29.3905, 47.9920), () -> carText(arabic, 1));
        StartApp.png(arabic, "home-ar");
    }
}
