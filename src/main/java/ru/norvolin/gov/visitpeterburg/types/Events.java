/*
 * Turns a JSON object into a list of Event entries, one for each element of its "events" array in
 * the same order, and keeps its "month" string, which falls back to empty.
 */
package ru.norvolin.gov.visitpeterburg.types;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Events {

    public ArrayList<Event> events;

    public String month;

    public Events(JSONObject obj) {
        events = new ArrayList<>();
        JSONArray eventsJSONArray = obj.optJSONArray("events");
        for (int i = 0; i < eventsJSONArray.length(); i++) {
            Event event = new Event(eventsJSONArray.optJSONObject(i));
            events.add(event);
        }
        month = obj.optString("month", "");
    }
}
