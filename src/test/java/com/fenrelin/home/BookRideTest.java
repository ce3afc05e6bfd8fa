package com.fenrelin.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrelin.AppBase;
import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.tripinprogress.TripInProgressActivity;
import com.fenrelin.widgets.ConfirmDialog;
import com.fenrelin.widgets.ContinuousDialog;
import com.fenrelin.widgets.PickupTimeBottomSheet;
import com.google.android.gms.maps.model.LatLng;
import com.gtomato.android.ui.widget.CarouselView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a ride on the home screen: time, notes, favourite, confirmation, request, waiting, scheduled trips. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BookRideTest extends AppBase {

    /** Picks a drop through the place picker the drop card opens, answering it as the picker does. */
    static void drop(Activity home, double lat, double lng, String address) throws Exception {
        home.findViewById(R.id.cv_drop).performClick();
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("searchtype", 2).putExtra("latlng", new LatLng(lat, lng)).putExtra("address", address));
        StartApp.settle(500);
    }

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
        for (int i = 0; i < 100 && shown(home, ConfirmDialog.class) == null; i++) StartApp.settle(100);
        StartApp.settle(500);
        ViewPager pager = shown(home, ConfirmDialog.class).findViewById(R.id.vw_pager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (((TextView) pager.getChildAt(i).findViewById(R.id.tv_car)).getText().toString().equals(model)) return pager.getChildAt(i);
        return null;
    }

    static void book(Activity home) throws Exception {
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
        Calendar at = Calendar.getInstance();
        DatePicker date = sheet.findViewById(datePicker);
        TimePicker time = sheet.findViewById(timePicker);
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        time.setHour(at.get(Calendar.HOUR_OF_DAY));
        time.setMinute(at.get(Calendar.MINUTE) / 5); // the minute picker shows 5-minute slots
        sheet.findViewById(R.id.cv_ok).performClick();
        StartApp.settle(300);
        AlertDialog tooSoon = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(tooSoon), message(tooSoon).contains(refusal));
        tooSoon.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        at.add(Calendar.DAY_OF_MONTH, 1);
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        return at;
    }

    @Test
    public void asapRequestWithNotesAndAFavouriteShowsTheEstimateAndReachesTheTripScreen() throws Exception {
        Activity home = home("96552220001", true, 29.3759, 47.9774);
        home.findViewById(R.id.iv_heart).performClick();
        Dialog fav = ShadowDialog.getLatestDialog();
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
        assertEquals("Gate 2", text(home, R.id.tv_notes));
        drop(home, 29.3340, 48.0720, "Grand Mall, Salmiya");

        View family = request(home, "Family");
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
        assertEquals("6.5", text(family, R.id.iv_amt).replaceAll("[^0-9.]", ""));
        assertEquals("3", text(family, R.id.iv_pasngr));
        book(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_ln_cancel).getVisibility());
        String day = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US).format(at.getTime());
        assertTrue(text(home, R.id.tv_cncl_time), text(home, R.id.tv_cncl_time).startsWith(day));
    }

    @Test
    public void aScheduledTripCancelledFromTheListLeavesTheOtherAndAnUnansweredRequestResetsHome() throws Exception {
        StartApp.signIn("96552220009", "Other");
        accepted(3);
        StartApp.signIn("96552220004", "Huda");
        book(true, 1);
        book(true, 1);

        Activity home = home("96552220004", true, 29.3905, 47.9920);
        home.findViewById(R.id.cv_later_main).performClick();
        StartApp.settle(300);
        RecyclerView list = home.findViewById(R.id.rv_later);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ib_move).performClick();
        StartApp.settle(1000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_ln_cancel).getVisibility());
        assertEquals("Central Souq", text(home, R.id.tv_cl_pick_up));
        home.findViewById(R.id.cv_cancel).performClick();
        StartApp.settle(1500);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_ln_whole).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_fr_later).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        home.findViewById(R.id.cv_later_main).performClick();
        StartApp.settle(300);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ib_move).performClick();
        StartApp.settle(1000);
        home.findViewById(R.id.cv_cancel).performClick();
        StartApp.settle(1500);
        drag(home.findViewById(R.id.mp_picker), -30, -40);
        assertEquals(View.GONE, home.findViewById(R.id.lay_fr_later).getVisibility());

        ((CarouselView) home.findViewById(R.id.carousel)).smoothScrollToPosition(2);
        StartApp.settle(1500);
        request(home, "Luxury");
        shown(home, ConfirmDialog.class).findViewById(R.id.cv_ok).performClick();
        StartApp.settle(2000);
        assertNull(shown(home, ContinuousDialog.class));
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay_ln_whole).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
