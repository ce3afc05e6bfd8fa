/*
 * Checks the finished-trip details screen for trips driven to completion through the shared
 * account helpers: driver, fare, addresses, which payment row shows, and the rating image. The
 * rotation tests recreate the screen while its load runs. They require every dialog shown
 * afterwards, whether progress or error, to belong to the new instance.
 */
package com.fenrelin.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.rating.model.data.RatingRequest;
import com.fenrelin.tripdetails.TripDetailsActivity;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.utils.Constants;
import com.fenrelin.wallet.model.data.WalletAddRequest;
import com.fenrelin.wallet.model.data.WalletAddResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class TripDetailsTest extends AccountBase {

    @Test
    public void showsFareRouteDriverAndRatingOfAFinishedTrip() throws Exception {
        StartApp.signIn("55540001", "Rider");
        TripStatusResponse done = finish(accepted(1), "1");
        int trip = Integer.parseInt(done.getTrip_id());
        // The 4.0 rating is sent straight through the API, with empty comments and tags, before
        // the screen opens; it must come back as the four-star drawable.
        RatingRequest rating = new RatingRequest();
        rating.pass_id = String.valueOf(trip);
        rating.ratings = "4.0";
        rating.comments = "";
        rating.driver_tags = "";
        api().driverRating(rating, "en").execute();
        Activity home = home();
        TripDetailsActivity.startActivity(home, trip);
        Activity details = StartApp.next();
        StartApp.settle(3000);
        assertEquals(done.getDriver_name(), text(details, R.id.tv_Drivername));
        // The fare is shown with three decimals; here the total and the cash row both read KWD
        // 3.080 while the card row is gone.
        assertEquals("KWD 3.080", text(details, R.id.tv_Amt));
        assertEquals("Central Souq", text(details, R.id.tv_pickup));
        assertEquals("Grand Mall", text(details, R.id.tv_drop));
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_cash).getVisibility());
        assertEquals("KWD 3.080", text(details, R.id.tv_cash));
        assertEquals(View.GONE, details.findViewById(R.id.ll_card).getVisibility());
        // The rating is an ImageView, so the check compares the resource its drawable was created
        // from.
        assertEquals(R.drawable.ic_rate_four, shadowOf(((ImageView) details.findViewById(R.id.ratingBar)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void walletPaidTripShowsOnlyTheWalletRow() throws Exception {
        StartApp.signIn("55540002", "Rider");
        WalletAddRequest add = new WalletAddRequest();
        add.passenger_id = session().getStringKey("id");
        add.amt = "20";
        WalletAddResponse.AddDetail page = api().addWallet(add, "en").execute().body().detail;
        // The page address is the payment URL with the token appended; inside paid, the stream is
        // opened and closed at once, only to reach the page.
        paid(() -> new URL(page.getPaymenturl() + page.getToken()).openStream().close());
        int trip = Integer.parseInt(finish(accepted(1), "6").getTrip_id());
        TripDetailsActivity.startActivity(home(), trip);
        Activity details = StartApp.next();
        StartApp.settle(3000);
        assertEquals(View.GONE, details.findViewById(R.id.ll_cash).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_wallet).getVisibility());
        assertEquals("KWD 3.080", text(details, R.id.tv_wallet));
    }

    /**
     * Builds the details screen through resume with the trip id extra, returning the controller so
     * callers can recreate it.
     */
    static ActivityController<TripDetailsActivity> open(int trip) {
        return Robolectric.buildActivity(TripDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), TripDetailsActivity.class).putExtra(Constants.TRIP_ID, trip)).setup();
    }

    @Test
    public void rotatedScreenShowsItsProgressInItsOwnWindow() throws Exception {
        StartApp.signIn("55540003", "Rider");
        ActivityController<TripDetailsActivity> details = open(finishedTrip());
        StartApp.settle(2000);
        // Dialogs counted before the recreate are skipped; each one shown after it must have the
        // new activity as its base context.
        int before = ShadowDialog.getShownDialogs().size();
        details.recreate();
        StartApp.settle(2000);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog d : shown.subList(before, shown.size())) assertSame(details.get(), ((ContextWrapper) d.getContext()).getBaseContext());
        assertEquals("Grand Mall", text(details.get(), R.id.tv_drop));
    }

    @Test
    public void failureAnsweredAfterARotationShowsOnTheNewScreenOnly() throws Exception {
        // Trip 1001 is opened inside answering and the screen is recreated at once, so the reply
        // is handled after the rotation and the network error must appear in the new instance's
        // dialog.
        answering(500, "", 1000, () -> {
            ActivityController<TripDetailsActivity> details = open(1001);
            details.recreate();
            StartApp.settle(2500);
            assertEquals(details.get().getString(R.string.err_network), dialog(details.get()));
        });
    }
}
