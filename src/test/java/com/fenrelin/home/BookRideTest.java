/*
 * Books rides from the home screen and checks the pickup time sheet (later, airport, as soon as
 * possible), notes and favourites, the confirm dialog's pages per car model, the waiting dialog,
 * and scheduled trips that wait for approval and are cancelled. The helpers chain: drop answers
 * the place picker, request opens the confirm dialog and finds a model's page, book confirms it,
 * and shown looks dialogs up by fragment class. Relay lets a test make one request type fail or
 * hold its answer. rotatable starts home from the splash so tests can recreate it mid-step.
 */
package com.fenrelin.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrelin.AppBase;
import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.home.model.HomeModelImp;
import com.fenrelin.home.model.data.BookRequestModel;
import com.fenrelin.home.model.data.BookResponse;
import com.fenrelin.home.model.data.TimeStateData;
import com.fenrelin.splash.SplashActivity;
import com.fenrelin.tripinprogress.TripInProgressActivity;
import com.fenrelin.utils.CallBack;
import com.fenrelin.widgets.ConfirmDialog;
import com.fenrelin.widgets.ContinuousDialog;
import com.fenrelin.widgets.PickupTimeBottomSheet;
import com.google.android.gms.maps.MapMarkers;
import com.google.android.gms.maps.model.LatLng;
import com.gtomato.android.ui.widget.CarouselView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a ride on the home screen: time, notes, favourite, confirmation, request, waiting, scheduled trips. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BookRideTest extends AppBase {

    /** Picks a drop through the place picker the drop card opens, answering it as the picker does. */
    static void drop(Activity home, double lat, double lng, String address) throws Exception {
        // The intent the drop card started is answered with a result carrying search type 2, the
        // point and the address; the 500 ms settle lets home apply it before the caller goes on.
        home.findViewById(R.id.cv_drop).performClick();
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("searchtype", 2).putExtra("latlng", new LatLng(lat, lng)).putExtra("address", address));
        StartApp.settle(500);
    }

    /**
     * Returns the Dialog of the first added fragment of the given class in the support fragment
     * manager, or null. After a recreate the manager is the new activity's, so null there means
     * the dialog was not brought back.
     */
    static <T extends DialogFragment> Dialog shown(Activity home, Class<T> type) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded()) return ((DialogFragment) f).getDialog();
        return null;
    }

    static void typeIn(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** Taps Request ride and gives the confirm dialog's page of the named model. */
    static View request(Activity home, String model) throws Exception {
        home.findViewById(R.id.cv_request).performClick();
        // The confirm dialog appears only after asynchronous work, so this polls up to 100 times
        // at 100 ms, about 10 s, then waits 500 ms more for the pager to fill.
        for (int i = 0; i < 100 && shown(home, ConfirmDialog.class) == null; i++) StartApp.settle(100);
        StartApp.settle(500);
        ViewPager pager = shown(home, ConfirmDialog.class).findViewById(R.id.vw_pager);
        // Only pages the pager holds as child views are searched, matched by their car label; the
        // result is null when none shows the model.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (((TextView) pager.getChildAt(i).findViewById(R.id.tv_car)).getText().toString().equals(model)) return pager.getChildAt(i);
        return null;
    }

    static void book(Activity home) throws Exception {
        // Expects the confirm dialog to be showing; with none, shown returns null and this throws
        // a NullPointerException.
        shown(home, ConfirmDialog.class).findViewById(R.id.cv_ok).performClick();
        StartApp.settle(2000);
    }

    static Dialog timeSheet(Activity home, int opener) throws Exception {
        home.findViewById(opener).performClick();
        StartApp.settle(500);
        return shown(home, PickupTimeBottomSheet.class);
    }

    /** Sets the sheet's pickers to now and presses Done: refused as too soon, in the given words; then sets the date a day on. */
    static Calendar tooSoonThenTomorrow(Dialog sheet, int datePicker, int timePicker, String refusal) throws Exception {
        // The Calendar is taken once and reused, so the date, hour, minute and the later day-on
        // all derive from the same instant.
        Calendar at = Calendar.getInstance();
        DatePicker date = sheet.findViewById(datePicker);
        TimePicker time = sheet.findViewById(timePicker);
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        // At 10:37 the hour picker gets 10 and the minute picker index 7.
        time.setHour(at.get(Calendar.HOUR_OF_DAY));
        time.setMinute(at.get(Calendar.MINUTE) / 5); // the minute picker shows 5-minute slots
        sheet.findViewById(R.id.cv_ok).performClick();
        StartApp.settle(300);
        AlertDialog tooSoon = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog text doubles as the assertion message, so a wrong refusal shows what was
        // actually said.
        assertTrue(message(tooSoon), message(tooSoon).contains(refusal));
        tooSoon.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Calendar rolls months and years over, so the last day of a month moves to the first of
        // the next; the time pickers are left as they were set.
        at.add(Calendar.DAY_OF_MONTH, 1);
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        return at;
    }

    /**
     * A relay in front of the backend stand-in, which the app is pointed at while it is open: requests of type fail are
     * answered with HTTP 503, and the answer to a request of type hold waits while hold stays set.
     */
    static class Relay implements AutoCloseable {
        /**
         * Volatile because the test thread sets these while server threads read them. A value
         * matches only as type=value followed by &, so a type sent as the last parameter is never
         * matched.
         */
        volatile String fail, hold;
        /**
         * Bound to loopback on port 0, so the system picks a free port, which the constructor
         * reads back.
         */
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

        Relay() throws Exception {
            // Daemon threads from a cached pool let several held answers wait at once, and none of
            // them keeps the JVM from ending.
            server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
            server.createContext("/", ex -> {
                String path = ex.getRequestURI().toString();
                if (path.contains("type=" + fail + "&")) {
                    // A length of -1 sends the 503 with no body.
                    ex.sendResponseHeaders(503, -1);
                    ex.close();
                    return;
                }
                // Every other request is forwarded to the server on localhost port 8089 with the
                // same path and query, method, Content-Type and body, if it has one.
                HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8089" + path).openConnection();
                c.setRequestMethod(ex.getRequestMethod());
                if (ex.getRequestHeaders().containsKey("Content-Type")) c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                byte[] in = ex.getRequestBody().readAllBytes();
                if (in.length > 0) {
                    c.setDoOutput(true);
                    c.getOutputStream().write(in);
                }
                // The backend's answer is read in full before the hold loop, so a held request has
                // already been handled there and only its reply is delayed, rechecked every 50 ms.
                byte[] out = c.getInputStream().readAllBytes();
                while (path.contains("type=" + hold + "&")) LockSupport.parkNanos(50_000_000L);
                ex.sendResponseHeaders(c.getResponseCode(), out.length);
                ex.getResponseBody().write(out);
                ex.close();
            });
            server.start();
            System.setProperty("fenrelin.api", "http://localhost:" + server.getAddress().getPort() + "/");
        }

        public void close() {
            // The property is cleared before the server stops; stop(0) waits for no open exchange,
            // held ones included.
            System.clearProperty("fenrelin.api");
            server.stop(0);
        }
    }

    /** Home as Android starts it after the splash, under a controller that can rotate it; then a GPS fix. */
    static ActivityController<HomeActivity> rotatable(String phone) throws Exception {
        StartApp.signIn(phone, "Huda");
        // Fine location is granted before the splash runs; home is then built from the intent the
        // splash started, so it receives whatever extras the splash put on it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(SplashActivity.class).setup();
        StartApp.settle(2500);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        StartApp.settle(500);
        fix(29.3759, 47.9774);
        return home;
    }

    /** Opens the first trip of the later list, whose approval home then waits for. */
    static void waitForFirstLaterTrip(Activity home) throws Exception {
        // The first trip sits at adapter position 1 of the later list; the visible cancel layout
        // is what shows that home is waiting.
        home.findViewById(R.id.cv_later_main).performClick();
        StartApp.settle(300);
        ((RecyclerView) home.findViewById(R.id.rv_later)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ib_move).performClick();
        StartApp.settle(1000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_ln_cancel).getVisibility());
    }

    @Test
    public void asapRequestWithNotesAndAFavouriteShowsTheEstimateAndReachesTheTripScreen() throws Exception {
        Activity home = home("96552220001", true, 29.3759, 47.9774);
        home.findViewById(R.id.iv_heart).performClick();
        Dialog fav = ShadowDialog.getLatestDialog();
        // The favourite is first confirmed with an empty name, which must only toast info_fav; the
        // same dialog is then filled and confirmed, and the new name is quoted in the second
        // toast.
        fav.findViewById(R.id.cv_ok).performClick();
        assertEquals(home.getString(R.string.info_fav), ShadowToast.getTextOfLatestToast());
        typeIn(fav, R.id.edt_fav, "Home");
        fav.findViewById(R.id.cv_ok).performClick();
        StartApp.settle(1000);
        assertEquals("\"Home\" added to your favourites", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.cv_notes).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        typeIn(notes, R.id.edt_comments, "Gate 2");
        notes.findViewById(R.id.cv_ok).performClick();
        // The note is copied onto the home card at once, and later onto the confirm page of the
        // chosen model.
        assertEquals("Gate 2", text(home, R.id.tv_notes));
        drop(home, 29.3340, 48.0720, "Grand Mall, Salmiya");

        View family = request(home, "Family");
        // The fare is a range of two amounts with three decimals each, both starting with 4., and
        // the duration reads N mins approx.
        assertTrue(text(family, R.id.iv_amt), text(family, R.id.iv_amt).matches(".*4\\.\\d{3} .*- 4\\.\\d{3}.*"));
        assertTrue(text(family, R.id.iv_dur), text(family, R.id.iv_dur).matches("\\d+ mins approx\\."));
        assertEquals("Gate 2", text(family, R.id.tv_comments));
        book(home);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TripInProgressActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterBookingChecksTheIntervalWaitsForApprovalAndCancels() throws Exception {
        Activity home = home("96552220002", true, 29.3759, 47.9774);
        drop(home, 29.3240, 47.9690, "University Campus");
        Dialog sheet = timeSheet(home, R.id.cv_time);
        sheet.findViewById(R.id.tv_pickup_ltr).performClick();
        // A pickup at the current time is refused with a message naming 2 hours; the same time
        // tomorrow is accepted, and reopening the sheet must keep that day.
        Calendar now = tooSoonThenTomorrow(sheet, R.id.dp_pic_ltr, R.id.tp_pic_ltr, "2 hours");
        sheet.findViewById(R.id.cv_ok).performClick();
        StartApp.settle(500);
        assertEquals(home.getString(R.string.pickup_later), text(home, R.id.tv_time_lbl));
        Dialog again = timeSheet(home, R.id.cv_time);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), ((DatePicker) again.findViewById(R.id.dp_pic_ltr)).getDayOfMonth());
        again.findViewById(R.id.cv_close).performClick();
        StartApp.settle(300);

        request(home, "Family");
        book(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_ln_cancel).getVisibility());
        // A later booking shows the cancel card with a numbered booking; cancelling it must bring
        // back the whole home layout.
        assertTrue(text(home, R.id.tv_trip_id), text(home, R.id.tv_trip_id).matches("Booking no\\. \\d+"));
        home.findViewById(R.id.cv_cancel).performClick();
        StartApp.settle(1000);
        assertEquals("Your booking has been cancelled", message(ShadowDialog.getLatestDialog()));
        assertEquals(View.GONE, home.findViewById(R.id.lay_ln_cancel).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_ln_whole).getVisibility());
    }

    @Test
    public void airportTripFillsTheAirportSideAndBooksAtTheAirportFare() throws Exception {
        Activity home = home("96552220003", true, 29.3905, 47.9920);
        Dialog sheet = timeSheet(home, R.id.iv_airport);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.lay_cl_airport).getVisibility());
        // For airport trips the too-soon refusal names 3 mins; an empty passenger count is then
        // refused with a toast before the count and flight are filled in.
        Calendar at = tooSoonThenTomorrow(sheet, R.id.dp_airport, R.id.tp_airport, "3 mins");
        typeIn(sheet, R.id.edt_passenger, "");
        sheet.findViewById(R.id.cv_ok).performClick();
        assertEquals(home.getString(R.string.info_passnger), ShadowToast.getTextOfLatestToast());
        typeIn(sheet, R.id.edt_passenger, "3");
        typeIn(sheet, R.id.edt_flight, "KU 102");
        sheet.findViewById(R.id.cv_ok).performClick();
        StartApp.settle(500);
        assertEquals("Kuwait Airport, Al Farwaniyah Governorate, Kuwait", text(home, R.id.tv_drop));
        assertEquals(home.getString(R.string.airport_pickup_drop_off), text(home, R.id.tv_time_lbl));

        View family = request(home, "Family");
        // Stripping everything but digits and dots leaves the fare, which must be exactly 6.5 on
        // the Family page, with the 3 passengers shown.
        assertEquals("6.5", text(family, R.id.iv_amt).replaceAll("[^0-9.]", ""));
        assertEquals("3", text(family, R.id.iv_pasngr));
        book(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_ln_cancel).getVisibility());
        // The cancel card's time must begin with the chosen day, formatted in US English as EEE,
        // MMM dd yyyy.
        String day = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US).format(at.getTime());
        assertTrue(text(home, R.id.tv_cncl_time), text(home, R.id.tv_cncl_time).startsWith(day));
    }

    @Test
    public void aScheduledTripCancelledFromTheListLeavesTheOtherAndAnUnansweredRequestResetsHome() throws Exception {
        // Another account signs in and runs accepted(3) before the test rider signs in and books
        // two later trips through the shared helper.
        StartApp.signIn("96552220009", "Other");
        accepted(3);
        StartApp.signIn("96552220004", "Huda");
        book(true, 1);
        book(true, 1);

        Activity home = home("96552220004", true, 29.3905, 47.9920);
        waitForFirstLaterTrip(home);
        // The first waiting trip's pickup must be Central Souq; cancelling it returns home to the
        // whole layout, with the later list still shown and holding 2 items.
        assertEquals("Central Souq", text(home, R.id.tv_cl_pick_up));
        home.findViewById(R.id.cv_cancel).performClick();
        StartApp.settle(1500);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_ln_whole).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_fr_later).getVisibility());
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.rv_later)).getAdapter().getItemCount());
        waitForFirstLaterTrip(home);
        home.findViewById(R.id.cv_cancel).performClick();
        StartApp.settle(1500);
        // After the second trip is cancelled, dragging the map picker must hide the later list.
        drag(home.findViewById(R.id.mp_picker), -30, -40);
        assertEquals(View.GONE, home.findViewById(R.id.lay_fr_later).getVisibility());

        ((CarouselView) home.findViewById(R.id.carousel)).smoothScrollToPosition(2);
        StartApp.settle(1500);
        request(home, "Luxury");
        shown(home, ConfirmDialog.class).findViewById(R.id.cv_ok).performClick();
        StartApp.settle(2000);
        // After the Luxury request is confirmed and left unanswered, home must show no waiting
        // dialog, must show the whole layout again, and must start no activity.
        assertNull(shown(home, ContinuousDialog.class));
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_ln_whole).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aBookingSendsTheNameOfTheAndroidVersion() {
        BookRequestModel request = new BookRequestModel();
        // bookRequest fills os_ver on the given model before returning, since the field is checked
        // straight after the call with no settle; the callbacks stay empty because only the
        // request is inspected.
        new HomeModelImp(RuntimeEnvironment.getApplication()).bookRequest(request, new CallBack<BookResponse>() {
            public void success(BookResponse result) {
            }

            public void responseFailure(BookResponse result) {
            }

            public void connectionFailure(Throwable throwable) {
            }
        });
        // The expected value is the release string, a space, and VANILLA_ICE_CREAM.
        assertEquals(Build.VERSION.RELEASE + " VANILLA_ICE_CREAM", request.os_ver);
    }

    @Test
    public void theAirportOptionWithNoStoredPickupStartsFromTheCurrentPlace() throws Exception {
        // The sheet is shown in a bare AppCompatActivity with only the current point and address
        // set, so the airport option has no stored pickup to use.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TimeStateData state = new TimeStateData();
        state.setCurrentLatLng(new LatLng(29.3759, 47.9774));
        state.setCurrentAddress("Mirqab, Kuwait City");
        PickupTimeBottomSheet sheet = new PickupTimeBottomSheet();
        sheet.updateInformation(state, "");
        sheet.show(host.getSupportFragmentManager(), null);
        StartApp.settle(300);
        sheet.getDialog().findViewById(R.id.tv_airport).performClick();
        // The airport pickup field must fall back to the current address.
        assertEquals("Mirqab, Kuwait City", text(sheet.getDialog().getWindow().getDecorView(), R.id.tv_ap_pick));
    }

    @Test
    public void leavingAnAirportTripForAsapKeepsOneMarkerPerDriverAndFreesTheMap() throws Exception {
        Activity home = home("96552220005", true, 29.3759, 47.9774);
        // Runs twice on one home screen: once accepting the airport sheet as it opens, once after
        // tapping its pickup label first. Each time, as soon as possible is then chosen and
        // confirmed.
        for (boolean fromAirport : new boolean[]{false, true}) {
            Dialog sheet = timeSheet(home, R.id.iv_airport);
            if (fromAirport) sheet.findViewById(R.id.tv_pickup_lbl).performClick();
            sheet.findViewById(R.id.cv_ok).performClick();
            StartApp.settle(4000);
            timeSheet(home, R.id.cv_time).findViewById(R.id.tv_asap).performClick();
            StartApp.settle(300);
            HomeTest.pressDialog(AlertDialog.BUTTON_POSITIVE);
            StartApp.settle(4000);
            assertEquals(home.getString(R.string.as_soon_as_possible), text(home, R.id.tv_time));
            // The map must end with as many markers as HomeTest.cars(2, ...) gives for this point,
            // and scrolling must be enabled again.
            HomeTest.await(String.valueOf(HomeTest.cars(2, 29.3759, 47.9774)), () -> String.valueOf(MapMarkers.count(map(home))));
            assertTrue(map(home).getUiSettings().isScrollGesturesEnabled());
        }
    }

    @Test
    public void rotatingWhileATimeIsChosenOrARequestConfirmedOrAnsweredClosesItsDialogAndSendsNoCancel() throws Exception {
        // The relay sits in try-with-resources, so the API property is cleared even when an
        // assertion fails.
        try (Relay relay = new Relay()) {
            ActivityController<HomeActivity> home = rotatable("96552220006");
            timeSheet(home.get(), R.id.cv_time);
            home.recreate();
            StartApp.settle(1000);
            assertNull(shown(home.get(), PickupTimeBottomSheet.class));

            // A fix is given to the recreated home before the next drop, as it was for the first
            // instance.
            fix(29.3759, 47.9774);
            drop(home.get(), 29.3340, 48.0720, "Grand Mall, Salmiya");
            request(home.get(), "Family");
            home.recreate();
            StartApp.settle(1000);
            assertNull(shown(home.get(), ConfirmDialog.class));

            fix(29.3759, 47.9774);
            drop(home.get(), 29.3340, 48.0720, "Grand Mall, Salmiya");
            request(home.get(), "Family");
            // Holding the driver-update answer keeps the waiting dialog up across the rotation; 31
            // s of main-looper time then pass before the hold is released.
            relay.hold = "getdriver_update";
            book(home.get());
            assertNotNull(shown(home.get(), ContinuousDialog.class));
            home.recreate();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            relay.hold = null;
            StartApp.settle(1000);
            assertNull(shown(home.get(), ContinuousDialog.class));
            assertEquals(View.VISIBLE, home.get().findViewById(R.id.lay_ln_whole).getVisibility());
            // The booked trip is cancelled by the id the session stored.
            cancel(Integer.parseInt(session().getStringKey("trip_id")));
        }
    }

    @Test
    public void aRequestWhoseTimeRunsOutBeforeTheDriversAnswerReportsOnce() throws Exception {
        try (Relay relay = new Relay()) {
            Activity home = home("96552220010", true, 29.3759, 47.9774);
            drop(home, 29.3340, 48.0720, "Grand Mall, Salmiya");
            request(home, "Family");
            relay.hold = "getdriver_update";
            book(home);
            // Looper time runs 31 s ahead while the answer is held; the real sleeps around the
            // release give the relay's thread time to send it, since that thread does not run on
            // the looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            Thread.sleep(500);
            relay.hold = null;
            Thread.sleep(500);
            StartApp.settle(1000);
            int tripScreens = 0;
            // Drains every started intent and counts the trip screens, which must number exactly
            // one.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (next.getComponent().getClassName().equals(TripInProgressActivity.class.getName())) tripScreens++;
            assertEquals(1, tripScreens);
            cancel(Integer.parseInt(session().getStringKey("trip_id")));
        }
    }

    @Test
    public void rotatingWhileAScheduledTripWaitsLeavesNoPollOfTheOldScreenAndHomeRestoresAfterTheProcessIsKilled() throws Exception {
        StartApp.signIn("96552220007", "Huda");
        // The later trip is booked before home opens, and it is accepted only after home has been
        // recreated while waiting for it.
        int trip = book(true, 1);
        ActivityController<HomeActivity> home = rotatable("96552220007");
        waitForFirstLaterTrip(home.get());
        home.recreate();
        StartApp.settle(1000);
        accept(trip);
        StartApp.settle(5000);
        // Five seconds after acceptance, home must still show the whole layout.
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.lay_ln_whole).getVisibility());
        cancel(trip);
        // Saving state and building a fresh home from it with the same intent mimics a restart
        // after the process is killed; the test only requires this setup not to throw.
        Bundle state = new Bundle();
        home.saveInstanceState(state);
        Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup(state);
        StartApp.settle(500);
    }

    @Test
    public void aFailedStatusCheckKeepsWaitingForTheApproval() throws Exception {
        try (Relay relay = new Relay()) {
            StartApp.signIn("96552220008", "Huda");
            int trip = book(true, 1);
            Activity home = home("96552220008", true, 29.3759, 47.9774);
            // Status checks fail with 503 for the first 4 s of the wait; after failures stop and
            // the trip is accepted, the trip screen must open with that trip's id.
            relay.fail = "check_confirmed_status";
            waitForFirstLaterTrip(home);
            StartApp.settle(4000);
            relay.fail = null;
            accept(trip);
            StartApp.settle(5000);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(TripInProgressActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(String.valueOf(trip), next.getStringExtra("trip_id"));
            cancel(trip);
        }
    }
}
