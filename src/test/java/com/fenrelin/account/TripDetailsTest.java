package com.fenrelin.account;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.rating.model.data.RatingRequest;
import com.fenrelin.tripdetails.TripDetailsActivity;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.wallet.model.data.WalletAddRequest;
import com.fenrelin.wallet.model.data.WalletAddResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripDetailsTest extends AccountBase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsFareRouteDriverAndRatingOfAFinishedTrip() throws Exception {
        StartApp.signIn("55540001", "Rider");
        TripStatusResponse done = finish(accepted(), "1");
        int trip = Integer.parseInt(done.getTrip_id());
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
        StartApp.png(details, "details");
        StartApp.settle(500);
        StartApp.png(details, "details");
        assertEquals(done.getDriver_name(), text(details, R.id.tv_Drivername));
        assertEquals("KWD 3.080", text(details, R.id.tv_Amt));
        assertEquals("Central Souq, Mirqab", text(details, R.id.tv_pickup));
        assertEquals("Grand Mall, Salmiya", text(details, R.id.tv_drop));
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_cash).getVisibility());
        assertEquals("KWD 3.080", text(details, R.id.tv_cash));
        assertEquals(View.GONE, details.findViewById(R.id.ll_card).getVisibility());
        assertEquals(R.drawable.ic_rate_four, shadowOf(((ImageView) details.findViewById(R.id.ratingBar)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void walletPaidTripShowsOnlyTheWalletRow() throws Exception {
        StartApp.signIn("55540002", "Rider");
        WalletAddRequest add = new WalletAddRequest();
        add.passenger_id = AppController.getInstance().getSessionManager().getStringKey("id");
        add.amt = "20";
        WalletAddResponse.AddDetail page = api().addWallet(add, "en").execute().body().detail;
        System.getProperties().put("backend.gateway.pays", true);
        try {
            new URL(page.getPaymenturl() + page.getToken()).openStream().close();
        } finally {
            System.getProperties().put("backend.gateway.pays", false);
        }
        int trip = Integer.parseInt(finish(accepted(), "6").getTrip_id());
        TripDetailsActivity.startActivity(home(), trip);
        Activity details = StartApp.next();
        StartApp.settle(3000);
        assertEquals(View.GONE, details.findViewById(R.id.ll_cash).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_wallet).getVisibility());
        assertEquals("KWD 3.080", text(details, R.id.tv_wallet));
    }
}
