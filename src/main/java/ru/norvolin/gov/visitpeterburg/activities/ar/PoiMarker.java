/*
 * Ties an ArPoint's data to a PoiView on screen. The setters store values on the point and mirror
 * them to the view once addToGroup has created one, and the update methods turn heading, pitch and
 * distance into position, rotation and scale. baseY, referenceDistance, minScale and maxScale are
 * static, so all markers share one set. Markers are equal when their point index is equal, so a
 * set holds one marker per index.
 */
package ru.norvolin.gov.visitpeterburg.activities.ar;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PoiMarker {

    public static float baseY = 1800;
    public static int  referenceDistance;
    public static float minScale, maxScale;
    public ArPoint poi;
    private PoiView view;

    public ArPoint getPoi() {
        return poi;
    }

    /**
     * Farther points sit higher: baseY 1800, screenY -580, 300 m and no offset give a top of 920,
     * while 100 m gives 1120.
     */
    public void updateVerticalPosition(double pitch) {
        if(view!=null) {
            poi.updateVerticalPosition(pitch, view.getHeight());
            float top = baseY + poi.screenY - poi.distanceMeters + poi.verticalOffset;
            view.setY(top);
        }
    }

    public void updatePosition(double heading, double pointBearing) {
        // Needs the view for its width, so addToGroup or setView must be called first.
        poi.updateScreenPosition(heading, pointBearing, view.getWidth());


        if(view!=null) {
            view.setX(poi.screenX);
            view.setRotationY(poi.rotationY);
        }

    }

    public void updateDistance(int distanceMeters){
        poi.setDistanceMeters(distanceMeters);

        if(view!=null) {
            view.setDistance(poi.distanceText);
            float scale = 0;
            if (poi.distanceMeters != 0) {
                // referenceDistance 100 at 300 m gives a third; a distance of 0 falls through to
                // minScale.
                scale = (float) referenceDistance / poi.distanceMeters;
            };
            // Clamping keeps the size within bounds: with referenceDistance 100, minScale 0.5 and
            // maxScale 1.5, a distance of 50 m gives 2, which is cut to 1.5.
            if (scale < minScale) {
                scale = minScale;
            } else if (scale > maxScale) {
                scale = maxScale;
            }

            view.setScaleX(scale);
            view.setScaleY(scale);
        }

    }

    public void setIcon(Bitmap bitmap) {
        poi.setIcon(bitmap);
        if (view!=null) {
            view.setIcon(bitmap);
        }
    }

    public void setOnClickListener(View.OnClickListener listener){
        if(view!=null){
            view.setOnClickListener(listener);
        }
    }

    /**
     * Creates the view, centres it vertically in a RelativeLayout parent and copies the icon and
     * title already stored on the point, so values set before this call still appear.
     */
    public void addToGroup(ViewGroup arViewGroup) {
        view = new PoiView(arViewGroup.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        view.setLayoutParams(params);
        arViewGroup.addView(view);
        view.setIcon(poi.icon);
        view.setTitle(poi.title);
    }

    public void setTitle(String title) {
        poi.setTitle(title);
        if (view!=null) {
            view.setTitle(title);
        }
    }

    public void setPoi(ArPoint poi) {
        this.poi = poi;
    }

    public void setView(PoiView view){
        this.view = view;
    }

    public PoiView getView(){
        return view;
    }

    public void setIndex(int index) {
        poi.setIndex(index);
    }

    public void setCategory(String category){
        poi.setCategory(category);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PoiMarker))
            return false;
        return ((PoiMarker)obj).poi.index==poi.index;
    }

    @Override
    public int hashCode() {
        return poi.index;
    }

}
