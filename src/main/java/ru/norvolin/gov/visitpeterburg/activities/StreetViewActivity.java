/*
 * Shows a Street View panorama at coordinates passed in the intent and turns its camera to follow
 * the device's azimuth. onCreate reads the "pano" extra and asks the fragment for the panorama
 * asynchronously. The ready callback stores the panorama, positions it and subscribes to
 * orientation updates. onPause unsubscribes, onResume subscribes again once both panorama and data
 * exist, and onNewIntent replaces the data and moves a panorama that is already shown.
 */
package ru.norvolin.gov.visitpeterburg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import rx.Subscription;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.types.PanoramaObj;
import ru.norvolin.gov.visitpeterburg.utils.sensors.OrientationTracker;

public class StreetViewActivity
        extends MainDrawerActivity implements OnStreetViewPanoramaReadyCallback {

    private static final String TAG = StreetViewActivity.class.getSimpleName();

    private PanoramaObj panoData;
    StreetViewPanorama panorama;
    private Subscription subscription;

    /**
     * Applies values from the tracker to the panorama camera.
     */
    private Subscription followAzimuth() {
        // Each azimuth value becomes the camera bearing, keeping the current tilt and zoom. A
        // duration of 0 makes the camera jump straight to the new bearing.
        return OrientationTracker.observeAzimuth(this).subscribe(x -> {
            if (panorama != null) {
                StreetViewPanoramaCamera current = panorama.getPanoramaCamera();
                StreetViewPanoramaCamera next = new StreetViewPanoramaCamera.Builder(current).bearing(x).build();
                panorama.animateTo(next, 0L);
            }
        });
    }

    private void readPanoData(Intent intent) {
        // panoData is null when the extra is missing. Every later use checks it before
        // positioning.
        panoData = intent.getParcelableExtra("pano");
        if (panoData == null) {
            Log.w(TAG, "No data specified");
        } else {
            Log.i(TAG,
                    "Using lat="
                            + panoData.latitude
                            + " lon="
                            + panoData.longitude);
        }
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        this.panorama = panorama;
        if (panoData != null) {
            LatLng latLng = new LatLng(panoData.latitude, panoData.longitude);
            // Picks the nearest panorama within 250 metres of the given point.
            panorama.setPosition(latLng, 250);
            subscription = followAzimuth();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);

        // initialise map data
        readPanoData(getIntent());

        StreetViewPanoramaFragment streetViewPanoramaFragment =
                (StreetViewPanoramaFragment) getFragmentManager()
                        .findFragmentById(R.id.streetviewpanorama);
        // The panorama arrives later through onStreetViewPanoramaReady. Until then the field is
        // null, which is why onResume and onNewIntent check it.
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, hashCode() + ".onNewIntent()");
        // setIntent makes getIntent return the new intent. The existing azimuth subscription is
        // kept and only the position changes.
        setIntent(intent);
        readPanoData(intent);
        if (panorama != null && panoData != null) {
            panorama.setPosition(new LatLng(panoData.latitude, panoData.longitude), 250);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // subscription is still null if the panorama never became ready. After unsubscribing, the
        // field keeps the old object until onResume replaces it.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Resubscribes when the panorama and its data are ready.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the panorama is usually not ready yet, so that first subscription
        // starts in onStreetViewPanoramaReady instead.
        if (panorama != null && panoData != null) {
            subscription = followAzimuth();
        }
    }

}
