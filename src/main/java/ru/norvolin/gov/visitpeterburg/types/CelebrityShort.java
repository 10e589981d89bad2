/*
 * Short form of a person for lists, read from an org.json object; a missing key gives id 0 or an
 * empty string.
 */
package ru.norvolin.gov.visitpeterburg.types;

import org.json.JSONObject;

public class CelebrityShort {
    public Integer id;
    public String full_name;
    public String intro;
    public String photo;

    public CelebrityShort(JSONObject data) {
        id = data.optInt("id", 0);
        full_name = data.optString("full_name", "");
        intro = data.optString("intro", "");
        photo = data.optString("photo", "");
    }
}
