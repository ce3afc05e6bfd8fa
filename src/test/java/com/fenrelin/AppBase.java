package com.fenrelin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrelin.home.model.data.BookRequestModel;
import com.fenrelin.home.model.data.DriverUpdateRequest;
import com.fenrelin.mybookings.model.data.CancelTripRequest;
import com.fenrelin.retrofit.ApiManager;
import com.fenrelin.splash.SplashActivity;
import com.fenrelin.tripinprogress.model.data.TripInProgressRequest;
import com.fenrelin.tripinprogress.model.data.TripInProgressResponse;
import com.fenrelin.tripinprogress.model.data.TripStatusRequest;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.utils.sessionManager.SessionManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** The backend stand-in for every test, and the steps and readings that tests of several screens share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppBase {

    public interface Step {
        void run() throws Exception;
    }

    @Before
    public void backend() {
        backend.BackendServer.start(8089);
    }

    public static ApiManager api() {
        return AppController.getInstance().getApiManager();
    }

    public static SessionManager session() {
        return AppController.getInstance().getSessionManager();
    }

    /** Starts the app at the splash, as a signed-in user does, and follows it to home. */
    public static Activity home() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        StartApp.settle(2500);
        Activity home = StartApp.next();
        StartApp.settle(500);
        return home;
    }

    /** Signs in, starts the app at the splash, follows it to home and gives the device a location fix there. */
    public static Activity home(String phone, boolean grant, double lat, double lng) throws Exception {
        StartApp.signIn(phone, "Huda");
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity home = home();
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

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The message the screen's dialog shows (closing it), or null when none shows. */
    public static String dialog(Activity activity) {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        fm.executePendingTransactions();
        DialogFragment d = (DialogFragment) fm.findFragmentByTag("CompactDialog");
        Dialog shown = d == null ? null : d.getDialog();
        if (shown == null || !shown.isShowing()) return null;
        String message = message(shown);
        d.dismissAllowingStateLoss();
        fm.executePendingTransactions();
        return message;
    }

    /** A finger drag over a view by dx, dy pixels. */
    public static void drag(View v, float dx, float dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x + dx * k / 10, y + dy * k / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        StartApp.settle(1500);
    }

    /** Books through the app's own call, from the Central Souq to the Grand Mall: now, or five hours ahead; gives the trip id. */
    public static int book(boolean later, int model) throws Exception {
        BookRequestModel b = new BookRequestModel();
        b.passenger_id = session().getStringKey("id");
        b.latitude = "29.3730";
        b.longitude = "47.9760";
        b.pickupplace = "Central Souq";
        b.drop_latitude = "29.3340";
        b.drop_longitude = "48.0720";
        b.dropplace = "Grand Mall";
        b.motor_model = model;
        b.approx_fare = "3.000";
        b.now_after = later ? 1 : 0;
        b.pickup_time = later ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 5 * 3600000L)) : "";
        return api().bookRequest("en", b).execute().body().detail.passengerTripId;
    }

    /** A trip booked now that a driver has accepted. */
    public static int accepted(int model) throws Exception {
        int trip = book(false, model);
        accept(trip);
        return trip;
    }

    /** The dispatched driver accepts the trip. */
    public static void accept(int trip) throws Exception {
        DriverUpdateRequest accept = new DriverUpdateRequest();
        accept.passenger_tripid = trip;
        api().driverTripUpdate(accept, "en").execute();
    }

    /** Cancels a trip as its passenger does, so its driver is free for the tests that follow. */
    public static void cancel(int trip) throws Exception {
        CancelTripRequest cancel = new CancelTripRequest();
        cancel.passenger_log_id = trip;
        api().cancelTrip("en", cancel).execute();
    }

    /** Polls the trip status as the app does until payment is due, and gives that answer. */
    public static TripStatusResponse due(int trip) throws Exception {
        TripStatusRequest poll = new TripStatusRequest();
        poll.trip_id = String.valueOf(trip);
        poll.passenger_id = session().getStringKey("id");
        TripStatusResponse answer = null;
        for (int i = 0; i < 20 && (answer == null || answer.getStatus() != 4); i++) answer = api().getTripStatus(poll, "en").execute().body();
        return answer;
    }

    /** The trip as the app reads it from get_trip_detail. */
    public static TripInProgressResponse trip(String id) throws Exception {
        TripInProgressRequest request = new TripInProgressRequest();
        request.trip_id = id;
        return api().tripDetails("en", request).execute().body();
    }

    /** Plays the WebView's part: loads the page it was given, following the gateway's redirects, and reports the page it ends on. */
    public static void browse(Activity a) throws Exception {
        WebView web = a.findViewById(R.id.webview);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.getResponseCode();
        shadowOf(web).getWebViewClient().onPageFinished(web, page.getURL().toString());
        page.disconnect();
        StartApp.settle(1000);
    }

    /** Runs a step with the payment gateway stand-in set to pay, then sets it back to unpaid. */
    public static void paid(Step step) throws Exception {
        System.getProperties().put("backend.gateway.pays", true);
        try {
            step.run();
        } finally {
            System.getProperties().put("backend.gateway.pays", false);
        }
    }

    /** Runs a step with the app's backend calls going to a server of the test's own, which answers each after delay ms with code and body; gives the number of calls. */
    public static int answering(int code, String body, long delay, Step step) throws Exception {
        AtomicInteger calls = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            calls.incrementAndGet();
            try { Thread.sleep(delay); } catch (InterruptedException e) { }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String api = System.getProperty("fenrelin.api");
        System.setProperty("fenrelin.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            step.run();
        } finally {
            if (api == null) System.clearProperty("fenrelin.api"); else System.setProperty("fenrelin.api", api);
            server.stop(0);
        }
        return calls.get();
    }
}
