/*
 * Gson target for the core-config reply: a status, a message and one Detail, which carries site
 * settings, booking intervals, the version pair and a list of ModelDetails car models. Keys
 * missing from the reply leave Java defaults of null, 0 or 0f, except model_details, which starts
 * as an empty list. SplashPresenter compares the version pair with the installed version to pick
 * between the update dialog and routing on, and the retry dialog shows message when a failure
 * reply has a body.
 */
package com.fenrelin.splash.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * getcoreconfig reply. Detail values go into the session, so each is a String or an int.
 */
public class GetCoreResponse {

    /**
     * SplashPresenter never reads it and relies on which callback method fires instead; it stays 0
     * when the key is absent.
     */
    @SerializedName("status")
    int status;
    /**
     * Shown as is in SplashFragment's retry dialog, because the presenter passes it with code -1,
     * which matches neither 503 nor 400.
     */
    @SerializedName("message")
    String message;
    /**
     * Null if the reply has no detail object, because Gson only fills fields whose keys appear.
     */
    @SerializedName("detail")
    Detail detail;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Detail getDetail() {
        return detail;
    }

    /**
     * Has getters and no setters, so its values change only by parsing or by editing the returned
     * list.
     */
    public static class Detail {
        @SerializedName("image_base")
        String image_base;
        @SerializedName("facebook_share")
        String facebook_share;
        @SerializedName("twitter_share")
        String twitter_share;
        @SerializedName("instagram_share")
        String instagram_share;
        @SerializedName("facebook_key")
        String facebook_key;
        @SerializedName("site_logo")
        String site_logo;
        @SerializedName("driver_image")
        String driver_image;
        @SerializedName("aboutpage_description")
        String aboutpage_description;
        @SerializedName("site_currency")
        String site_currency;
        @SerializedName("admin_email")
        String admin_email;
        @SerializedName("metric")
        String metric;
        @SerializedName("airport_drop")
        String airport_drop;
        @SerializedName("airport_pick_up")
        String airport_pick_up;
        @SerializedName("sitead_image")
        String sitead_image;
        @SerializedName("api_base")
        String api_base;
        @SerializedName("customer_support")
        String customer_support;
        @SerializedName("cancellation_setting")
        String cancellation_setting;
        @SerializedName("skip_credit")
        String skip_credit;
        /**
         * The intervals and the percentage are read back with getIntKey, so they stay ints.
         */
        @SerializedName("book_later_interval")
        int book_later_interval;
        /**
         * Like the other int fields, a fractional value such as 2.5 in the reply makes Gson fail
         * the whole parse rather than round it.
         */
        @SerializedName("book_now_interval")
        int book_now_interval;
        @SerializedName("repeat_trip_interval")
        int repeat_trip_interval;
        @SerializedName("airport_trip_interval")
        int airport_trip_interval;
        @SerializedName("fare_estimate_percentage")
        int fare_estimate_percentage;
        /**
         * The latest app version code; above the installed one, the splash asks for an update.
         */
        @SerializedName("android_passenger_version")
        int android_passenger_version;
        /**
         * 1 when the update is required before the app can be used.
         */
        @SerializedName("android_force_update")
        int android_force_update;
        /**
         * An absent key keeps this empty list, since Gson runs the field initializer through the
         * implicit no-argument constructor; an explicit null in the reply still replaces it with
         * null.
         */
        @SerializedName("model_details")
        ArrayList<ModelDetails> model_details = new ArrayList<>();

        public String getImage_base() {
            return image_base;
        }

        public String getFacebook_share() {
            return facebook_share;
        }

        public String getTwitter_share() {
            return twitter_share;
        }

        public String getInstagram_share() {
            return instagram_share;
        }

        public String getFacebook_key() {
            return facebook_key;
        }

        public String getSite_logo() {
            return site_logo;
        }

        public String getDriver_image() {
            return driver_image;
        }

        public String getAboutpage_description() {
            return aboutpage_description;
        }

        public String getSite_currency() {
            return site_currency;
        }

        public String getAdmin_email() {
            return admin_email;
        }

        public String getMetric() {
            return metric;
        }

        public String getAirport_drop() {
            return airport_drop;
        }

        public String getAirport_pick_up() {
            return airport_pick_up;
        }

        public String getSitead_image() {
            return sitead_image;
        }

        public String getApi_base() {
            return api_base;
        }

        public String getCustomer_support() {
            return customer_support;
        }

        public String getCancellation_setting() {
            return cancellation_setting;
        }

        public String getSkip_credit() {
            return skip_credit;
        }

        public int getBook_later_interval() {
            return book_later_interval;
        }

        public int getBook_now_interval() {
            return book_now_interval;
        }

        public int getRepeat_trip_interval() {
            return repeat_trip_interval;
        }

        public int getAirport_trip_interval() {
            return airport_trip_interval;
        }

        public int getFare_estimate_percentage() {
            return fare_estimate_percentage;
        }

        /**
         * Example: server 12 against installed 11 shows the update dialog; 11 against 11, or any
         * value when the installed code is -1, routes on.
         */
        public int getAndroid_passenger_version() {
            return android_passenger_version;
        }

        /**
         * Only exactly 1 hides the no-thanks button; 0, the default when the key is absent, or any
         * other value keeps it.
         */
        public int getAndroid_force_update() {
            return android_force_update;
        }

        /**
         * Returns the field itself, not a copy, so changes made through it alter this Detail.
         */
        public ArrayList<ModelDetails> getModel_details() {
            return model_details;
        }
    }

    /**
     * A car model. It is stored in the session as Gson JSON and read back, so no field is
     * transient; bgmShapeResource and carsAvailable are set by the app, not the server.
     */
    public static class ModelDetails {
        @SerializedName("_id")
        int _id;
        @SerializedName("model_id")
        int model_id;
        @SerializedName("model_name")
        String model_name;
        /**
         * Both names are stored and neither is chosen here; AppController.isArabic reports the
         * session language a caller could pick by.
         */
        @SerializedName("model_name_ar")
        String model_name_ar;
        @SerializedName("category_name")
        String category_name;
        @SerializedName("model_image")
        String model_image;
        @SerializedName("model_image_new")
        String model_image_new;
        @SerializedName("model_image_fare")
        String model_image_fare;
        @SerializedName("model_size")
        String model_size;
        @SerializedName("max_luggage")
        String max_luggage;
        /**
         * Fares and distances parse as floats, so a JSON number with decimals keeps its fraction
         * here, unlike the int fields of Detail.
         */
        @SerializedName("airport_pickup_fare")
        float airport_pickup_fare;
        @SerializedName("airport_drop_fare")
        float airport_drop_fare;
        @SerializedName("min_km")
        float min_km;
        @SerializedName("min_fare")
        float min_fare;
        @SerializedName("below_above_km")
        float below_above_km;
        @SerializedName("below_km")
        float below_km;
        @SerializedName("base_fare")
        float base_fare;
        @SerializedName("above_km")
        float above_km;
        /**
         * base_mins and waiting_free are Strings, unlike the float fields around them, so any
         * arithmetic on them has to parse them first.
         */
        @SerializedName("base_mins")
        String base_mins;
        @SerializedName("waiting_free")
        String waiting_free;
        @SerializedName("waiting_cost_per_hour")
        float waiting_cost_per_hour;
        int bgmShapeResource;
        /**
         * Likewise 0 after parsing the server reply until setCarsAvailable is called.
         */
        int carsAvailable;

        public int get_id() {
            return _id;
        }

        public int getModel_id() {
            return model_id;
        }

        public String getModel_name() {
            return model_name;
        }

        public String getModel_name_ar() {
            return model_name_ar;
        }

        public String getCategory_name() {
            return category_name;
        }

        public String getModel_image() {
            return model_image;
        }

        public String getModel_image_new() {
            return model_image_new;
        }

        public String getModel_image_fare() {
            return model_image_fare;
        }

        public String getModel_size() {
            return model_size;
        }

        public String getMax_luggage() {
            return max_luggage;
        }

        public float getAirport_pickup_fare() {
            return airport_pickup_fare;
        }

        public float getAirport_drop_fare() {
            return airport_drop_fare;
        }

        public float getMin_km() {
            return min_km;
        }

        public float getMin_fare() {
            return min_fare;
        }

        public float getBelow_above_km() {
            return below_above_km;
        }

        public float getBelow_km() {
            return below_km;
        }

        public float getBase_fare() {
            return base_fare;
        }

        public float getAbove_km() {
            return above_km;
        }

        public String getBase_mins() {
            return base_mins;
        }

        public String getWaiting_free() {
            return waiting_free;
        }

        public float getWaiting_cost_per_hour() {
            return waiting_cost_per_hour;
        }

        public int getBgmShapeResource() {
            return bgmShapeResource;
        }

        /**
         * The two app-set fields are the only ones with setters; every other value changes only by
         * parsing.
         */
        public void setBgmShapeResource(int bgmShapeResource) {
            this.bgmShapeResource = bgmShapeResource;
        }

        public int getCarsAvailable() {
            return carsAvailable;
        }

        public void setCarsAvailable(int carsAvailable) {
            this.carsAvailable = carsAvailable;
        }
    }
}
