/*
 * Holds an actual pickup time as two boxed integers that Gson fills from the JSON keys sec and
 * usec.
 */
package com.fenrelin.home.model.data;

import com.google.gson.annotations.SerializedName;

public class ActualPickupTime {

    @SerializedName("sec")
    public Integer sec;
    @SerializedName("usec")
    public Integer usec;

}
