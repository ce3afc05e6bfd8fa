package com.fenrelin.account;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.fenrelin.AppController;
import com.fenrelin.StartApp;
import com.fenrelin.home.model.data.BookRequestModel;
import com.fenrelin.home.model.data.DriverUpdateRequest;
import com.fenrelin.paymenttype.model.data.FareUpdateRequest;
import com.fenrelin.retrofit.ApiManager;
import com.fenrelin.tripinprogress.model.data.TripStatusRequest;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.splash.SplashActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Starts the backend stand-in; home() starts the app at the splash, as a signed-in user does. */
public abstract class AccountBase {

    @Before
    public void backend() {
        backend.BackendServer.start(8089);
    }

    static Activity home() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        StartApp.settle(3000);
        return StartApp.next();
    }

    /** Books a trip through the app's own call: now (now_after 0) or for later, from the Central Souq to the Grand Mall. */
    static int book(boolean later) throws Exception {
        BookRequestModel b = new BookRequestModel();
        b.passenger_id = AppController.getInstance().getSessionManager().getStringKey("id");
        b.latitude = "29.3730";
        b.longitude = "47.9760";
        b.pickupplace = "Central Souq, Mirqab";
        b.drop_latitude = "29.3340";
        b.drop_longitude = "48.0720";
        b.dropplace = "Grand Mall, Salmiya";
        b.motor_model = 1;
        b.approx_fare = "3.5";
        b.now_after = later ? 1 : 0;
        b.pickup_time = later ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L)) : "";
        return api().bookRequest("en", b).execute().body().detail.passengerTripId;
    }

    /** A trip booked now that a driver has accepted (travel status 9, driver reply A). */
    static int accepted() throws Exception {
        int trip = book(false);
        DriverUpdateRequest d = new DriverUpdateRequest();
        d.passenger_tripid = trip;
        api().driverTripUpdate(d, "en").execute();
        return trip;
    }

    /** A trip ridden to its end as the app drives it: the driver's update, getpassenger_update polls until payment is due, then cash. */
    static int finishedTrip() throws Exception {
        return Integer.parseInt(finish(accepted(), "1").getTrip_id());
    }

    /** Polls as the app does until payment is due, pays the given way (1 cash, 6 wallet), and gives the last poll's answer. */
    static TripStatusResponse finish(int trip, String payMod) throws Exception {
        TripStatusRequest poll = new TripStatusRequest();
        poll.trip_id = String.valueOf(trip);
        poll.passenger_id = AppController.getInstance().getSessionManager().getStringKey("id");
        TripStatusResponse answer = null;
        for (int i = 0; i < 20 && (answer == null || answer.getStatus() != 4); i++) answer = api().getTripStatus(poll, "en").execute().body();
        FareUpdateRequest pay = new FareUpdateRequest();
        pay.trip_id = String.valueOf(trip);
        pay.pay_mod_id = payMod;
        api().TripFareUpdate(pay, "en").execute();
        return answer;
    }

    static ApiManager api() {
        return AppController.getInstance().getApiManager();
    }

    static Activity next(long ms) throws Exception {
        StartApp.settle(ms);
        return StartApp.next();
    }

    /** The message of the dialog the screen shows (closing it), or null. */
    static String dialog(Activity activity) {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        fm.executePendingTransactions();
        DialogFragment d = (DialogFragment) fm.findFragmentByTag("CompactDialog");
        if (d == null) return null;
        d.dismissAllowingStateLoss();
        fm.executePendingTransactions();
        return d.getArguments().getString("message");
    }
}
