/*
 * Sets a map marker's icon from an image once the image loader has loaded it. The bitmap goes
 * through AppUtils.getBitmapWithBorder with arguments 75 and 5, then becomes a marker icon. The
 * start, failure and cancel callbacks do nothing, so in those cases the marker keeps its current
 * icon.
 */
package ru.norvolin.gov.visitpeterburg.common.controller;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class MarkerImageListener implements ImageLoadingListener {

    Marker marker;

    public MarkerImageListener(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        try {
            // Any exception from bordering or setting the icon is printed and swallowed, so the
            // marker's icon stays as it was.
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapWithBorder(loadedImage, 75, 5)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
