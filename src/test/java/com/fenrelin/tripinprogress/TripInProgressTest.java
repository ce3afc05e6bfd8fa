package com.fenrelin.tripinprogress;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.fenrelin.AppBase;
import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.retrofit.ApiManager;
import com.fenrelin.service.FbMessagingService;
import com.fenrelin.service.TripInStatusServices;
import com.fenrelin.splash.model.SplashModelImp;
import com.fenrelin.splash.model.data.GetCoreResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the trip screen, its status service and notification, its actions, and push messages. */
public class TripInProgressTest extends AppBase {

    Application app;
    ServiceController<TripInStatusServices> service;
    ActivityController<TripInProgressActivity> screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Signed in, with the config stored as the splash stores it. */
    public static void signedIn(String phone) throws Exception {
        StartApp.signIn(phone, "Rider");
        new SplashModelImp(AppController.getInstance()).getCoreConfig(new CallBack<GetCoreResponse>() {
            public void success(GetCoreResponse r) { }
            public void responseFailure(GetCoreResponse r) { }
            public void connectionFailure(Throwable t) { }
        });
        StartApp.settle(500);
    }

    /** Signed in, and a trip booked and accepted as home does it; gives its id, and frees its driver after the test. */
    public static String acceptedTrip(String phone) throws Exception {
        signedIn(phone);
        int id = accepted(1);
        session().setSessionValue("trip_id", String.valueOf(id));
        trips.add(id);
        return String.valueOf(id);
    }

    static final java.util.List<Integer> trips = new java.util.ArrayList<>();

    /** Ends the test's trips (cancelled, or paid in cash once dropped), so later tests find free drivers. */
    @After
    public void tearDown() throws Exception {
        endTrips();
    }

    public static void endTrips() throws Exception {
        ApiManager api = api();
        for (int id : trips) {
            cancel(id);
            com.fenrelin.paymenttype.model.data.FareUpdateRequest cash = new com.fenrelin.paymenttype.model.data.FareUpdateRequest();
            cash.trip_id = String.valueOf(id);
            cash.pay_mod_id = "1";
            api.TripFareUpdate(cash, "en").execute();
        }
        trips.clear();
    }

    /** Opens the trip screen as HomeFragment.moveToTripInProgress does. */
    TripInProgressActivity open(String tripId) {
        serveAndroid();
        screen = Robolectric.buildActivity(TripInProgressActivity.class, new Intent(app, TripInProgressActivity.class)
                .putExtra("trip_id", tripId).putExtra("extra_text", "")).setup();
        return screen.get();
    }

    /** Plays Android's part for the status service: one instance, bound on bind, its start commands delivered, its foreground state listed. */
    void serveAndroid() {
        if (service == null) {
            service = Robolectric.buildService(TripInStatusServices.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TripInStatusServices.class), service.get().onBind(new Intent()));
        }
        Intent started;
        // Robolectric lists bind intents among the started ones; a start here always carries extras.
        while ((started = shadowOf(app).getNextStartedService()) != null)
            if (started.getExtras() != null) service.withIntent(started).startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, TripInStatusServices.class);
        info.foreground = shadowOf(service.get()).getLastForegroundNotification() != null && !shadowOf(service.get()).isForegroundStopped();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    /** Runs about ms of app time (5 s status polls) in short real steps. */
    void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 250) {
            serveAndroid();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
        }
    }

    Notification notification(int id) { return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id); }

    @Test
    public void tripFollowedFromDetailsToPayment() throws Exception {
        String id = acceptedTrip("50000701");
        open(id);
        run(1500);
        assertEquals(trip(id).detail.driver_name, text(screen.get(), R.id.tv_drivername));
        assertEquals(trip(id).detail.taxi_number, text(screen.get(), R.id.tv_taxiNumber));
        assertEquals("Grand Mall", text(screen.get(), R.id.tv_drop));
        assertTrue(text(screen.get(), R.id.tv_arrivin), text(screen.get(), R.id.tv_arrivin).startsWith("Driver arrives in"));
        for (int i = 0; i < 40 && !text(screen.get(), R.id.tv_distance).endsWith("K.M"); i++) run(1000);
        assertTrue(text(screen.get(), R.id.tv_arrivin), text(screen.get(), R.id.tv_arrivin).startsWith("You reach your drop in"));
        assertTrue(screen.get().findViewById(R.id.ll_footerLaytwo).isShown());
        Intent next = null;
        for (int i = 0; i < 30 && next == null; i++) { run(1000); next = shadowOf(app).getNextStartedActivity(); }
        assertEquals("com.fenrelin.paymenttype.PaymentTypeActivity", next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("trip_id"));
        assertTrue(next.getStringExtra("extra_text").contains("trip_pay_details"));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void backgroundTripShowsItsStatusInANotification() throws Exception {
        String id = acceptedTrip("50000702");
        open(id);
        run(1500);
        screen.pause();
        service.unbind();
        run(500);
        Notification n = notification(Constants.NOTIFICATION_ID);
        assertEquals("Your driver is on the way", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.fenrelin.splash.SplashActivity", tap.getComponent().getClassName());
        assertEquals(id, tap.getStringExtra("trip_id"));
        for (int i = 0; i < 20 && notification(Constants.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT).contains("on the way"); i++) run(1000);
        assertEquals("Your driver has arrived", notification(Constants.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT));
        for (int i = 0; i < 40 && !notification(Constants.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT).startsWith("Trip completed"); i++) run(1000);
        assertEquals("Trip completed. Please pay the fare", notification(Constants.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT));
        // A service (re)started in the background for a trip the backend no longer knows: Track and Close.
        service = null;
        serveAndroid();
        service.unbind();
        service.get().requestTripStatus("999999");
        run(1000);
        n = notification(Constants.NOTIFICATION_ID);
        assertEquals("Your trip has ended", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("", session().getStringKey("trip_id"));
        session().setSessionValue("trip_id", id);
        n.actions[1].actionIntent.send();
        run(300);
        assertEquals("", session().getStringKey("trip_id"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void callMessageAndCancelWithAReason() throws Exception {
        String id = acceptedTrip("50000703");
        open(id);
        run(1500);
        String phone = trip(id).detail.driver_phone;
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.get().findViewById(R.id.tv_callDriver).performClick();
        assertEquals("tel:" + phone, shadowOf(app).getNextStartedActivity().getDataString());
        screen.get().findViewById(R.id.iv_callSupport).performClick();
        assertEquals("tel:+96522000100", shadowOf(app).getNextStartedActivity().getDataString());
        screen.get().findViewById(R.id.tv_message).performClick();
        assertEquals("sms:" + phone, shadowOf(app).getNextStartedActivity().getDataString());
        screen.get().findViewById(R.id.iv_showView).performClick();
        assertTrue(screen.get().findViewById(R.id.shownLay).isShown());
        screen.get().findViewById(R.id.tv_cancel).performClick();
        run(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_reason_two).performClick();
        run(1500);
        assertEquals("Your trip has been cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
        assertEquals("", session().getStringKey("trip_id"));
        assertEquals("This trip was cancelled", trip(id).message);
    }

    @Test
    public void offlineTripScreenDropsItsProgressAndMessageWaitsForTheDriver() throws Exception {
        String id = acceptedTrip("50000705");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(id);
        run(500);
        assertEquals("com.fenrelin.networkerror.NetWorkErrorActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        screen.get().findViewById(R.id.tv_message).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failureAnsweredAfterARotationShowsOnTheNewScreenOnly() throws Exception {
        answering(500, "", 1000, () -> {
            open("1001");
            screen.recreate();
            StartApp.settle(2500);
            assertEquals(app.getString(R.string.err_network), dialog(screen.get()));
        });
    }

    @Test
    public void noTripShowsTheFailureLayout() throws Exception {
        StartApp.signIn("50000704", "Rider");
        session().setSessionValue("trip_id", "");
        open("");
        run(500);
        assertTrue(screen.get().findViewById(R.id.rl_FailureLay).isShown());
        assertEquals("You have no ongoing trip.", text(screen.get(), R.id.tv_failureTxt));
    }

    @Test
    public void pushMessageWithAndWithoutATrip() throws Exception {
        session().setSessionValue("trip_id", "");
        ServiceController<FbMessagingService> push = Robolectric.buildService(FbMessagingService.class).create();
        push.withIntent(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "fcm")
                .putExtra("message", "{\"status\":1,\"trip_id\":\"1207\",\"message\":\"Your driver is on the way\"}")).startCommand(0, 1);
        assertEquals("1207", session().getStringKey("trip_id"));
        Notification n = notification(0);
        assertEquals("Your driver is on the way", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.fenrelin.splash.SplashActivity", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        push.withIntent(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", "{\"status\":15,\"trip_id\":\"\",\"message\":\"Your trip was cancelled by the driver\"}")).startCommand(0, 2);
        assertEquals("", session().getStringKey("trip_id"));
        assertEquals("Your trip was cancelled by the driver", notification(0).extras.getString(Notification.EXTRA_TEXT));
        push.withIntent(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.body", "Ride with us this weekend")).startCommand(0, 3);
        assertEquals("Ride with us this weekend", notification(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
