/*
 * Reads weather readings from JSON as plain strings, one for each field, with an empty string for
 * any missing key; nothing is parsed into numbers or converted.
 */
package ru.norvolin.gov.visitpeterburg.types;

import org.json.JSONObject;

public class Weather {

    public String image;
    public String atmosphere_pressure;
    public String temperature;
    public String atmosphere_humidity;
    public String wind_speed;
    public String wind_direction;
    public String precipitation;
    public String date;

    /**
     * Keys match the field names, so adding a reading means adding a field and one optString line
     * with the same key.
     */
    public Weather(JSONObject object) {
        image = object.optString("image", "");
        temperature = object.optString("temperature", "");
        precipitation = object.optString("precipitation", "");
        date = object.optString("date", "");
        wind_speed = object.optString("wind_speed", "");
        wind_direction = object.optString("wind_direction", "");
        atmosphere_pressure = object.optString("atmosphere_pressure", "");
        atmosphere_humidity = object.optString("atmosphere_humidity", "");
    }
}
