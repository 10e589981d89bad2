// Stand-in for Google Maps' OnStreetViewPanoramaReadyCallback (no Play services on this host).
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
