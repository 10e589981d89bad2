/*
 * Wraps an id, a marker value and a fixed position as an item that the Google Maps clustering
 * utility can place.
 */
package ru.norvolin.gov.visitpeterburg.types;

import com.google.maps.android.clustering.ClusterItem;

import com.google.android.gms.maps.model.LatLng;

public class MapItem implements ClusterItem {
    private final int id;
    private final int marker;
    private final LatLng mPosition;

    /**
     * Argument order is latitude, longitude, marker, id; swapping the last two compiles without
     * error, since both are int.
     */
    public MapItem(double lat, double lon, int marker, int id) {
        mPosition = new LatLng(lat, lon);
        this.marker = marker;
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public int getMarker() {
        return marker;
    }

    @Override public LatLng getPosition() {
        return mPosition;
    }

    /**
     * No title or snippet here: the map screens fill each marker in their cluster renderers.
     */
    @Override public String getTitle() {
        return null;
    }

    @Override public String getSnippet() {
        return null;
    }
}
