/*
 * Gson mapping of a distance-matrix reply: a status plus rows, each holding elements whose
 * duration and distance reuse the value/text pair from DirectionModel.
 */
package com.fenrelin.utils.googleApi.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DistanceMatrixResponse {
    @SerializedName("status")
    public String status;

    @SerializedName("rows")
    public List<InfoDistanceMatrix> rows;

    public static class InfoDistanceMatrix {
        @SerializedName("elements")
        public ArrayList<DistanceElement> elements;
    }

    /**
     * Gson leaves either field null when the reply omits it.
     */
    public static class DistanceElement {
        @SerializedName("duration")
        public DirectionModel.Distance duration;
        @SerializedName("distance")
        public DirectionModel.Distance distance;

    }
}
