/*
 * Full event card read from an org.json object, with the nested date handed to DateCard and the
 * nested tourobject handed to TourObject. The empty constructor fills the same fields with empty
 * values and new nested objects.
 */
package ru.norvolin.gov.visitpeterburg.types;

import org.json.JSONObject;

public class EventCard {
    public int id;
    public String name;
    public String intro;
    public String image;
    public String description;
    public DateCard date;
    public TourObject tourObject;
    public String phone;
    public String site;
    public String email;


    public EventCard () {
        id = 0;
        name = "";
        intro = "";
        description = "";
        image = "";
        phone = "";
        site = "";
        email = "";
        date = new DateCard();
        tourObject = new TourObject();
    }

    public EventCard(JSONObject data) {
        id = data.optInt("id", 0);
        name = data.optString("name", "");
        intro = data.optString("intro", "");
        description = data.optString("description", "");
        image = data.optString("image", "");
        phone = data.optString("phone", "");
        site = data.optString("site", "");
        email = data.optString("email", "");
        // The date object must be present, since DateCard calls optString on whatever object it
        // receives.
        date = new DateCard(data.optJSONObject("date"));
        tourObject = new TourObject(data.optJSONObject("tourobject"));
    }
}
