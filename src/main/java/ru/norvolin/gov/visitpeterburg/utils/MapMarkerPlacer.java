/*
 * Adds one marker per call to a Google map, loads its icon asynchronously through ImageLoader into
 * that marker, and optionally moves the camera. The default centre is a static value shared by all
 * instances and reassigned by the constructor.
 */
package ru.norvolin.gov.visitpeterburg.utils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.common.controller.MarkerImageListener;

public class MapMarkerPlacer {

    public static LatLng defaultCenter = new LatLng(59.941111, 30.308475);

    public MapMarkerPlacer(MainDrawerActivity activity){
        defaultCenter = new LatLng(59.941111, 30.308475);
    }

    /**
     * Takes longitude first and latitude second, while LatLng takes latitude then longitude.
     */
    public Marker addMarker(double lng, double lat, GoogleMap googleMap, float zoom, String markerImageUrl){
        LatLng point = new LatLng(lat, lng);
        Marker defMarker = googleMap.addMarker(new MarkerOptions().position(point));
        // The "<resolution>" placeholder in the image path is replaced with "256", and
        // MarkerImageListener receives the marker so it can update it.
        ImageLoader.getInstance().loadImage(ApiEndpoints.baseUrl + "/" + markerImageUrl.replace("<resolution>", "256"), MainDrawerActivity.displayOptions, new MarkerImageListener(defMarker));

        CameraUpdate cameraUpd;
        // A zoom of 0 centres on defaultCenter at zoom 10 rather than on the marker; a positive
        // zoom centres on the marker at that zoom; a negative zoom leaves the camera where it is.
        if (zoom == 0.0f){
            cameraUpd = CameraUpdateFactory.newLatLngZoom(defaultCenter, 10f);
        } else if (zoom > 0.0f){
            cameraUpd = CameraUpdateFactory.newLatLngZoom(point, zoom);
        } else {
            return defMarker;
        }

        googleMap.moveCamera(cameraUpd);

        return defMarker;
    }
}
