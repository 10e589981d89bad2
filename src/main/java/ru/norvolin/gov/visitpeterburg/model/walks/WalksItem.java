/*
 * A walking route as Gson reads it: the PointItem stops, the total distance and the count of tour
 * objects. The constructor lets code build a route directly from those three values.
 */
package ru.norvolin.gov.visitpeterburg.model.walks;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WalksItem {

    public WalksItem(ArrayList<PointItem> _points, Float _totalDistance, Integer _objectsCount) {
        points = _points;
        total_distance = _totalDistance;
        tourobjects_count = _objectsCount;
    }

    @SerializedName("points")
    public ArrayList<PointItem> points;
    @SerializedName("total_distance")
    public Float total_distance;
    @SerializedName("tourobjects_count")
    public Integer tourobjects_count;

}
