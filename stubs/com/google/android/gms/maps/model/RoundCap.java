// Stand-in for Google Maps' RoundCap: a polyline end cap drawn as a round stroke end.
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {
}
