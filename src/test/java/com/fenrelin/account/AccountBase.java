package com.fenrelin.account;

import android.app.Activity;

import com.fenrelin.AppBase;
import com.fenrelin.StartApp;
import com.fenrelin.paymenttype.model.data.FareUpdateRequest;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;

/** Riding a trip to its end. */
public abstract class AccountBase extends AppBase {

    /** A trip ridden to its end as the app drives it: the driver's update, getpassenger_update polls until payment is due, then cash. */
    static int finishedTrip() throws Exception {
        return Integer.parseInt(finish(accepted(1), "1").getTrip_id());
    }

    /** Polls as the app does until payment is due, pays the given way (1 cash, 6 wallet), and gives the last poll's answer. */
    static TripStatusResponse finish(int trip, String payMod) throws Exception {
        TripStatusResponse answer = due(trip);
        FareUpdateRequest pay = new FareUpdateRequest();
        pay.trip_id = String.valueOf(trip);
        pay.pay_mod_id = payMod;
        api().TripFareUpdate(pay, "en").execute();
        return answer;
    }

    static Activity next(long ms) throws Exception {
        StartApp.settle(ms);
        return StartApp.next();
    }
}
