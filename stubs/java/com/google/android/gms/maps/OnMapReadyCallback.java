// Stand-in for Google Maps' OnMapReadyCallback (no Play services on this host).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
