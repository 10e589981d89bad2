// Stand-in for Google Maps' StreetViewPanoramaLocation (no Play services on this host): its position only.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLocation {
    public final LatLng position;

    public StreetViewPanoramaLocation(LatLng position) {
        this.position = position;
    }
}
