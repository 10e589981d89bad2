/*
 * One stop of a walking route as Gson reads it, with a name, address, photo, coordinates, object
 * type, distance and position. Every field is a boxed or reference type, and the empty constructor
 * leaves each one null.
 */
package ru.norvolin.gov.visitpeterburg.model.walks;

import com.google.gson.annotations.SerializedName;

public class PointItem {

    public PointItem(){

    }

    @SerializedName("photo")
    public String photo;
    @SerializedName("name")
    public String name;
    @SerializedName("address")
    public String address;
    @SerializedName("id")
    public Integer id;
    @SerializedName("lon")
    public Float lon;
    @SerializedName("lat")
    public Float lat;
    @SerializedName("object_type")
    public String object_type;
    @SerializedName("distance")
    public Float distance;
    @SerializedName("position")
    public Integer position;
}
