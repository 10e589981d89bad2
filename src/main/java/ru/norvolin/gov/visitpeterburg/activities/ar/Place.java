/*
 * One place from the nearby-places response, filled by Gson from the annotated JSON keys. Latitude
 * and longitude arrive as strings that callers parse with Double.parseDouble, so a non-numeric
 * value fails there. setType replaces the received type with "showplace" or "leisure" for typed
 * queries.
 */
package ru.norvolin.gov.visitpeterburg.activities.ar;

import com.google.gson.annotations.SerializedName;

public class Place {

    @SerializedName("id")
    private int placeId;

    @SerializedName("type")
    private String placeType;

    @SerializedName("image")
    private String imageUrl;

    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    @SerializedName("name")
    private String placeName;

    public int getPlaceId() {
        return placeId;
    }

    public void setType(String type){
        placeType = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return placeName;
    }

    public String getType(){
        return placeType;
    }
}
