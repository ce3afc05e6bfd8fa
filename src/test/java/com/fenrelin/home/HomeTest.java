/*
 * Robolectric tests that drive the home screen from the app's start against the test backend. They
 * cover the first location fix, car counts and ETA in the carousel, the permission and
 * location-settings prompts, later-trip cards, drawer navigation, the support call, the switch to
 * Arabic and map touch handling. Expected car counts are fetched from the backend when each
 * assertion runs, through cars. Because those counts reach the screen asynchronously, await keeps
 * running the looper until the carousel text matches. pressDialog and carText read the latest
 * dialog and the carousel's laid-out views, so they only work once the UI has settled. The last
 * test builds a bare sheet layout to check WABottomSheetBehavior on its own.
 */
package com.fenrelin.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrelin.AppBase;
import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.about.AboutActivity;
import com.fenrelin.fare.FareActivity;
import com.fenrelin.favourites.FavouritesActivity;
import com.fenrelin.home.model.data.NearestDriverRequest;
import com.fenrelin.mybookings.MyBookingActivity;
import com.fenrelin.profile.ProfileActivity;
import com.fenrelin.tripinprogress.TripInProgressActivity;
import com.fenrelin.widgets.WABottomSheetBehavior;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.gtomato.android.ui.widget.CarouselView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: locating the user, car models and drivers, later trips and the drawer, from the app's start. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeTest extends AppBase {

    /**
     * Clicks one button, given as an AlertDialog BUTTON_ constant, on the most recently shown
     * dialog, then runs the looper 300 ms so the click's effects happen. The latest dialog must be
     * an AlertDialog or the cast throws.
     */
    static void pressDialog(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        StartApp.settle(300);
    }

    static String carText(Activity a, int position) {
        // findViewByPosition only returns views the layout manager has laid out, so the position
        // must be on screen; otherwise item is null and the next line throws.
        View item = ((CarouselView) a.findViewById(R.id.carousel)).getLayoutManager().findViewByPosition(position);
        // Joins the model name and the car label with a colon, e.g. "Family" and "3 cars
        // available" give "Family: 3 cars available".
        return ((TextView) item.findViewById(R.id.tv_name)).getText() + ": " + ((TextView) item.findViewById(R.id.tv_car)).getText();
    }

    /** The number of free drivers of a model around a point, as the backend counts them (other tests may keep some busy). */
    static int cars(int model, double lat, double lng) throws Exception {
        // Asks the backend directly for the drivers of one model around one point, so the expected
        // count is whatever the backend holds at that moment.
        NearestDriverRequest r = new NearestDriverRequest();
        r.latitude = lat;
        r.longitude = lng;
        r.motor_model = model;
        // execute() runs the call synchronously on the test thread. A null driverHistory is
        // counted as zero drivers below.
        java.util.List<?> list = api().nearestDriver("en", r).execute().body().driverHistory;
        return list == null ? 0 : list.size();
    }

    /** Lets the looper run (up to 10 s) until the text is the expected one. */
    static void await(String expected, java.util.concurrent.Callable<String> actual) throws Exception {
        // Polls at most 100 times, settling 100 ms each time, and stops as soon as the text
        // matches. The final assertEquals then reports the last value seen. The callable runs
        // again after the loop, so it must be free of side effects.
        for (int i = 0; i < 100 && !expected.equals(actual.call()); i++) StartApp.settle(100);
        assertEquals(expected, actual.call());
    }

    @Test
    public void firstFixBecomesThePickupWithDriversAndEta() throws Exception {
        // Opens home for this phone number with a fix at the given point. The address worked out
        // from that point becomes the pickup text.
        Activity home = home("96551110001", true, 29.3759, 47.9774);
        String address = text(home, R.id.tv_pick_up);
        // The address is the assertion message, so a failure shows what was actually shown.
        assertTrue(address, address.endsWith("Kuwait"));
        // Carousel position 1 is checked against motor model 2, position 0 against model 1.
        await("Family: " + cars(2, 29.3759, 47.9774) + " cars available", () -> carText(home, 1));
        StartApp.settle(500);
        // Only the shape of the ETA is checked (digits, then " mins"), since its value depends on
        // where the drivers are.
        assertTrue(text(home, R.id.iv_dur), text(home, R.id.iv_dur).matches("\\d+ mins"));
        ((CarouselView) home.findViewById(R.id.carousel)).smoothScrollToPosition(0);
        // Leaves 2 s for the smooth scroll to finish before the Economy item is read.
        StartApp.settle(2000);
        await("Economy: " + cars(1, 29.3759, 47.9774) + " cars available", () -> carText(home, 0));
        // Once Economy is selected, the Family item is expected to read 0 rather than keep its
        // earlier count.
        assertEquals("Family: 0 cars available", carText(home, 1));

        // Dragging the map picker moves the camera away from the fix, so the pickup address and
        // the camera target both change.
        drag(home.findViewById(R.id.mp_picker), -300, -400);
        GoogleMap map = map(home);
        assertNotEquals(address, text(home, R.id.tv_pick_up));
        // The 1e-4 degree tolerance keeps a tiny camera drift from counting as a move.
        assertNotEquals(29.3759, map.getCameraPosition().target.latitude, 1e-4);
        // The locate button must put the camera back exactly on the original fix.
        home.findViewById(R.id.iv_nav).performClick();
        assertEquals(new LatLng(29.3759, 47.9774), map.getCameraPosition().target);
        home.findViewById(R.id.iv_satelite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void deniedLocationOpensTheAppSettingsThenLocates() throws Exception {
        // Opens home without the location permission, so the activity asks for it on start.
        Activity home = home("96551110002", false, 29.3340, 48.0720);
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // Robolectric records permission requests but never answers them, so the denial is fed
        // straight into the activity's callback.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        StartApp.settle(300);
        // The positive button of the dialog shown after the denial is expected to start the
        // app-details settings screen for a result.
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The permission is granted before the canceled result comes back, so the activity has to
        // go by the permission state and not the result code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        StartApp.settle(500);
        fix(29.3340, 48.0720);
        assertTrue(text(home, R.id.tv_pick_up), text(home, R.id.tv_pick_up).contains("Salmiya"));
    }

    @Test
    public void locationSwitchedOffIsAskedForThenLocates() throws Exception {
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is turned off before home opens, so the app asks to turn location on through an
        // IntentSender instead of locating.
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity home = home("96551110005", true, 29.3759, 47.9774);
        ShadowActivity.IntentSenderRequest asked = shadowOf(home).getLastIntentSenderRequest();
        // Firing the recorded request opens the location source settings. The pickup must stay
        // unresolved while location is off.
        asked.send();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertFalse(text(home, R.id.tv_pick_up).endsWith("Kuwait"));
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((HomeActivity) home).onActivityResult(asked.requestCode, Activity.RESULT_OK, null);
        StartApp.settle(500);
        fix(29.3759, 47.9774);
        assertTrue(text(home, R.id.tv_pick_up), text(home, R.id.tv_pick_up).endsWith("Kuwait"));
    }

    @Test
    public void laterTripsShowInTheCardAndListAndARunningTripOpensTheTripScreen() throws Exception {
        StartApp.signIn("96551110003", "Huda");
        // The booking is made before home opens, so the later-trip card is present on the first
        // load.
        book(true, 1);
        Activity home = home("96551110003", true, 29.3730, 47.9760);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_fr_later).getVisibility());
        // The card date is expected to be 5 hours ahead (5 × 3,600,000 ms = 18,000,000 ms),
        // formatted in the US locale. Near midnight that date is the next day.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 5 * 3600000L)), text(home, R.id.tv_lt_date));
        // Tapping the card opens the later-trips list.
        home.findViewById(R.id.cv_later_main).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_ln_viw).getVisibility());
        assertEquals(2, ((android.support.v7.widget.RecyclerView) home.findViewById(R.id.rv_later)).getAdapter().getItemCount());
        assertEquals("Huda", ((TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tv_name)).getText().toString());

        // A trip accepted by the backend now counts as running. Hiding the card is expected to
        // open the trip screen with that id as a string extra.
        int id = accepted(1);
        home.findViewById(R.id.cv_hide).performClick();
        StartApp.settle(1500);
        // The start is read from the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TripInProgressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(id), next.getStringExtra("trip_id"));
    }

    @Test
    public void drawerOpensEachScreenCallsSupportAndSwitchesToArabic() throws Exception {
        Activity home = home("96551110004", true, 29.3905, 47.9920);
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Parallel arrays: menu item i must open screen i.
        int[] items = {R.id.mnu_fav, R.id.mnu_booking, R.id.mnu_abt, R.id.mnu_fare};
        Class<?>[] screens = {FavouritesActivity.class, MyBookingActivity.class, AboutActivity.class, FareActivity.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction runs the menu's selection listener just as a tap would.
            nav.getMenu().performIdentifierAction(items[i], 0);
            // getNextStartedActivity removes the start it returns, so each pass of the loop sees
            // only its own screen.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        nav.getHeaderView(0).findViewById(R.id.tv_viewprofile).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.iv_support).performClick();
        StartApp.settle(300);
        // Confirming the support dialog asks for CALL_PHONE. The grant is given and then fed into
        // the callback by hand, after which the call intent to the support number is expected.
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+96522000100", call.getDataString());

        // The settings item shows a language dialog. Confirming it stores "ar" in the session and
        // finishes home.
        nav.getMenu().performIdentifierAction(R.id.mnu_settings, 0);
        StartApp.settle(300);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("ar", session().getStringKey("lang"));
        assertTrue(home.isFinishing());
        // The restart produces two starts. Only the second is the Arabic home that the rest of the
        // test reads.
        StartApp.next();
        StartApp.settle(2500);
        Activity arabic = StartApp.next();
        StartApp.settle(500);
        // The new home needs its own fix before the carousel and labels fill in.
        fix(29.3905, 47.9920);
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        // The Arabic label puts the count after the text, unlike the English "n cars available".
        await("عائلي: السيارات المتاحة: " + cars(2, 29.3905, 47.9920), () -> carText(arabic, 1));
        assertEquals("وقت الانطلاق", text(arabic, R.id.tv_time_lbl));
        assertEquals("المفضلة", ((NavigationView) arabic.findViewById(R.id.nav_view)).getMenu().findItem(R.id.mnu_fav).getTitle().toString());
    }

    @Test
    public void aDragAfterATapOnTheMapHidesTheCardsWhileTheMapMoves() throws Exception {
        Activity home = home("96551110006", true, 29.3759, 47.9774);
        View picker = home.findViewById(R.id.mp_picker);
        // A first zero-length drag is made before the hand-built gesture.
        drag(picker, 0, 0);
        long t = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP share the downTime t, so the picker treats them as one gesture.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 800, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 600, 0));
        // While the map is being dragged the request card must be hidden.
        assertEquals(View.GONE, home.findViewById(R.id.cv_request).getVisibility());
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, 600, 0));
        // After the finger lifts and the map settles, the card shows again.
        StartApp.settle(1500);
        assertEquals(View.VISIBLE, home.findViewById(R.id.cv_request).getVisibility());
    }

    @Test
    public void aSheetWhoseDraggingIsOffStaysDownWhenDraggedOrWhenItsListScrolls() throws Exception {
        // A bare activity holding one sheet in a CoordinatorLayout tests WABottomSheetBehavior
        // apart from the home screen.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout parent = new CoordinatorLayout(a);
        FrameLayout sheet = new FrameLayout(a);
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        // The list is 300 px high and sits at the bottom of the sheet.
        sheet.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300, Gravity.BOTTOM));
        WABottomSheetBehavior<FrameLayout> behavior = new WABottomSheetBehavior<>();
        // The qualifiers give 360×640 dp at xxhdpi (3×), which is 1080×1920 px, so a 1400 px peek
        // leaves the sheet partly shown.
        behavior.setPeekHeight(1400);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setBehavior(behavior);
        parent.addView(sheet, params);
        a.setContentView(parent);
        StartApp.settle(100);
        // Nothing here turns dragging on. Both an upward drag on the sheet and a scroll of its
        // list are expected to leave it collapsed.
        drag(parent, 0, -300);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
        drag(list, 0, -300);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
    }
}
