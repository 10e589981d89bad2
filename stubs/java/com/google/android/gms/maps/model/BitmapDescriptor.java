// Stand-in for Google Maps' BitmapDescriptor (no Play services on this host): nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
