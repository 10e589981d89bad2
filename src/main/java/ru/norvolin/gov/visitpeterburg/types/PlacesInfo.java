/*
 * Plain holder for a place's details: images, date parts alongside the raw date JSON, name-value
 * properties, contacts, coordinates, and metro and work time kept as raw JSON arrays.
 */
package ru.norvolin.gov.visitpeterburg.types;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacesInfo {

    public List<String> image;

    public JSONObject date;
    public String date_from;
    public String date_to;
    public String month;
    public String day;
    public String weekday;

    public List<PlacesInfoCategory> properties;

    public String name;
    public String description;
    public String address;
    /**
     * Site, phone and intro start empty and the coordinates start at 0, while the other references
     * stay null until assigned.
     */
    public String site = "";
    public String phone = "";
    public double lat = 0;
    public double lon = 0;
    public JSONArray metro;
    public JSONArray workTime;
    public String intro = "";
    public int id;

}
