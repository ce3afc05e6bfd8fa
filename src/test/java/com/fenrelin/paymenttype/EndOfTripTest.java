package com.fenrelin.paymenttype;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.fare.FareActivity;
import com.fenrelin.rating.RatingActivity;
import com.fenrelin.thankyou.ThankYouActivity;
import com.fenrelin.tripinprogress.TripInProgressTest;
import com.fenrelin.tripinprogress.model.data.TripStatusRequest;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.widgets.RatingBarBottomSheet;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: paying for a finished trip, rating the driver, the thank-you screen, and the fare list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EndOfTripTest {

    Application app;

    @Before
    public void setUp() {
        TripInProgressTest.backend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void gatewayUnpaid() throws Exception {
        System.getProperties().put("backend.gateway.pays", false);
        TripInProgressTest.endTrips();
    }

    /** A trip accepted and followed by the backend to its end; gives the status answer as the trip service hands it on. */
    static String[] completedTrip(String phone) throws Exception {
        String id = TripInProgressTest.acceptedTrip(phone);
        TripStatusRequest request = new TripStatusRequest();
        request.trip_id = id;
        request.passenger_id = AppController.getInstance().getSessionManager().getStringKey("id");
        TripStatusResponse status;
        int polls = 0;
        do status = AppController.getInstance().getApiManager().getTripStatus(request, "").execute().body();
        while (status.getStatus() != 4 && ++polls < 20);
        return new String[]{id, new Gson().toJson(status)};
    }

    static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
        }
    }

    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** Opens payment as TripInProgressFragment.moveToPayment does, and picks the payment way at the given place in the list. */
    FragmentActivity pay(String[] trip, int way) throws Exception {
        FragmentActivity a = Robolectric.buildActivity(PaymentTypeActivity.class, new Intent(app, PaymentTypeActivity.class)
                .putExtra("trip_id", trip[0]).putExtra("extra_text", trip[1])).setup().get();
        run(500);
        RecyclerView ways = a.findViewById(R.id.rv_payment);
        ways.measure(0, 0);
        ways.layout(0, 0, 1080, 300);
        ways.findViewHolderForAdapterPosition(way).itemView.performClick();
        a.findViewById(R.id.tv_done).performClick();
        run(500);
        return a;
    }

    /** Plays the WebView's part: loads the page it was given, following redirects, and reports the page it ends on. */
    static void browse(Activity a) throws Exception {
        WebView web = a.findViewById(R.id.webview);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.getResponseCode();
        shadowOf(web).getWebViewClient().onPageFinished(web, page.getURL().toString());
    }

    Intent nextActivity() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) { run(500); next = shadowOf(app).getNextStartedActivity(); }
        return next;
    }

    @Test
    public void fareBreakdownPaidInCashGoesOnToRating() throws Exception {
        String[] trip = completedTrip("50000801");
        FragmentActivity a = pay(trip, 0);
        StartApp.png(a, "fare-breakdown");
        TripStatusResponse status = new Gson().fromJson(trip[1], TripStatusResponse.class);
        assertEquals("KWD", text(a, R.id.tv_currency));
        assertEquals(status.trip_pay_details.getTotal_fare(), text(a, R.id.tv_Amount));
        assertEquals("KWD " + status.trip_pay_details.getTrip_fare(), text(a, R.id.tv_tripFare));
        assertEquals("Please pay " + status.trip_pay_details.getTotal_fare() + " KWD in cash to your driver", ShadowToast.getTextOfLatestToast());
        Intent next = nextActivity();
        assertEquals(RatingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(trip[0], next.getStringExtra("trip_id"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void gatewayPaymentEndsUnpaid() throws Exception {
        String[] trip = completedTrip("50000802");
        FragmentActivity a = pay(trip, 2);
        assertTrue(a.findViewById(R.id.ll_knet).isShown());
        browse(a);
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        run(4000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void gatewayThatPaysGoesOnToRating() throws Exception {
        System.getProperties().put("backend.gateway.pays", true);
        String[] trip = completedTrip("50000803");
        FragmentActivity a = pay(trip, 2);
        browse(a);
        assertEquals(RatingActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /** Pays cash, then rates on the rating screen opened after payment; gives the trip id. */
    String rate(String phone, float stars, String comment, int tag) throws Exception {
        String[] trip = completedTrip(phone);
        pay(trip, 0);
        FragmentActivity r = Robolectric.buildActivity(RatingActivity.class, nextActivity()).setup().get();
        assertEquals("Grand Mall", text(r, R.id.tv_drop));
        ((MaterialRatingBar) r.findViewById(R.id.rb_rating)).setRating(stars);
        run(300);
        View sheet = null;
        for (android.support.v4.app.Fragment f : r.getSupportFragmentManager().getFragments())
            if (f instanceof RatingBarBottomSheet) sheet = ((RatingBarBottomSheet) f).getDialog().findViewById(R.id.cv_ok);
        View root = sheet.getRootView();
        if (tag >= 0) {
            RecyclerView tags = root.findViewById(R.id.rv_later);
            tags.measure(0, 0);
            tags.layout(0, 0, 1080, 600);
            tags.findViewHolderForAdapterPosition(tag).itemView.performClick();
        }
        ((EditText) root.findViewById(R.id.edt_comments)).setText(comment);
        sheet.performClick();
        run(1000);
        assertEquals("", AppController.getInstance().getSessionManager().getStringKey("trip_id"));
        return trip[0];
    }

    @Test
    public void ratingWithACommentThanksTheUser() throws Exception {
        String id = rate("50000804", 5, "Very kind driver", 1);
        assertEquals(5, TripInProgressTest.backendTrip(id, "rating"));
        assertEquals("Safe driving Very kind driver", TripInProgressTest.backendTrip(id, "comments"));
        Activity thanks = StartApp.next();
        assertTrue(thanks instanceof ThankYouActivity);
        StartApp.png(thanks, "thank-you");
    }

    @Test
    public void ratingWithStarsOnly() throws Exception {
        String id = rate("50000805", 3, "", -1);
        assertEquals(3, TripInProgressTest.backendTrip(id, "rating"));
        assertEquals("", TripInProgressTest.backendTrip(id, "comments"));
        assertTrue(StartApp.next() instanceof ThankYouActivity);
    }

    @Test
    public void fareListForEachModel() throws Exception {
        TripInProgressTest.signedIn("50000806");
        String models = AppController.getInstance().getSessionManager().getStringKey("car_model");
        FragmentActivity a = Robolectric.buildActivity(FareActivity.class, new Intent(app, FareActivity.class)
                .putExtra("Currency", "KWD").putExtra("car_model", models)).setup().get();
        run(500);
        ListView list = a.findViewById(R.id.lv_carlist);
        assertEquals(3, list.getAdapter().getCount());
        StartApp.png(a, "fare-list");
        View economy = list.getAdapter().getView(0, null, list), family = list.getAdapter().getView(1, null, list);
        assertEquals("Economy", text(economy, R.id.tv_modelName));
        assertEquals("KWD 1.0", text(economy, R.id.tv_basefare));
        assertEquals("Family", text(family, R.id.tv_modelName));
        assertEquals("KWD 1.5", text(family, R.id.tv_minfare));
    }
}
