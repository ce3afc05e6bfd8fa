/*
 * Robolectric tests of the My Bookings screen. Each test signs in with its own phone number,
 * creates trips through the app's API calls, and then opens the screen. They check the list's
 * first load and paging, the cancel button and its dialog, the no-data view, and recreation and
 * restore. The counts asserted in the first test reflect the first load showing 7 of the 11 trips
 * and scrolling to the last loaded row bringing in the rest.
 */
package com.fenrelin.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.mybookings.MyBookingActivity;
import com.fenrelin.mybookings.MyBookingFragment;
import com.fenrelin.mybookings.model.data.MyBookingResponse;
import com.fenrelin.tripdetails.TripDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyBookingsTest extends AccountBase {

    /**
     * setSelection scrolls the position into view, and the wait lets any page load and layout
     * finish. ListView only holds views for visible rows, so the adapter position is mapped to a
     * child index: for example, with the first visible row at 4, position 6 is child 2.
     */
    static View row(ListView list, int position) throws Exception {
        list.setSelection(position);
        StartApp.settle(1500);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String status(ListView list, int position) {
        // Reads the status from the adapter's data, not from the row view.
        return ((MyBookingResponse.Detail) list.getAdapter().getItem(position)).getTravelStatus();
    }

    @Test
    public void pagesCancelAndOpenFinishedTrip() throws Exception {
        StartApp.signIn("55530001", "Rider");
        int finished = finishedTrip();
        // Nine trips booked five hours ahead, plus one accepted now and one finished, give 11
        // trips in all.
        for (int i = 0; i < 9; i++) book(true, 1);
        accepted(1);
        Activity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mnu_booking, 0);
        Activity bookings = StartApp.next();
        StartApp.settle(2000);
        assertTrue(bookings instanceof MyBookingActivity);
        ListView list = bookings.findViewById(R.id.lv_bookinglist);
        // Only 7 of the 11 come with the first load.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("9", status(list, 0));
        View upcoming = row(list, 0);
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.btn_cancel).getVisibility());
        upcoming.findViewById(R.id.btn_cancel).performClick();
        StartApp.settle(1500);
        // After the cancel call settles, the same row reads "4", and dialog() both reads and
        // closes the confirmation.
        assertEquals("4", status(list, 0));
        assertEquals("Your trip has been cancelled", dialog(bookings));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_cancel).getVisibility());

        // Reaching row 6, the last one loaded, brings in the remaining four.
        row(list, 6);
        StartApp.settle(1500);
        assertEquals(11, list.getAdapter().getCount());
        // At row 10, the end, the count stays at 11, so no further page is appended.
        row(list, 10);
        StartApp.settle(1500);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        MyBookingResponse none = new MyBookingResponse();
        none.detail = new ArrayList<>();
        ((MyBookingFragment) ((FragmentActivity) bookings).getSupportFragmentManager().findFragmentById(R.id.lay_fr_container)).callMyBookingsAdapter(none);
        assertEquals(View.VISIBLE, list.getVisibility());

        row(list, 1).performClick();
        // Clicking row 1 starts nothing.
        assertEquals(null, StartApp.next());
        assertEquals("1", status(list, 10));
        // Row 10 holds the finished trip, status "1", so its click opens trip details with that
        // trip id.
        row(list, 10).performClick();
        Intent details = org.robolectric.Shadows.shadowOf(bookings).getNextStartedActivity();
        assertEquals(TripDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(finished, details.getIntExtra("trip_id", 0));
    }

    @Test
    public void newPassengerSeesNoTrips() throws Exception {
        StartApp.signIn("55530002", "Rider");
        Activity bookings = Robolectric.buildActivity(MyBookingActivity.class).setup().get();
        StartApp.settle(2000);
        // With no trips, the list is hidden and the no-data text shows instead.
        assertEquals(View.GONE, bookings.findViewById(R.id.lv_bookinglist).getVisibility());
        assertEquals("You have no trips yet", ((TextView) bookings.findViewById(R.id.tv_nodata)).getText().toString());
    }

    @Test
    public void rotatingOrRestoringShowsTheTripsAndLeavingBeforeThemIsQuiet() throws Exception {
        StartApp.signIn("55530003", "Rider");
        book(true, 1);
        ActivityController<MyBookingActivity> bookings = Robolectric.buildActivity(MyBookingActivity.class).setup();
        StartApp.settle(2000);
        // recreate stands for a rotation; the state saved afterwards then seeds a fresh activity,
        // as after process death.
        bookings.recreate();
        StartApp.settle(2000);
        Bundle saved = new Bundle();
        bookings.saveInstanceState(saved);
        Activity restored = Robolectric.buildActivity(MyBookingActivity.class).setup(saved).get();
        StartApp.settle(2000);
        assertEquals(1, ((ListView) restored.findViewById(R.id.lv_bookinglist)).getAdapter().getCount());
        // The activity is destroyed before its request can answer. The wait lets the late reply
        // arrive, and the test passes only if handling it throws nothing.
        Robolectric.buildActivity(MyBookingActivity.class).create().start().stop().destroy();
        StartApp.settle(2000);
    }
}
