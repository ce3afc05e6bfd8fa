// Stand-in for Google Maps' Cap: the base type of a polyline end cap.
package com.google.android.gms.maps.model;

public class Cap {
}
