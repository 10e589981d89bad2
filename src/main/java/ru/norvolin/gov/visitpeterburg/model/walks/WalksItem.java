package ru.norvolin.gov.visitpeterburg.model.walks;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Route from walks/route/, with its stops in points and the totals alongside.
 */
public class WalksItem {

    public WalksItem(ArrayList<PointItem> _p, Float _d, Integer _c) {
        points = _p;
        total_distance = _d;
        tourobjects_count = _c;
    }

    @SerializedName("points")
    public ArrayList<PointItem> points;
    @SerializedName("total_distance")
    public Float total_distance;
    @SerializedName("tourobjects_count")
    public Integer tourobjects_count;

}
