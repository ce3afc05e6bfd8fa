/*
 * Status reply for a trip, with top-level driver position, bearing, running time and distance, a
 * ratings_info list of RatingInformation, and a nested Detail fare breakdown that holds its own
 * list of GatewayArray entries. Gson's SerializedName on rating shows that field names act as JSON
 * keys: rating reads the ratings_info key, and the other fields follow Gson's field naming, by
 * default their own names. Most fields are package-private and read through getters, while
 * trip_pay_details and gateway_details are public and have no getter.
 */
package com.fenrelin.tripinprogress.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TripStatusResponse {
    String message;
    String trip_id;
    /**
     * Integer, so it is null when the key is absent, and unboxing getStatus() into an int then
     * throws NullPointerException.
     */
    Integer status;
    String display;
    String driver_latitute;
    String driver_longtitute;
    /**
     * bearing and distance are also boxed and null when missing; distance is a Double here but a
     * String inside Detail.
     */
    Integer bearing;
    String runningtime;
    Double distance;
    String pickup;
    String drop;
    String driver_name;
    String driver_image;
    /**
     * Public field with no getter, and it stays null unless assigned.
     */
    public Detail trip_pay_details;
    /**
     * Maps the JSON key ratings_info onto the field rating, so renaming the Java field does not
     * change which key is read.
     */
    @SerializedName("ratings_info")
    ArrayList<RatingInformation> rating;

    public String getMessage() {
        return message;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public Integer getStatus() {
        return status;
    }

    public String getDisplay() {
        return display;
    }

    public String getDriver_latitute() {
        return driver_latitute;
    }

    public String getDriver_longtitute() {
        return driver_longtitute;
    }

    public Integer getBearing() {
        return bearing;
    }

    public String getRunningtime() {
        return runningtime;
    }

    public Double getDistance() {
        return distance;
    }

    public String getPickup() {
        return pickup;
    }

    public String getDrop() {
        return drop;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * response.
     */
    public ArrayList<RatingInformation> getRating() {
        return rating;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getDriver_image() {
        return driver_image;
    }

    /**
     * Static nested, so it can be created without an enclosing TripStatusResponse, unlike Detail
     * and GatewayArray.
     */
    public static class RatingInformation {
        /**
         * Each title and tag list comes as a plain field and an _ar field, and each one is read
         * and may be null on its own.
         */
        ArrayList<String> ratings_tags_ar;
        ArrayList<String> ratings_tags;
        String ratings_title;
        String ratings_title_ar;


        public String getRatings_title_ar() {
            return ratings_title_ar;
        }

        public ArrayList<String> getRatings_tags_ar() {
            return ratings_tags_ar;
        }

        public String getRatings_title() {
            return ratings_title;
        }

        public ArrayList<String> getRatings_tags() {
            return ratings_tags;
        }
    }

    /**
     * Inner class holding the fare breakdown, tied to an enclosing TripStatusResponse. All
     * amounts, flags and coordinates are Strings, so totals must be parsed before arithmetic.
     */
    public class Detail {

        String pass_id;
        String trip_id;
        String distance;
        String trip_fare;
        String referdiscount;
        String promo_discount_per;
        String promodiscount_amount;
        String passenger_discount;
        /**
         * The *_applicable values are Strings too, so test them by comparing text, not as
         * booleans.
         */
        String nightfare_applicable;
        String nightfare;
        String eveningfare_applicable;
        String eveningfare;
        String waiting_time;
        String tax_amount;
        String subtotal_fare;
        String total_fare;
        String pickup;
        String drop;
        String pickup_latitude;
        String pickup_longitude;
        String drop_latitude;
        String drop_longitude;
        String company_tax;
        String waiting_per_hour;
        String roundtrip;
        String minutes_traveled;
        String minutes_fare;
        String metric;
        String credit_card_status;
        String wallet_amount_used;
        String corporate_discount;
        String waiting_cost;
        String passenger_pending_amt;
        /**
         * Public list read directly and null unless assigned; each GatewayArray element is an
         * inner instance tied to a Detail.
         */
        public ArrayList<GatewayArray> gateway_details;

        public String getPassenger_pending_amt() {
            return passenger_pending_amt;
        }

        public String getTrip_id() {
            return trip_id;
        }

        public String getPass_id() {
            return pass_id;
        }

        public String getDistance() {
            return distance;
        }

        public String getTrip_fare() {
            return trip_fare;
        }

        public String getReferdiscount() {
            return referdiscount;
        }

        public String getPromo_discount_per() {
            return promo_discount_per;
        }

        public String getPromodiscount_amount() {
            return promodiscount_amount;
        }

        public String getPassenger_discount() {
            return passenger_discount;
        }

        public String getNightfare_applicable() {
            return nightfare_applicable;
        }

        public String getNightfare() {
            return nightfare;
        }

        public String getEveningfare_applicable() {
            return eveningfare_applicable;
        }

        public String getEveningfare() {
            return eveningfare;
        }

        public String getWaiting_time() {
            return waiting_time;
        }

        public String getTax_amount() {
            return tax_amount;
        }

        public String getSubtotal_fare() {
            return subtotal_fare;
        }

        public String getTotal_fare() {
            return total_fare;
        }

        public String getPickup() {
            return pickup;
        }

        public String getDrop() {
            return drop;
        }

        public String getPickup_latitude() {
            return pickup_latitude;
        }

        public String getPickup_longitude() {
            return pickup_longitude;
        }

        public String getDrop_latitude() {
            return drop_latitude;
        }

        public String getDrop_longitude() {
            return drop_longitude;
        }

        public String getCompany_tax() {
            return company_tax;
        }

        public String getWaiting_per_hour() {
            return waiting_per_hour;
        }

        public String getRoundtrip() {
            return roundtrip;
        }

        public String getMinutes_traveled() {
            return minutes_traveled;
        }

        public String getMinutes_fare() {
            return minutes_fare;
        }

        public String getMetric() {
            return metric;
        }

        public String getCredit_card_status() {
            return credit_card_status;
        }

        public String getWallet_amount_used() {
            return wallet_amount_used;
        }

        public String getCorporate_discount() {
            return corporate_discount;
        }

        public String getWaiting_cost() {
            return waiting_cost;
        }


        /**
         * One gateway entry with an id, a name, a default flag and normal and active image values,
         * all Strings.
         */
        public class GatewayArray {
            String pay_mod_default;
            String image_normal;
            String image_active;
            String _id;
            String pay_mod_name;

            public String get_id() {
                return _id;
            }

            public String getPay_mod_name() {
                return pay_mod_name;
            }

            public String getPay_mod_default() {
                return pay_mod_default;
            }

            public String getImage_normal() {
                return image_normal;
            }

            public String getImage_active() {
                return image_active;
            }
        }


    }

}
