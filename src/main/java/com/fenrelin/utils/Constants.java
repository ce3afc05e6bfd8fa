/*
 * Shared app-wide values: request codes for permissions and activity results, intent extra keys,
 * trip and driver status codes, delays, date patterns, map settings, drawable ids and Google key
 * strings. Everything is static, and all but PLACE_GOOGLE_SERVER_KEY is final. Several entries
 * share a value, so a switch that mixes them cannot list both as case labels.
 */
package com.fenrelin.utils;

import com.fenrelin.R;

public class Constants {

    /**
     * Also the default device_type in TripStatusRequest.
     */
    public static final int DEVICE_TYPE = 1;
    public static final String SEARCHFROM = "search_from";
    public static final String SEARCHTYPE = "search_type";
    public static final String TIME_INFO = "Time_info";
    public static final int PICK_UP = 1;
    public static final int DROP = 2;
    public static final int CALL_PERMISSION = 103;
    public static final int TIME_PICKER = 342;
    public static final int TERMS_WEBVIEW = 77;
    public static final int PRIVACY_WEBVIEW = 78;
    /**
     * A short holds at most 32767, so a delay or request code above that will not fit without
     * changing the type.
     */
    public static final short CONTINOURS_TRIP_IN_PROGRESS = 456;
    /**
     * hh is the 12-hour field, so a time of 14:05 prints as "02:05 PM" next to the marker.
     */
    public static final String D_T_PATTERN = "dd-MM-yy, hh:mm aa";
    public static final int NEGATIVE = -1;
    public static final String HYPEN = "-";
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final int CAMERA_PERMISSION = 104;
    /**
     * hh with aa gives a 12-hour clock with a marker, while DATE_TIME_1 uses HH: 14:05:09 formats
     * as 02:05:09 PM here and as 14:05:09 there.
     */
    public static final String DATE_TIME = "yyyy-MM-dd hh:mm:ss aa";
    public static final String DATE_TIME_2 = "EEE, MMM dd yyyy hh:mm aaa";
    /**
     * Identical to D_T_PATTERN_1, so the two are interchangeable.
     */
    public static final String DATE_TIME_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_TIME_3 = "MMM dd,yy hh:mm aaa";

    public static final int RES_OK = 1;
    public static final int CANCEL_SUCCESS = 98;
    public static final int CANCEL_FAILURE = 99;
    public static final short DELAY_NORMAL = 3500;
    public static final short DELAY_ERROR = 9500;
    public static final String D_T_PATTERN_1 = "yyyy-MM-dd HH:mm:ss";
    public static final int AMOUNT_COMPLETED = 1;
    public static final int LOCATION_PERMISSION_CHECK = 105;
    public static final int DIAL_CODE = 965;
    public static final String TRIP_ID = "trip_id";
    /**
     * Same value as TIME_INFO, so code using either key reads the same entry.
     */
    public static final String CUSTOMER_CARE = "Time_info";
    public static final String ENG = "en";
    public static final String ARABIC = "ar";
    public static final String USER_TYPE = "P";
    public static final String API_COUNT = "api_count";
    public static final short ERROR_NETWORK = 400;
    public static final short ERROR_ROUTE = 401;

    public static final short ERROR_RESPONSE = 503;

    public static final int LOCATION_PERMISSION = 101;
    public static final int SMS_PERMISSION = 102;
    /**
     * Same value as CAMERA_PERMISSION, so a permission result for code 104 cannot tell the two
     * requests apart.
     */
    public static final int SMS_READ_PERMISSION = 104;
    public static final int CANCEL_TRIP = 97;
    public static final int TIME_PICK_LATER = 2;
    public static final short SERVICE_CALL_DELAY = 5000;
    public static final short REQUEST_PLACE = 2345;
    /**
     * Computed when Constants is initialised, from String.hashCode of the fully qualified name of
     * Utils. It stays the same across runs, may be negative, and changes if Utils is renamed or
     * moved.
     */
    public static final int NOTIFICATION_ID = Utils.class.getName().hashCode();

    public static final String GOOGLE_RESPONSE_SUCCESS = "OK";
    public static final String GOOGLE_RESPONSE_FAILURE = "REQUEST_DENIED";
    /**
     * TOAST_MESSAGE and NO_TRIP both equal -12, so one switch cannot carry case labels for both.
     */
    public static final int TOAST_MESSAGE = -12;
    public static final int DIALOG_MESSAGE = -11;
    public static final int ENABLED_MESSAGE = -14;
    public static final int Fare_Validation = -13;
    public static final short DURATION_DRIVER = 15;
    public static final float MAP_ZOOM_LEVEL = 14;


    public static final double AIRPORT_LATITUDE = 29.240441;
    public static final double AIRPORT_LONGTUDE = 47.971046;

    public static final int MODEL_LUX = -2;
    public static final String FONT_PATH = "fonts/";
    public static final String FONT_DEFAULT = "Roboto-Regular.ttf";
    public static final int NO_TRIP = -12;

    public static final int TIME_AIRPORT_DROP = 2;
    public static final short CONTINOURS_CLOSE = 124;
    public static final int TIME_AIRPORT = 4;
    public static final short REQUEST_MAP_PICKER = 1245;
    public static final short CALL_DRIVER = 110;
    public static final short CALL_SUPPORT = 111;
    public static final int TIME_AIRPORT_PICK = 1;

    public static final int TIME_AIRPORT_CHANGE = 2346;
    public static final int TIME_ASAP = 1;

    public static final String EXTRA_LATLNG = "latlng";
    public static final String EXTRA_REQUEST_CODE = "searchtype";
    public static final String EXTRA_STATUS = "extra_status";
    public static final String EXTRA_TEXT = "extra_text";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_AIRPORT = "isAirport";
    public static final short REQUEST_GOOGLE_AUTOCOMPLETE = 121;
    /**
     * DRIVER_ARRIVED, REPEAT and TRIP_JOURNEY_STARTED all equal 3, and DRIVER_COMPLETED and
     * TRIP_FARE_UPDATED both equal 5.
     */
    public static final int DRIVER_ARRIVED = 3;
    public static final int TRIP_CONFIRMED = 1;
    public static final int DRIVER_STARTED = 2;
    public static final int REPEAT = 3;
    public static final int VIEW_ANIM_SPEED = 518;
    public static final int TRIP_IN_VALID = -1;
    public static final int CAR_RES_ICON = R.drawable.ic_car;
    public static final int DROP_RES_ICON = R.drawable.drop_pin;
    public static final int PICK_UP_RES_ICON = R.drawable.pick_pin;
    public static final int DRIVER_COMPLETED = 5;
    public static final int TRIP_JOURNEY_STARTED = 3;
    /**
     * Not final, unlike GOOGLE_SERVER_KEY, so it can be reassigned at run time and readers see the
     * latest value.
     */
    public static String PLACE_GOOGLE_SERVER_KEY = "YOUR_GOOGLE_PLACES_API_KEY";
    public static final String GOOGLE_SERVER_KEY = "YOUR_GOOGLE_SERVER_API_KEY";

    public static final int TRIP_FARE_UPDATED = 5;
    public static final int TRIP_NOT_STARTED = 6;
    public static final int TRIP_CANCEL = 7;
    public static final int TRIP_PASSENGER_ON_BOARD = 2;//passenger on board
    public static final int TRIP_COMPLETED = 4;//trip completed
    /**
     * TRIP_CANCELLED_PASSENGER and DRIVER_CONFIRMED share 9, so a status check against either
     * matches both.
     */
    public static final int TRIP_CANCELLED_PASSENGER = 9;
    public static final int TRIP_CANCELLED_DISPATCHER = 10;
    public static final int TRIP_DRIVER_CANCEL_AFTER_CONFIRMED = 8;//driver cancelled
    public static final int DRIVER_CONFIRMED = 9;
    public static final int FROM = 12;
    public static final String ACTION_BROADCAST = "com.grand.status";

}
