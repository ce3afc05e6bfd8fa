/*
 * Holds the favourites API result: a status code, a message and a list of Detail entries, each a
 * favourite with place names, coordinates as strings and ids. FavouritesFrag compares status with
 * Constants.RES_OK and passes detail to FavAdapter.
 */
package com.fenrelin.favourites.model.data;

import java.util.ArrayList;

public class FavouriteResponse {

    private int status;
    private String message;

    /**
     * An empty list makes FavouritesFrag show message instead of the list.
     */
    public ArrayList<Detail> detail;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Inner, non-static class whose getters return the public fields unchanged; coordinates are
     * kept as strings, not numbers.
     */
    public class Detail{

        public String _id;
        public String p_favourite_place,p_fav_latitude,p_fav_longtitute,d_favourite_place,d_fav_latitude,d_fav_longtitute;
        public String p_favourite_id,fav_loction_type;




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

}
