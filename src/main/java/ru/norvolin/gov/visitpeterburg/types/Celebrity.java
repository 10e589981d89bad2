/*
 * Notable person with biography text, images and linked addresses, built either empty or from an
 * org.json object in which each addresses entry becomes an Address.
 */
package ru.norvolin.gov.visitpeterburg.types;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Celebrity {
    public Integer id;
    public String full_name;
    public String region;
    public String intro;
    public String description;
    public ArrayList<String> images;
    public ArrayList<Address> addresses;

    public Celebrity () {
        id = 0;
        full_name = "";
        region = "";
        intro = "";
        description = "";
        images = new ArrayList<String>();
        addresses = new ArrayList<Address>();
    }

    public Celebrity (JSONObject data) {
        id = data.optInt("id", 0);
        full_name = data.optString("full_name", "");
        region = data.optString("region", "");
        intro = data.optString("intro", "");
        description = data.optString("description", "");

        images = new ArrayList<String>();
        JSONArray items = data.optJSONArray("images");

        // images and addresses must both be present arrays. Each image string has the literal
        // "<resolution>" token removed, e.g. "a_<resolution>.jpg" becomes "a_.jpg", and a
        // non-string entry becomes "".
        for (int i = 0; i < items.length(); ++i) {
            String item = items.optString(i, "");
            item = item.replace("<resolution>", "");
            images.add(item);
        }

        addresses = new ArrayList<Address>();
        JSONArray addressItems = data.optJSONArray("addresses");
        for (int i = 0; i < addressItems.length(); ++i) {
            addresses.add(new Address(addressItems.optJSONObject(i)));
        }
    }

}
