// Stand-in for Play services' fused LocationListener (no Play services on this host).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
