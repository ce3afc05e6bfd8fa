/*
 * Robolectric tests of what follows a finished trip: choosing a payment way, gateway results,
 * status polling, the rating screen and its sheet, the thank-you screen and the fare list. Each
 * trip is set up through TripInProgressTest against the test backend. completedTrip gives a trip
 * id and the status JSON that payment opens with. pay and choose tap payment rows and then Done,
 * and nextActivity polls for the screen the app starts next. Every test's trips are ended in
 * tearDown.
 */
package com.fenrelin.paymenttype;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrelin.AppBase;
import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.fare.FareActivity;
import com.fenrelin.paymenttype.model.PaymentTypeImp;
import com.fenrelin.rating.RatingActivity;
import com.fenrelin.thankyou.ThankYouActivity;
import com.fenrelin.tripinprogress.TripInProgressTest;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.widgets.RatingBarBottomSheet;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: paying for a finished trip, rating the driver, the thank-you screen, and the fare list. */
public class EndOfTripTest extends AppBase {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TripInProgressTest.endTrips();
    }

    /** A trip accepted and followed by the backend to its end; gives the status answer as the trip service hands it on. */
    static String[] completedTrip(String phone) throws Exception {
        // The id comes back as a string but due() takes an int. The status is turned into JSON
        // because payment reads it as a string extra.
        String id = TripInProgressTest.acceptedTrip(phone);
        return new String[]{id, new Gson().toJson(due(Integer.parseInt(id)))};
    }

    /** Opens payment as TripInProgressFragment.moveToPayment does. */
    ActivityController<PaymentTypeActivity> payment(String[] trip) {
        return Robolectric.buildActivity(PaymentTypeActivity.class, new Intent(app, PaymentTypeActivity.class)
                .putExtra("trip_id", trip[0]).putExtra("extra_text", trip[1])).setup();
    }

    FragmentActivity pay(String[] trip, int... ways) throws Exception {
        return choose(payment(trip).get(), ways);
    }

    /** Taps the payment ways at the given places in the list in turn, and Done. */
    FragmentActivity choose(FragmentActivity a, int... ways) throws Exception {
        StartApp.settle(500);
        RecyclerView list = a.findViewById(R.id.rv_payment);
        for (int way : ways) {
            // Measuring and laying out the list on each pass makes sure view holders exist. A
            // position outside the 300 px height gives null, and the click throws.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 300);
            list.findViewHolderForAdapterPosition(way).itemView.performClick();
        }
        // Done submits whichever way was tapped last.
        a.findViewById(R.id.tv_done).performClick();
        StartApp.settle(500);
        return a;
    }

    Intent nextActivity() throws InterruptedException {
        Intent next = null;
        // Polls up to 20 × 500 ms = 10 s and returns null on timeout. Each start it finds is
        // removed from the shadow.
        for (int i = 0; i < 20 && next == null; i++) { StartApp.settle(500); next = shadowOf(app).getNextStartedActivity(); }
        return next;
    }

    @Test
    public void fareBreakdownPaidInCashGoesOnToRating() throws Exception {
        String[] trip = completedTrip("50000801");
        // Position 0 is the cash way, which shows a toast asking the rider to pay the driver.
        FragmentActivity a = pay(trip, 0);
        TripStatusResponse status = new Gson().fromJson(trip[1], TripStatusResponse.class);
        assertEquals("KWD", text(a, R.id.tv_currency));
        assertEquals(status.trip_pay_details.getTotal_fare(), text(a, R.id.tv_Amount));
        assertEquals("KWD " + status.trip_pay_details.getTrip_fare(), text(a, R.id.tv_tripFare));
        assertEquals("Please pay " + status.trip_pay_details.getTotal_fare() + " KWD in cash to your driver", ShadowToast.getTextOfLatestToast());
        Intent next = nextActivity();
        assertEquals(RatingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(trip[0], next.getStringExtra("trip_id"));
        // After the rating screen starts, the payment screen finishes.
        assertTrue(a.isFinishing());
    }

    @Test
    public void paymentRotatedGoesOnToRatingOnce() throws Exception {
        String[] trip = completedTrip("50000809");
        ActivityController<PaymentTypeActivity> payment = payment(trip);
        StartApp.settle(500);
        // Recreating before choosing must still lead to exactly one rating start. The extra 4 s
        // settle catches any second one.
        payment.recreate();
        choose(payment.get(), 0);
        assertEquals(RatingActivity.class.getName(), nextActivity().getComponent().getClassName());
        StartApp.settle(4000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void gatewayPaymentEndsUnpaid() throws Exception {
        String[] trip = completedTrip("50000802");
        // Position 2 shows the gateway view. A gateway run without payment shows a failure toast,
        // starts nothing and keeps the screen open.
        FragmentActivity a = pay(trip, 2);
        assertTrue(a.findViewById(R.id.ll_knet).isShown());
        browse(a);
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        StartApp.settle(4000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void tappingAnotherWaySwitchesToIt() throws Exception {
        // Tapping cash and then position 2 leaves the gateway view shown, with its page loaded for
        // way 3.
        FragmentActivity a = pay(completedTrip("50000807"), 0, 2);
        assertTrue(a.findViewById(R.id.ll_knet).isShown());
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl().contains("way=3"));
    }

    @Test
    public void emptyStatusAnswerIsPolledAgain() throws Exception {
        // The backend answers 204 with an empty body, and within 4 s the screen asks for the
        // status a second time.
        int calls = answering(204, "", 0, () -> {
            Robolectric.buildActivity(PaymentTypeActivity.class, new Intent(app, PaymentTypeActivity.class).putExtra("trip_id", "1001")).setup();
            StartApp.settle(4000);
        });
        assertEquals(2, calls);
    }

    @Test
    public void noPollAfterRemoveHandlerWhenTheAnswerComesLater() throws Exception {
        int calls = answering(200, "{\"status\":4}", 500, () -> {
            // The presenter is built directly so removeHandler can be called right after start.
            // The first answer comes 500 ms later and must not schedule a second poll.
            PaymentTypePresenter polls = new PaymentTypePresenter(new PaymentTypeImp(app), PaymentTypeFragment.newInstance(), "1001", "");
            polls.start();
            polls.removeHandler();
            StartApp.settle(5000);
        });
        assertEquals(1, calls);
    }

    @Test
    public void gatewayThatPaysGoesOnToRating() throws Exception {
        String[] trip = completedTrip("50000803");
        FragmentActivity a = pay(trip, 2);
        // paid wraps the gateway run so the backend reports the trip as paid.
        paid(() -> browse(a));
        assertEquals(RatingActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /** Pays cash, then rates on the rating screen opened after payment, with a tag and a comment; gives the trip id. */
    String rate(String phone, float stars, String comment) throws Exception {
        String[] trip = completedTrip(phone);
        pay(trip, 0);
        // The rating screen is opened with the exact intent the payment screen started.
        FragmentActivity r = Robolectric.buildActivity(RatingActivity.class, nextActivity()).setup().get();
        assertEquals("Grand Mall", text(r, R.id.tv_drop));
        View sheet = sheet(r, stars);
        View root = sheet.getRootView();
        RecyclerView tags = root.findViewById(R.id.rv_later);
        tags.measure(0, 0);
        tags.layout(0, 0, 1080, 600);
        // Selects the tag at position 1, inside a 600 px layout so the holder exists.
        tags.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((EditText) root.findViewById(R.id.edt_comments)).setText(comment);
        sheet.performClick();
        StartApp.settle(1000);
        // Rating clears the trip id kept in the session.
        assertEquals("", session().getStringKey("trip_id"));
        return trip[0];
    }

    /** Sets the stars on the rating screen and gives the OK button of the sheet that opens. */
    static View sheet(FragmentActivity r, float stars) throws Exception {
        ((MaterialRatingBar) r.findViewById(R.id.rb_rating)).setRating(stars);
        // Setting the stars opens the rating sheet. Its OK view is read from the sheet's dialog,
        // and null is returned if no sheet is open.
        StartApp.settle(300);
        View sheet = null;
        for (android.support.v4.app.Fragment f : r.getSupportFragmentManager().getFragments())
            if (f instanceof RatingBarBottomSheet) sheet = ((RatingBarBottomSheet) f).getDialog().findViewById(R.id.cv_ok);
        return sheet;
    }

    @Test
    public void ratingOpenedWithoutTripDataRatesItsTrip() throws Exception {
        String[] trip = completedTrip("50000808");
        pay(trip, 0);
        // Opened with only a trip id, the screen must still rate that trip; 3 stars are expected
        // to be stored on it.
        FragmentActivity r = Robolectric.buildActivity(RatingActivity.class, new Intent(app, RatingActivity.class).putExtra("trip_id", trip[0])).setup().get();
        sheet(r, 3).performClick();
        StartApp.settle(1000);
        assertEquals(Integer.valueOf(3), trip(trip[0]).detail.rating);
    }

    @Test
    public void ratingWithACommentThanksTheUser() throws Exception {
        String id = rate("50000804", 5, "Very kind driver");
        assertEquals(Integer.valueOf(5), trip(id).detail.rating);
        // Rating with a comment leads to the thank-you screen.
        assertTrue(StartApp.next() instanceof ThankYouActivity);
    }

    @Test
    public void fareListForEachModel() throws Exception {
        TripInProgressTest.signedIn("50000806");
        // The fare screen gets the session's car model list as an extra. The list is expected to
        // have 3 models, with the fares checked per row.
        String models = session().getStringKey("car_model");
        FragmentActivity a = Robolectric.buildActivity(FareActivity.class, new Intent(app, FareActivity.class)
                .putExtra("Currency", "KWD").putExtra("car_model", models)).setup().get();
        StartApp.settle(500);
        ListView list = a.findViewById(R.id.lv_carlist);
        assertEquals(3, list.getAdapter().getCount());
        View economy = list.getAdapter().getView(0, null, list), family = list.getAdapter().getView(1, null, list);
        assertEquals("Economy", text(economy, R.id.tv_modelName));
        assertEquals("KWD 1.0", text(economy, R.id.tv_basefare));
        assertEquals("Family", text(family, R.id.tv_modelName));
        assertEquals("KWD 1.5", text(family, R.id.tv_minfare));
    }
}
