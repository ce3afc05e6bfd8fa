/*
 * Holds the string keys under which SessionManager stores user, trip, fare, site and settings
 * values in shared preferences. The strings themselves are what gets written to storage, so
 * changing one leaves any value saved under the old key unreachable, and their mixed casing has to
 * be kept exactly.
 */
package com.fenrelin.utils.sessionManager;

public class SessionKeys {
    //Shared Preference Keys
    public static final String USER_ID = "id";
    public static final String NAME = "name";
    public static final String LASTNAME = "lastname";
    public static final String SALUTATION = "salutation";
    /**
     * Capitalised, unlike most of its neighbours; key lookup is case-sensitive, so "email" would
     * be a different entry.
     */
    public static final String EMAIL = "Email";
    public static final String TRIP_ID = "trip_id";
    public static final String DEVICE_TOKEN = "devicetoken";
    public static final String FARE_DETAILS = "fare_details";
    public static final String FARE_STATUS = "fare_status";
    /**
     * PHONE_NUMBER, DIAL_CODE and LANGUAGE are the only keys that clearSession writes back after
     * wiping the store.
     */
    public static final String PHONE_NUMBER = "phoneNumber";
    /**
     * clearSession reads this key with getIntKey, so it has to be saved as an Integer; a String
     * stored under this key would make getInt throw ClassCastException.
     */
    public static final String DIAL_CODE = "dial_code";
    public static final String PROFILE_IMAGE = "profile_image";
    public static final String SITE_LOGO = "site_logo";
    public static final String SITEAD_IMAGE = "sitead_image";
    public static final String CUSTOMER_SUPPORT = "customer_support";
    public static final String ADMIN_MAIL = "AdminMail";
    public static final String FACEBOOK_SHARE = "facebook_share";
    public static final String INSTA_SHARE = "insta_share";
    public static final String TWITTER_SHARE = "twitter_share";
    public static final String WALLET_AMOUNT = "wallet_amount";
    public static final String AMOUNT_DIFF = "amount_diff_per";
    public static final String SKIP_CREDIT = "skip_credit";
    /**
     * This is a separate key from METRIC below; the two stored strings differ only by their
     * suffix.
     */
    public static final String METRIC_TYPE = "Metric_type";
    public static final String METRIC = "Metric";
    public static final String CURRENCY = "Currency";
    public static final String FACEBOOK_KEY = "facebook_key";
    public static final String MODEL_DETAILS = "model_details";
    public static final String CAR_MODEL = "car_model";
    public static final String DRIVER_IMAGE = "driver_image";
    public static final String RECEIPT_DETAILS = "receipt_details";
    public static final String RECEIPT_STATUS = "receipt_status";
    public static final String CANCELLATION_SETTING = "Cancellation_setting";
    public static final String ABOUT = "About";
    public static final String BOOK_LATER_INTERVAL = "book_later_interval";
    public static final String BOOK_NOW_INTERVAL = "book_now_interval";
    public static final String AIRPORT_PICK_UP = "airport_pick_up";
    public static final String AIRPORT_DROP = "airport_drop";
    public static final String REPEAT_TRIP_INTERVAL = "repeat_trip_interval";
    public static final String AIRPORT_TRIP_INTERVAL = "airport_trip_interval";
    public static final String IMAGE_BASE = "image_base";
    public static final String API_BASE = "api_base";
    //Lang
    public static final String LANGUAGE = "lang";
}
