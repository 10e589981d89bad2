/*
 * Tour-object address read from an org.json object, where a missing key falls back to 0 or an
 * empty string and the nested tourobject becomes a TourObject; the map Marker stays null for the
 * caller to set.
 */
package ru.norvolin.gov.visitpeterburg.types;

import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;

public class Address {
    public Integer id;
    public Float latitude;
    public Float longitude;
    public String address;
    public String text;
    public String years;
    public TourObject tourObject;
    public Marker marker;
    public Address (JSONObject data) {
        id = data.optInt("id", 0);
        address = data.optString("address", "");
        // Coordinates are read as strings and parsed, so a missing key gives 0.0 and a non-numeric
        // value throws NumberFormatException.
        latitude = Float.parseFloat(data.optString("latitude", "0.0"));
        longitude = Float.parseFloat(data.optString("longitude", "0.0"));
        years = data.optString("years", "");
        text = data.optString("text", "");
        tourObject = new TourObject(data.optJSONObject("tourobject"));
    }
}
