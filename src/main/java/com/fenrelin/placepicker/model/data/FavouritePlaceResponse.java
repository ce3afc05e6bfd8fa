/*
 * Reply to the favourite-places call: a status code, a message and a list of saved place records,
 * each holding two place names with their coordinates.
 */
package com.fenrelin.placepicker.model.data;

import java.util.ArrayList;

public class FavouritePlaceResponse {
    /**
     * These are read only through the getters below; status stays 0 when the reply omits it.
     */
    private int status;
    private String message;

    /**
     * Stays null when the reply has no detail field.
     */
    public ArrayList<Detail> detail;

    public class Detail {

        public String _id;
        public String p_favourite_place;
        /**
         * Coordinates arrive as strings, so callers must parse them and handle a missing or
         * non-numeric value.
         */
        public String p_fav_latitude;
        public String p_fav_longtitute;
        public String d_favourite_place;
        public String d_fav_latitude;
        public String d_fav_longtitute;
        public String fav_loction_type;
        public String p_favourite_id;

        public String get_id() {
            return _id;
        }

        public String getP_favourite_place() {
            return p_favourite_place;
        }

        public String getP_fav_latitude() {
            return p_fav_latitude;
        }

        public String getP_fav_longtitute() {
            return p_fav_longtitute;
        }

        public String getD_favourite_place() {
            return d_favourite_place;
        }

        public String getD_fav_latitude() {
            return d_fav_latitude;
        }

        public String getD_fav_longtitute() {
            return d_fav_longtitute;
        }

        public String getFav_loction_type() {
            return fav_loction_type;
        }

        public String getP_favourite_id() {
            return p_favourite_id;
        }
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
