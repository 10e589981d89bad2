/*
 * Event list entry with a name, intro, image, day, start time and venue. It is built empty or from
 * an org.json object, where each missing key takes the same value the no-argument constructor
 * sets.
 */
package ru.norvolin.gov.visitpeterburg.types;

import org.json.JSONObject;

public class Event {
    public int id;
    public String name;
    public String intro;
    public String image;
    public String weekday;
    public int day;
    public String start_time;
    public String address;
    public String place;

    public Event () {
        id = 0;
        name = "";
        intro = "";
        image = "";
        weekday = "";
        day = 0;
        start_time = "";
        address = "";
        place = "";
    }

    /**
     * optInt also accepts numbers sent as strings for id and day, and returns 0 for anything
     * unparseable.
     */
    public Event(JSONObject data) {
        id = data.optInt("id", 0);
        name = data.optString("name", "");
        intro = data.optString("intro", "");
        image = data.optString("image", "");
        weekday = data.optString("weekday", "");
        day = data.optInt("day", 0);
        start_time = data.optString("start_time", "");
        address = data.optString("address", "");
        place = data.optString("place", "");
    }
}
