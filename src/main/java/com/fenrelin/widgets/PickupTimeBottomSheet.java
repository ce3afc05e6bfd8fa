/*
 * Shows a bottom sheet where the user picks when a ride starts: as soon as possible, at a chosen
 * later date and time, or as an airport trip whose pickup or drop is a fixed airport location. The
 * caller sets the screen height and model id, and passes the previous choice to updateInformation
 * before the sheet's activity is created. onActivityCreated then limits the minute pickers to
 * five-minute slots, and updateDisplay shows the section for the selected type. onClick switches
 * modes, opens the place picker and checks the chosen time against a configured lead interval. The
 * result goes back as a TimeStateData through the target fragment's onActivityResult, so a target
 * fragment must be set.
 */
package com.fenrelin.widgets;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.google.android.gms.maps.model.LatLng;
import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.home.model.data.TimeStateData;
import com.fenrelin.placepicker.PlacePickerActivity;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.Utils;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.utils.sessionManager.SessionManager;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The sheet is its own click listener: setupDialog registers every tappable view with this, and
 * onClick tells them apart by view id.
 */
public class PickupTimeBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Null until setupDialog runs, so setBehaviorState and onStart depend on setupDialog having
     * run first.
     */
    private BottomSheetBehavior behavior;
    /**
     * Becomes the background image height in setupDialog, so it must be set before the dialog is
     * built; otherwise it stays 0.
     */
    private int screenHeight;
    private FontTextView asapTv, pickLtrTv, airportTv, pickUpLbl, dropOffLbl;
    private ConstraintLayout airportLay; // airportLay = Constraint Airport Layer Including Pick and Drop Off
    private LinearLayout pickLtPickerLay; // pickLtPickerLay = Linear Date and Time Picker Layout

    /**
     * pickUpLaterTime holds the confirmed time in the DATE_FORMAT layout, which getDateMill parses
     * back to millis. displayTime holds the label string for the chosen mode. airportTime is
     * passed through unchanged from the incoming state.
     */
    private String pickUpLaterTime, displayTime, airportTime;
    /**
     * Set only when the airport OK path succeeds, from the two address text views. Otherwise they
     * keep earlier values and are null if never set on this instance.
     */
    private String from, to;

    private FontEditText airportPassEdt, airportBassgEdt, flightNoEdt;
    private String passenger, baggage, flightNo;
    private FontTextView pickupTv, dropTv, flightLbl;
    private View pickLn, dropLn;

    /**
     * pickup and drop are the points the user chose, from the incoming state or the place picker.
     * airportPickup and airportDrop are the two ends sent back, and updateAirport sets one of them
     * to AIRPORT_LOC.
     */
    private LatLng pickup, drop, airportPickup, airportDrop, currentLoc;

    /**
     * updateDisplay and the OK handler treat TIME_PICK_LATER and TIME_AIRPORT specially. Any other
     * value takes their default branch, which is the as-soon-as-possible case.
     */
    private int selectedType;
    /**
     * Incoming state from updateInformation. A null value tells onActivityCreated to dismiss the
     * sheet. onActivityResult writes newly picked addresses into it.
     */
    private TimeStateData temp;
    /**
     * When it equals MODEL_LUX, the as-soon-as-possible option is struck through and tapping it
     * only shows an info dialog.
     */
    private int modelId;

    private DatePicker pickLtrDPr, airportDPr;
    private TimePicker pickTPr, airportTpr;

    /**
     * Minute picker step. 60 / 5 = 12 slots, indices 0 to 11, shown as "00" to "55". getdatetime
     * multiplies the slot index by it.
     */
    private final int TIME_PICKER_INTERVAL = 5;
    public static final String TIME_24_HOUR = "HH:mm:ss";
    public static final String TIME_12_HOUR = "hh:mm:ss aa";

    /**
     * updateAirport compares the latitude of stored points with this one to decide whether a point
     * is the airport.
     */
    private final LatLng AIRPORT_LOC = new LatLng(Constants.AIRPORT_LATITUDE, Constants.AIRPORT_LONGTUDE);

    /**
     * Millis of the last confirmed pick-later and airport times. A value above 0 makes
     * updateTimePicker restore that time instead of using now plus the interval.
     */
    private long dateInMill, dateAirportInMill;
    /**
     * Shared layout for strings built by getdatetime, for getDateMill and for the comparison in
     * isValidDateTimeWithInterval: year-month-day, then 12-hour time with an AM/PM marker, parsed
     * with a US locale.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.US);
    private SessionManager sessionManager;
    /**
     * Direction of an airport trip. updateAirport treats TIME_AIRPORT_PICK and 0 as starting at
     * the airport, and every other value as ending there.
     */
    private int airportType = Constants.TIME_AIRPORT_DROP;
    private String currentAddress;
    /**
     * Reference time for presets and validation. It starts as device time and is replaced by the
     * time parsed in updateInformation.
     */
    private Calendar currentCal = Calendar.getInstance();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be called before the dialog is set up, because setupDialog reads it once.
     */
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Like the screen height, read in setupDialog for the strike-through and later in onClick for
     * the ASAP block.
     */
    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    /**
     * Builds the view and registers the listeners. The behavior is taken from the content view's
     * parent because that parent is the sheet container the dialog creates.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.btm_sht_time_picker, null);
        dialog.setContentView(contentView);

        behavior = BottomSheetBehavior.from((View) contentView.getParent());
        behavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);

        ImageView backgroundImage = contentView.findViewById(R.id.iv_bgm);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backgroundImage.getLayoutParams();
        // Sizing the background image to the full screen height lets it fill the expanded sheet
        // instead of wrapping the content.
        params.height = screenHeight;

        asapTv = contentView.findViewById(R.id.tv_asap);
        asapTv.setOnClickListener(this);

        pickLtrTv = contentView.findViewById(R.id.tv_pickup_ltr);
        pickLtrTv.setOnClickListener(this);

        airportTv = contentView.findViewById(R.id.tv_airport);
        airportTv.setOnClickListener(this);

        pickUpLbl = contentView.findViewById(R.id.tv_pickup_lbl);
        pickUpLbl.setOnClickListener(this);

        dropOffLbl = contentView.findViewById(R.id.tv_drop_lbl);
        dropOffLbl.setOnClickListener(this);

        pickLn = contentView.findViewById(R.id.vw_pickup);
        dropLn = contentView.findViewById(R.id.vw_drop);

        contentView.findViewById(R.id.cv_close).setOnClickListener(this);
        contentView.findViewById(R.id.cv_ok).setOnClickListener(this);

        pickupTv = contentView.findViewById(R.id.tv_ap_pick);
        dropTv = contentView.findViewById(R.id.tv_ap_drop);
        pickupTv.setOnClickListener(this);
        dropTv.setOnClickListener(this);

        flightLbl = contentView.findViewById(R.id.tv_flight_lbl);

        airportPassEdt = contentView.findViewById(R.id.edt_passenger);
        airportBassgEdt = contentView.findViewById(R.id.edt_baggage);
        flightNoEdt = contentView.findViewById(R.id.edt_flight);

        pickLtrDPr = contentView.findViewById(R.id.dp_pic_ltr);
        airportDPr = contentView.findViewById(R.id.dp_airport);
        pickTPr = contentView.findViewById(R.id.tp_pic_ltr);
        airportTpr = contentView.findViewById(R.id.tp_airport);

        pickLtPickerLay = contentView.findViewById(R.id.lay_ln_pick_ltr);
        airportLay = contentView.findViewById(R.id.lay_cl_airport);

        // The mode icons go on the right for Arabic and on the left otherwise. updateDisplay keeps
        // that side and puts the selection tick on the opposite side.
        if (AppController.getInstance().isArabic()) {
            pickLtrTv.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_clock_picker), null);
            airportTv.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_flight), null);
            asapTv.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_car_vc), null);
        } else {
            pickLtrTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_clock_picker), null, null, null);
            airportTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_flight), null, null, null);
            asapTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_car_vc), null, null, null);
        }

        // The strike-through flag is ORed into the existing paint flags, so other flags on the
        // text are kept.
        if (modelId == Constants.MODEL_LUX)
            asapTv.setPaintFlags(asapTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    }

    /**
     * Copies the incoming state. It must run before onActivityCreated, since updateDisplay and
     * updateTimePicker read these fields; a sheet recreated without it closes. currnetTime is
     * expected as 24-hour "yyyy-MM-dd HH:mm:ss". If parsing fails, currentCal keeps the device
     * time.
     */
    public void updateInformation(TimeStateData timeStateData, String currnetTime) {
        this.temp = timeStateData;
        selectedType = temp.getSelectedType();
        pickUpLaterTime = temp.getPickUpLaterTime();
        displayTime = temp.getDisplayTime();
        airportTime = temp.getAirportTime();

        // These two addresses only seed the place picker in onClick. from and to are not filled
        // here.
        pickUpAddr = temp.getFrom();
        dropAddr = temp.getTo();

        passenger = temp.getPassenger();
        baggage = temp.getBaggage();
        flightNo = temp.getFlightNo();
        airportType = temp.getAirportType();

        pickup = temp.getAirportPickup();
        drop = temp.getAirportDrop();

        currentAddress = temp.getCurrentAddress();
        currentLoc = temp.getCurrentLatLng();

        dateInMill = temp.getDateMillSec();
        dateAirportInMill = temp.getDataAirportSec();

        // A parse failure is swallowed on purpose, leaving currentCal at the device clock so the
        // presets still have a base time.
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            currentCal.setTime(df.parse(currnetTime));

        } catch (ParseException e) {
        }

    }

    /**
     * Exposes the behavior state, for example to collapse or hide the sheet from outside. It fails
     * if called before setupDialog.
     */
    public void setBehaviorState(int state) {
        behavior.setState(state);
    }

    /**
     * Keeps the sheet open: a drag is turned straight back to expanded, so the user cannot swipe
     * it down. Only a transition to hidden closes it.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback =
            new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }

            };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Recreated by the system (after a rotation) without updateInformation, it has no state to
        // show or send, so it closes.
        if (temp == null) {
            dismiss();
            return;
        }

        // Assigned before updateDisplay because updateTimePicker, which updateDisplay reaches,
        // reads both interval keys from it.
        sessionManager = AppController.getInstance().getSessionManager();

        // The minute pickers must be cut to slots before updateDisplay sets their values, because
        // updateTimePicker writes a slot index (0 to 11) and not a minute.
        setTimePickerInterval(pickTPr);
        setTimePickerInterval(airportTpr);

        updateDisplay();

    }

    /**
     * Presets the given pickers. It uses the saved selection when its millis are above 0.
     * Otherwise it uses currentCal plus the configured interval. The book-later interval is added
     * in hours and the airport interval in minutes. For example, with a current time of 10:20 and
     * book_later_interval 2, cal becomes 12:20.
     */
    @SuppressLint("NewApi")
    private void updateTimePicker(TimePicker timePicker, DatePicker datePicker) {
        try {

            int interval;
            long intervalMill;

            // Works on a copy so that adding the interval does not move currentCal, which
            // isValidDateTimeWithInterval still needs as its base.
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentCal.getTime());

            // The two picker pairs are told apart by identity. Pick-later uses book_later_interval
            // in hours, airport uses airport_trip_interval in minutes.
            if (timePicker == pickTPr) {

                interval = sessionManager.getIntKey("book_later_interval");

                if (dateInMill > 0) {

                    try {

                        intervalMill = dateInMill;
                        cal.setTimeInMillis(intervalMill);

                    } catch (Exception e) {
                        cal.add(Calendar.HOUR, interval);
                    }
                } else
                    cal.add(Calendar.HOUR, interval);

            } else {

                interval = sessionManager.getIntKey("airport_trip_interval");
                if (dateAirportInMill > 0) {

                    try {

                        intervalMill = dateAirportInMill;
                        cal.setTimeInMillis(intervalMill);

                    } catch (Exception e) {
                        cal.add(Calendar.MINUTE, interval);
                    }
                } else
                    cal.add(Calendar.MINUTE, interval);

            }

            // Worked rounding: minute 23 gives 23 / 5 + 1 = slot 5 (25 min). An exact multiple
            // also advances, so minute 20 gives slot 5 (25 min). Minutes 55 to 59 move to the next
            // hour at slot 0.
            int min = cal.get(Calendar.MINUTE);

            // Round up to the next slot of the minute picker
            int minuteValue = (min / TIME_PICKER_INTERVAL) + 1;
            // Slot 12 does not exist, so minutes 55 to 59 roll to slot 0 of the next hour. For
            // example, 10:57 becomes hour 11 at slot 0, which shows as 11:00.
            if (cal.get(Calendar.MINUTE) >= 55 && cal.get(Calendar.MINUTE) <= 59) {
                cal.add(Calendar.HOUR, 1);
                minuteValue = 0;
            }

            // setHour and setMinute exist from API 23. Older devices use the earlier
            // setCurrentHour and setCurrentMinute calls with the same values.
            if (Utils.isMarshmallowHigher()) {
                timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
                timePicker.setMinute(minuteValue);
            } else {
                timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(minuteValue);
            }

            // The date comes from the same adjusted cal, so a preset that crossed midnight through
            // the interval or the hour roll also moves the date.
            datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            // The date picker cannot go before today, and the minimum is one second before now.
            datePicker.setMinDate(System.currentTimeMillis() - 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens fully expanded each time the sheet starts, instead of at the peek height.
        setBehaviorState(BottomSheetBehavior.STATE_EXPANDED);
    }

    void updateDisplay() {

        // The default branch is listed first but still matches only values that are neither
        // TIME_PICK_LATER nor TIME_AIRPORT. It hides both picker sections.
        switch (selectedType) {
            default:

                if (AppController.getInstance().isArabic()) {
                    asapTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_tick), null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_car_vc), null);
                    pickLtrTv.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_clock_picker), null);
                    airportTv.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_flight), null);
                } else {
                    asapTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_car_vc), null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_tick), null);
                    pickLtrTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_clock_picker), null, null, null);
                    airportTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_flight), null, null, null);
                }

                pickLtPickerLay.setVisibility(View.GONE);
                airportLay.setVisibility(View.GONE);
                break;

            case Constants.TIME_PICK_LATER:

                if (AppController.getInstance().isArabic()) {
                    pickLtrTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_tick), null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_clock_picker), null);
                    airportTv.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_flight), null);
                    asapTv.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_car_vc), null);

                } else {
                    pickLtrTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_clock_picker), null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_tick), null);
                    airportTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_flight), null, null, null);
                    asapTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_car_vc), null, null, null);
                }

                // The pick-later section is shown before its pickers are preset, and the airport
                // section is hidden so only one form is visible.
                pickLtPickerLay.setVisibility(View.VISIBLE);
                airportLay.setVisibility(View.GONE);
                updateTimePicker(pickTPr, pickLtrDPr);
                break;

            case Constants.TIME_AIRPORT:

                if (AppController.getInstance().isArabic()) {
                    airportTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_tick), null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_flight), null);
                    pickLtrTv.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_clock_picker), null);
                    asapTv.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_car_vc), null);
                } else {
                    airportTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_flight), null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_tick), null);
                    pickLtrTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_clock_picker), null, null, null);
                    asapTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_car_vc), null, null, null);
                }

                pickLtPickerLay.setVisibility(View.GONE);
                airportLay.setVisibility(View.VISIBLE);
                // The pickers are preset before updateAirport fills the address fields, passenger
                // count and baggage for the current direction.
                updateTimePicker(airportTpr, airportDPr);
                updateAirport();
                break;
        }
    }

    /**
     * Lays out the airport form for the current airportType. In the from-airport case, a stored
     * drop equal to the airport is cleared so a real destination has to be chosen. In the
     * to-airport case, a stored pickup that is missing or equal to the airport falls back to the
     * current location.
     * Passenger count defaults to "1" when empty.
     */
    private void updateAirport() {
        // Branch for trips starting at the airport. The flight number field is shown only in this
        // direction.
        if (airportType == Constants.TIME_AIRPORT_PICK || airportType == 0) {

            flightLbl.setVisibility(View.VISIBLE);
            flightNoEdt.setVisibility(View.VISIBLE);

            pickupTv.setText("Kuwait Airport, Al Farwaniyah Governorate, Kuwait");
            dropTv.setText((TextUtils.isEmpty(temp.getTo()) ? "" : temp.getTo()));

            flightLbl.setVisibility(View.VISIBLE);
            flightNoEdt.setVisibility(View.VISIBLE);

            // The active side of the pickup/drop toggle gets the _fda800 colour on its label and
            // underline, and the other side gets aag.
            int color = ContextCompat.getColor(getContext(), R.color._fda800);
            int color2 = ContextCompat.getColor(getContext(), R.color.aag);

            pickUpLbl.setTextColor(color);
            pickLn.setBackgroundColor(color);
            dropOffLbl.setTextColor(color2);
            dropLn.setBackgroundColor(color2);

            pickupTv.setText("Kuwait Airport, Al Farwaniyah Governorate, Kuwait");

            // A stored drop at the airport latitude is cleared, because the airport is already the
            // pickup. The user then has to choose a destination.
            if (drop != null) {
                if (drop.latitude == AIRPORT_LOC.latitude) {
                    drop = null;
                    airportDrop = null;
                    dropTv.setText("");
                } else {
                    airportDrop = drop;
                    dropTv.setText((TextUtils.isEmpty(temp.getTo()) ? "" : temp.getTo()));
                }
            } else {
                dropTv.setText("");
            }

            // The pickup end of this direction is always the airport.
            airportPickup = AIRPORT_LOC;

        } else {

            // Branch for trips ending at the airport. The flight fields are hidden and the airport
            // becomes the drop.
            flightLbl.setVisibility(View.GONE);
            flightNoEdt.setVisibility(View.GONE);

            dropTv.setText("Kuwait Airport, Al Farwaniyah Governorate, Kuwait");

            flightLbl.setVisibility(View.GONE);
            flightNoEdt.setVisibility(View.GONE);

            int color = ContextCompat.getColor(getContext(), R.color._fda800);
            int color2 = ContextCompat.getColor(getContext(), R.color.aag);

            pickUpLbl.setTextColor(color2);
            pickLn.setBackgroundColor(color2);
            dropOffLbl.setTextColor(color);
            dropLn.setBackgroundColor(color);

            dropTv.setText("Kuwait Airport, Al Farwaniyah Governorate, Kuwait");

            airportDrop = AIRPORT_LOC;

            // With no usable pickup, the current location and its address are used instead. This
            // includes a pickup that is the airport itself.
            if (pickup == null || pickup.latitude == AIRPORT_LOC.latitude) {
                airportPickup = currentLoc;
                pickupTv.setText(TextUtils.isEmpty(temp.getCurrentAddress()) ? "" : temp.getCurrentAddress());
            } else {
                airportPickup = pickup;
                pickupTv.setText(TextUtils.isEmpty(temp.getFrom()) ? "" : temp.getFrom());
            }
        }

        // An empty passenger value shows as "1". Baggage is set exactly as stored.
        airportPassEdt.setText(TextUtils.isEmpty(passenger) ? "1" : passenger);
        airportBassgEdt.setText(baggage);
    }

    /**
     * Returns true when the picked time is not earlier than currentCal plus the interval: hours
     * for pick-later, minutes otherwise. For example, with currentCal 10:20 and a 2-hour interval,
     * the limit is 12:20. A pick of 12:25 passes and 12:15 fails. A failure shows a dialog that
     * can call customer support.
     */
    private boolean isValidDateTimeWithInterval(int interval) {
        boolean isIntervalOk = true;
        Calendar c = Calendar.getInstance();
        // Copied so the interval added below does not change currentCal.
        c.setTime(currentCal.getTime());
        if (selectedType == Constants.TIME_PICK_LATER)
            c.add(Calendar.HOUR, interval);
        else
            c.add(Calendar.MINUTE, interval);

        String strDateSelected;

        if (selectedType == Constants.TIME_PICK_LATER)
            strDateSelected = getdatetime(pickTPr, pickLtrDPr);
        else strDateSelected = getdatetime(airportTpr, airportDPr);

        try {
            Date datePickupTime = DATE_FORMAT.parse(strDateSelected);
            // Formatting the limit and parsing it back drops its milliseconds, so both sides are
            // compared at one-second precision in the same format.
            String strDate = DATE_FORMAT.format(c.getTime());
            Date calDate = DATE_FORMAT.parse(strDate);

            if (datePickupTime.before(calDate)) {
                isIntervalOk = false;
                String unit = getString(selectedType == Constants.TIME_PICK_LATER ? R.string.hours : R.string.mins);
                // The message is filled with the interval and its unit, such as "2" and the hours
                // string, and with the support number from the session.
                String msg = String.format(getString(R.string.info_time), interval + " " + unit, sessionManager.getStringKey("customer_support"));
                ViewUtils.showMaterialAlertDialog(getActivity(), getString(R.string.info), msg, getString(R.string.call), getString(R.string.close), new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(DialogFragment compactDialog) {
                        compactDialog.dismiss();
                        callNumberWithPermission();
                    }
                }, new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(DialogFragment compactDialog) {
                        compactDialog.dismiss();
                    }
                }, true);

            } else {
                isIntervalOk = true;
            }
            return isIntervalOk;

        } catch (ParseException e) {
            e.printStackTrace();
            isIntervalOk = false;
            return isIntervalOk;
        }
    }

    /**
     * EasyPermissions calls this method again by itself once CALL_PHONE is granted for the
     * CALL_PERMISSION request code, so the call starts after the user approves.
     */
    @AfterPermissionGranted(Constants.CALL_PERMISSION)
    public void callNumberWithPermission() {
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL dials at once and needs CALL_PHONE, which is why this branch runs only
            // after the permission check.
            intent.setData(Uri.parse("tel:" + sessionManager.getStringKey("customer_support")));
            startActivity(intent);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.pm_call), Constants.CALL_PERMISSION, Manifest.permission.CALL_PHONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the result of the place picker started from the airport address fields. Other
        // request codes and cancelled results are ignored.
        if (requestCode == Constants.REQUEST_PLACE && resultCode == Activity.RESULT_OK) {

            // When the extra is missing, the result counts as a pickup.
            int type = data.getIntExtra("searchtype", Constants.PICK_UP);

            LatLng location = data.getParcelableExtra("latlng");

            // Stores the chosen point both as the user choice and as the end sent back, and writes
            // the address into temp so updateAirport can show it later.
            if (type == Constants.PICK_UP) {
                pickup = location;
                airportPickup = pickup;
                temp.setFrom(data.getStringExtra("address"));
                pickupTv.setText(TextUtils.isEmpty(temp.getFrom()) ? "" : temp.getFrom());
            } else {
                drop = location;
                airportDrop = drop;
                temp.setTo(data.getStringExtra("address"));
                dropTv.setText(TextUtils.isEmpty(temp.getTo()) ? "" : temp.getTo());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions so it can trigger the @AfterPermissionGranted
        // method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Addresses from updateInformation. They decide whether the place picker opens at them or at
     * the current location.
     */
    private String pickUpAddr, dropAddr;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Switching direction only changes airportType and redraws the airport form.
            // selectedType is not changed.
            case R.id.tv_drop_lbl:
                airportType = Constants.TIME_AIRPORT_DROP;
                updateAirport();
                break;

            case R.id.tv_pickup_lbl:
                airportType = Constants.TIME_AIRPORT_PICK;
                updateAirport();
                break;

            case R.id.tv_pickup_ltr:
                // A second tap on the pick-later option only hides its pickers and does not change
                // selectedType. If the incoming state was an airport trip, the user is asked to
                // confirm leaving it instead of switching directly.
                if (pickLtPickerLay.getVisibility() == View.VISIBLE) {
                    pickLtPickerLay.setVisibility(View.GONE);
                } else {
                    // This checks the type in temp, which is the incoming state, and not the
                    // current selectedType.
                    if (temp.getSelectedType() == Constants.TIME_AIRPORT) {
                        clearAirport();
                    } else {
                        selectedType = Constants.TIME_PICK_LATER;
                        updateDisplay();
                    }
                }
                break;
            // A second tap on the airport option only hides the form. Otherwise it switches to
            // airport mode and redraws.
            case R.id.tv_airport:
                if (airportLay.getVisibility() == View.VISIBLE) {
                    airportLay.setVisibility(View.GONE);
                } else {
                    selectedType = Constants.TIME_AIRPORT;
                    updateDisplay();
                }
                break;

            // Opens the place picker for the pickup only when that end is not the airport, meaning
            // airportType is not TIME_AIRPORT_PICK. It starts at the last pickup, or at the
            // current location when no pickup address came in.
            case R.id.tv_ap_pick:
                if (selectedType == Constants.TIME_AIRPORT && airportType != Constants.TIME_AIRPORT_PICK) {
                    Intent intent = new Intent(getContext(), PlacePickerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("search_type", Constants.PICK_UP);
                    bundle.putInt("search_from", 12);
                    if (TextUtils.isEmpty(pickUpAddr)) {
                        bundle.putString("address", currentAddress);
                        bundle.putParcelable("latlng", currentLoc);
                    } else {
                        bundle.putString("address", pickUpAddr);
                        bundle.putParcelable("latlng", pickup);
                    }
                    intent.putExtras(bundle);
                    startActivityForResult(intent, Constants.REQUEST_PLACE);
                }
                break;

            // Same as the pickup case for the drop. It works only while the drop end is not the
            // airport.
            case R.id.tv_ap_drop:
                if (selectedType == Constants.TIME_AIRPORT && airportType != Constants.TIME_AIRPORT_DROP) {
                    Intent intent = new Intent(getContext(), PlacePickerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("search_type", Constants.DROP);
                    bundle.putInt("search_from", 12);

                    if (TextUtils.isEmpty(dropAddr)) {
                        bundle.putString("address", currentAddress);
                        bundle.putParcelable("latlng", currentLoc);
                    } else {
                        bundle.putString("address", dropAddr);
                        bundle.putParcelable("latlng", drop);
                    }

                    intent.putExtras(bundle);
                    startActivityForResult(intent, Constants.REQUEST_PLACE);
                }
                break;

            // Reports a cancel to the target fragment with the host activity's intent. The sheet
            // does not dismiss itself here.
            case R.id.cv_close:

                Intent intent = getActivity().getIntent();
                getTargetFragment().onActivityResult(Constants.TIME_PICKER, Activity.RESULT_CANCELED, intent);
                break;

            case R.id.cv_ok:

                // Each branch either fills the result fields or returns early without reporting,
                // so nothing is sent while a check fails.
                switch (selectedType) {
                    case Constants.TIME_PICK_LATER:
                        int interval = sessionManager.getIntKey("book_later_interval");
                        if (isValidDateTimeWithInterval(interval)) {

                            // pickUpLaterTime must be set before getDateMill, which parses that
                            // field to get the millis.
                            pickUpLaterTime = getdatetime(pickTPr, pickLtrDPr);
                            dateInMill = getDateMill();
                            displayTime = getString(R.string.pickup_later);

                        } else {
                            return;
                        }
                        break;

                    case Constants.TIME_AIRPORT:
                        int intervalMn = sessionManager.getIntKey("airport_trip_interval");

                        if (isValidDateTimeWithInterval(intervalMn)) {
                            // Airport times are also written to pickUpLaterTime, and getDateMill
                            // reads that value to fill dateAirportInMill.
                            pickUpLaterTime = getdatetime(airportTpr, airportDPr);
                            dateAirportInMill = getDateMill();
                            displayTime = getString(R.string.airport_pickup_drop_off);

                            passenger = airportPassEdt.getText().toString();
                            // An empty passenger count stops the OK with a toast. By then
                            // pickUpLaterTime and dateAirportInMill have already been overwritten,
                            // but nothing is sent.
                            if (TextUtils.isEmpty(passenger)) {
                                ViewUtils.showToast(getTargetFragment().getActivity(), getString(R.string.info_passnger));
                                return;
                            }

                            baggage = airportBassgEdt.getText().toString();
                            flightNo = flightNoEdt.getText().toString();
                            from = pickupTv.getText().toString();
                            to = dropTv.getText().toString();
                        } else {
                            return;
                        }
                        break;

                    // As soon as possible: the current device time is formatted with DATE_FORMAT,
                    // and its millis go into dateInMill.
                    default:
                        displayTime = getString(R.string.as_soon_as_possible);
                        Date date = new Date();
                        pickUpLaterTime = DATE_FORMAT.format(date);
                        dateInMill = date.getTime();
                        break;

                }

                // The result is a fresh TimeStateData built from this sheet's fields. Incoming
                // values the user did not change are carried over because updateInformation copied
                // them.
                intent = getActivity().getIntent();
                TimeStateData data = new TimeStateData();
                data.setSelectedType(selectedType);
                data.setPickUpLaterTime(pickUpLaterTime);
                data.setDisplayTime(displayTime);
                data.setAirportTime(airportTime);

                data.setFrom(from);
                data.setTo(to);

                data.setDateMillSec(dateInMill);
                data.setDataAirportSec(dateAirportInMill);

                data.setPassenger(passenger);
                data.setBaggage(baggage);
                data.setFlightNo(flightNo);
                data.setAirportType(airportType);

                data.setAirportPickup(airportPickup);
                data.setAirportDrop(airportDrop);

                // Sent under the "Time_info" extra with request code TIME_PICKER and RESULT_OK,
                // which the target fragment reads.
                intent.putExtra("Time_info", data);
                getTargetFragment().onActivityResult(Constants.TIME_PICKER, Activity.RESULT_OK, intent);

                break;

            case R.id.tv_asap:

                // For the LUX model this shows only the info dialog and returns, leaving the
                // selection unchanged.
                if (modelId == Constants.MODEL_LUX) {
                    ViewUtils.showMaterialAlertDialog(getActivity(), getString(R.string.info), getString(R.string.info_lux_asap), getString(R.string.ok), null, null, null, true);
                    return;
                }

                // As with pick-later, leaving an incoming airport trip needs confirmation through
                // clearAirport.
                if (temp.getSelectedType() == Constants.TIME_AIRPORT)
                    clearAirport();
                else {
                    selectedType = Constants.TIME_ASAP;
                    updateDisplay();
                }

                break;
        }

    }

    /**
     * Asks before leaving an airport trip. On "change", it reports TIME_AIRPORT_CHANGE to the
     * target fragment with null data. On "cancel", it only closes the dialog.
     */
    private void clearAirport() {
        ViewUtils.showMaterialAlertDialog(getActivity(), getString(R.string.info), getString(R.string.info_airport_asp), getString(R.string.change), getString(R.string.cancel), new CompactDialog.DialogListener() {
            @Override
            public void onClick(DialogFragment compactDialog) {
                compactDialog.dismiss();
                getTargetFragment().onActivityResult(Constants.TIME_AIRPORT_CHANGE, Activity.RESULT_OK, null);
            }
        }, new CompactDialog.DialogListener() {
            @Override
            public void onClick(DialogFragment compactDialog) {
                compactDialog.dismiss();
            }
        }, true);
    }

    /**
     * Set the interval value for the specified TimePicker
     *
     * @param timePicker The TimePicker we're setting
     */
    private void setTimePickerInterval(TimePicker timePicker) {
        try {
            // The minute spinner has no public id, so its internal id is read by reflection. If
            // any step fails, the error is printed and the picker keeps its default minute range.
            Class<?> classForid = Class.forName("com.android.internal.R$id");
            Field field = classForid.getField("minute");
            NumberPicker minutePicker = timePicker.findViewById(field.getInt(null));
            minutePicker.setMinValue(0);
            // With the 5-minute interval, the maximum is 60 / 5 - 1 = 11. This gives 12 slots
            // labelled "00", "05" up to "55".
            minutePicker.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);

            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL)
                displayedValues.add(String.format("%02d", i));

            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
            // Turning off wrapping stops scrolling from going past "55" back to "00" inside the
            // same hour.
            minutePicker.setWrapSelectorWheel(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the DATE_FORMAT string from a picker pair. For example, hour 14 and slot 5 give
     * minute 25. "14:25:00" parses as 24-hour and comes out as "02:25:00 PM". That time follows
     * the year and the zero-padded month and day.
     */
    private String getdatetime(TimePicker tp, DatePicker dp) {

        int hour = tp.getCurrentHour();
        int minute = tp.getCurrentMinute();

        // The minute picker shows slots, so turn the slot index into minutes
        minute = minute * TIME_PICKER_INTERVAL;

        // Hour and minute are not padded here. The 24-hour parse still reads single digits, so 9
        // and slot 1 give "9:5:00", which parses as 09:05:00.
        String dsplayTime = hour + ":" + minute + ":00";

        SimpleDateFormat _24HourSDF = new SimpleDateFormat(TIME_24_HOUR, Locale.US);
        SimpleDateFormat _12HourSDF = new SimpleDateFormat(TIME_12_HOUR, Locale.US);

        String btnTime;
        try {
            Date _24HourDt = _24HourSDF.parse(dsplayTime);
            // If the parse fails, the unconverted 24-hour text is used and has no AM/PM marker.
            btnTime = _12HourSDF.format(_24HourDt.getTime());
        } catch (ParseException e) {
            btnTime = dsplayTime;
        }

        String btnDate = "" + dp.getDayOfMonth();
        // DatePicker months start at 0, so 1 is added. Month and day are then padded to two digits
        // below to match DATE_FORMAT.
        int month = dp.getMonth() + 1;
        String btnMonth = "" + month;
        String btnYear = "" + dp.getYear();

        String ampm = ampmValidation(hour);

        System.out.println(hour + ":" + minute + ":" + btnDate + ":" + month + ":" + btnYear + ":" + ampm);

        String strHour;
        if (hour < 10)
            strHour = "0" + hour;
        else strHour = "" + hour;

        String strMinute;
        if (minute < 10)
            strMinute = "0" + minute;
        else strMinute = "" + minute;

        if (month < 10)
            btnMonth = "0" + month;
        else btnMonth = "" + month;

        if (Integer.parseInt(btnDate) < 10)
            btnDate = "0" + (Integer.parseInt(btnDate));
        else btnDate = "" + (Integer.parseInt(btnDate));

        return btnYear + "-" + btnMonth + "-" + btnDate + " " + btnTime;

    }

    /**
     * Parses pickUpLaterTime with DATE_FORMAT. It returns 0 on a parse failure, and a 0 then makes
     * updateTimePicker fall back to now plus the interval.
     */
    private long getDateMill() {
        long millis = 0;
        try {
            Date date = DATE_FORMAT.parse(pickUpLaterTime);
            millis = date.getTime();
        } catch (ParseException e) {

        }
        return millis;
    }

    /**
     * Maps a 24-hour hour to a marker: 0 to 11 give "AM", and 12 to 23 give "PM".
     */
    private String ampmValidation(int hour) {

        String am_pm = "AM";

        if (hour >= 13) {
            am_pm = "PM";
        } else {
            if (hour == 12) {
                am_pm = "PM";
            } else {
                if (hour == 0) {
                    am_pm = "AM";
                } else {
                    am_pm = "AM";
                }
            }
        }
        return am_pm;
    }

}
