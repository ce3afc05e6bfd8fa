/*
 * Parsed nearby-places reply: a status string and a list of results, each of which reaches its
 * coordinates through geometry and then location.
 */
package com.fenrelin.placepicker.model.data;

import java.util.ArrayList;

public class NearbyPlaceResponse {
    public String getStatus() {
        return status;
    }

    public String status;
    /**
     * Null when the reply has no results field, so check it before iterating.
     */
    public ArrayList<Results> results;

    public class Results {
        public Geometry geometry;
        public String name;
        public String vicinity;

        public Geometry getGeometry() {
            return geometry;
        }

        public String getName() {
            return name;
        }

        public String getVicinity() {
            return vicinity;
        }

        public class Geometry {
            public Location location;

            public Location getLocation() {
                return location;
            }

            public class Location {
                /**
                 * These are boxed Doubles, so a missing coordinate is null and unboxing it would
                 * throw.
                 */
                public Double lat;
                public Double lng;

                public Double getLat() {
                    return lat;
                }

                public Double getLng() {
                    return lng;
                }
            }
        }
    }
}
