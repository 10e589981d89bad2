/*
 * Plain holder for an event reminder's name, image, date parts and address, with no constructor
 * logic, so fields start null or 0.
 */
package ru.norvolin.gov.visitpeterburg.types;

import org.json.JSONObject;

public class EventNotification {
    public int id;
    public String name;
    public String image;
    public String weekday;
    public String day;
    public String month;
    public JSONObject date;
    public String date_from;
    public String date_to;
    public String address;
}
