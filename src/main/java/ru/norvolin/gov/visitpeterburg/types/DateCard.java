/*
 * Event date split into weekday, day, month, start time and a from/to range. Both constructors
 * leave a missing value as an empty string, or 0 for day.
 */
package ru.norvolin.gov.visitpeterburg.types;

import org.json.JSONObject;

public class DateCard {
    public String weekday;
    public int day;
    public String month;
    public String start_time;
    public String date_from;
    public String date_to;

    public DateCard() {
        weekday = "";
        day = 0;
        month = "";
        start_time = "";
        date_from = "";
        date_to = "";
    }

    public DateCard(JSONObject data) {
        weekday = data.optString("weekday", "");
        day = data.optInt("day", 0);
        month = data.optString("month", "");
        start_time = data.optString("start_time", "");
        date_from = data.optString("date_from", "");
        date_to = data.optString("date_to", "");
    }
}
