/*
 * Gson-mapped shape of a directions reply: a status plus routes, each route holding legs and an
 * encoded overview polyline. Route adds totals over its legs, reading distances in metres and
 * traffic durations in seconds from the value/text pair type that both fields share.
 */
package com.fenrelin.utils.googleApi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DirectionModel {
    @SerializedName("status")
    public String status;
    @SerializedName("routes")
    public List<Route> routes = null;

    public static class Route {
        @SerializedName("legs")
        List<Leg> legs = null;
        @SerializedName("overview_polyline")
        public OverviewPolyline overviewPolyline;

        /**
         * Sums each leg's distance value as a float and then divides by 1000, so legs of 1500 and
         * 2500 give 4.0; with null legs the result is 0.
         */
        public float getTotalDistanceInKm() {

            float total = 0;
            if (legs != null) {
                for (Leg leg : legs) {
                    total = total + (float) leg.distance.value;
                }
            }
            return total / 1000;
        }

        /**
         * Adds only legs whose traffic duration and its value are both present;
         * TimeUnit.SECONDS.toMinutes then drops the remainder, so 150 seconds gives 2, and
         * Math.round leaves that whole number as it is.
         */
        public int getTotalDurationInToMins() {
            int totalTime = 0;

            if (legs != null) {
                for (Leg leg : legs) {
                    if (leg.durationInTraffic != null && leg.durationInTraffic.value != null) {
                        totalTime = totalTime + leg.durationInTraffic.value;
                    }
                }
            }
            return Math.round(TimeUnit.SECONDS.toMinutes(totalTime));
        }

        /**
         * Returns the text of the last leg with a traffic duration only, or "" when there is none.
         */
        public String getTotalDurationInHours() {
            String data = "";
            if (legs != null) {
                for (Leg leg : legs) {
                    if (leg.durationInTraffic != null)
                        data = leg.durationInTraffic.text;
                }
            }
            return data;
        }
    }

    public static class Leg {
        @SerializedName("distance")
        public Distance distance;
        @SerializedName("duration_in_traffic")
        Distance durationInTraffic;
    }

    public static class Distance {
        @SerializedName("value")
        public Integer value;
        @SerializedName("text")
        public String text;
    }

    public static class OverviewPolyline {
        @SerializedName("points")
        public String points;
    }
}
