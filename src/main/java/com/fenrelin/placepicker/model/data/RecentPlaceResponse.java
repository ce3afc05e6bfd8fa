/*
 * Reply to the recent-places call with a status, a message and a list of logged places, each with
 * an id, coordinates and a location string.
 */
package com.fenrelin.placepicker.model.data;

import java.util.ArrayList;

public class RecentPlaceResponse {

    private int status;
    private String message;
    public ArrayList<Detail> detail;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public class Detail {
        public String log_id;
        /**
         * Boxed, so a missing coordinate is null.
         */
        public Double lat, lng;
        public String loc;

        public String getLog_id() {
            return log_id;
        }

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }

        public String getLoc() {
            return loc;
        }
    }
}
