/*
 * Request body for adding a favourite place. addFavourite always overwrites passenger_id before
 * sending.
 */
package com.fenrelin.home.model.data;

public class AddFavouriteRequest {

    public String passenger_id;
    public double p_fav_latitude;
    public double p_fav_longtitute;
    public String p_favourite_place;
    public String p_favourite_id;
    public String p_fav_locationtype;
    /**
     * Package-private fields can't be set from other packages, so callers there always send these
     * empty strings.
     */
    String d_favourite_place = "";
    String d_fav_latitude = "";
    String fav_comments = "";
    String d_fav_longtitute = "";
    public String fav_icon = "";
    String notes = "";
}
