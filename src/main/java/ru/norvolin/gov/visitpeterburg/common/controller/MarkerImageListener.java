package ru.norvolin.gov.visitpeterburg.common.controller;

import android.graphics.Bitmap;
import android.view.View;

import c.d.a.b.j.b_2;
import c.d.a.b.o.a_2;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

/**
 * Sets the given map marker's icon once its image has loaded.
 */
public class MarkerImageListener implements a_2 {

    Marker marker;

    public MarkerImageListener(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void a(String imageUri, View view) {

    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        try {
            // The loaded bitmap is given a border before it becomes the icon; any error is printed
            // and the marker keeps its current icon.
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapWithBorder(loadedImage, 75, 5)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a(String imageUri, View view, b_2 failReason) {

    }

    @Override
    public void b(String imageUri, View view) {

    }
}
